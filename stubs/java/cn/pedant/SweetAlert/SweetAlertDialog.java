// Stand-in for the SweetAlert library's SweetAlertDialog: a dialog with an alert-type icon, title, content, an optional custom view
// and cancel/confirm buttons.
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog {
    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    public static final int PROGRESS_TYPE = 5;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private final TextView icon, title, content;
    private final ProgressBar progress;
    private final FrameLayout custom;
    private final Button cancel, confirm;
    private final ProgressHelper progressHelper;
    private String confirmText = "OK";
    private OnSweetClickListener onCancel, onConfirm;

    public SweetAlertDialog(Context context, int alertType) {
        super(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (20 * dp);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * dp);
        root.setBackground(bg);
        icon = text(root, 40, true, null);
        progress = new ProgressBar(context);
        root.addView(progress, new LinearLayout.LayoutParams((int) (48 * dp), (int) (48 * dp)));
        progressHelper = new ProgressHelper(progress);
        title = text(root, 20, true, "title_text");
        content = text(root, 15, false, "content_text");
        custom = new FrameLayout(context);
        root.addView(custom, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        root.addView(buttons);
        cancel = button(buttons, "cancel_button", v -> { if (onCancel != null) onCancel.onClick(this); else dismissWithAnimation(); });
        confirm = button(buttons, "confirm_button", v -> { if (onConfirm != null) onConfirm.onClick(this); else dismissWithAnimation(); });
        cancel.setVisibility(View.GONE);
        confirm.setText(confirmText);
        setContentView(root);
        getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
        changeAlertType(alertType);
    }

    /**
     * Views get ids only if the app's package defines these id names, so findViewById may return
     * null where the library's layout always has them.
     */
    private int id(String name) { return getContext().getResources().getIdentifier(name, "id", getContext().getPackageName()); }

    private TextView text(LinearLayout parent, int sp, boolean bold, String idName) {
        TextView t = new TextView(getContext());
        t.setTextSize(sp);
        t.setGravity(Gravity.CENTER);
        t.setTextColor(Color.DKGRAY);
        if (bold) t.setTypeface(Typeface.DEFAULT_BOLD);
        t.setVisibility(View.GONE);
        int id = idName == null ? 0 : id(idName);
        if (id != 0) t.setId(id);
        parent.addView(t);
        return t;
    }

    private Button button(LinearLayout parent, String idName, View.OnClickListener click) {
        Button b = new Button(getContext());
        int id = id(idName);
        if (id != 0) b.setId(id);
        b.setOnClickListener(click);
        parent.addView(b);
        return b;
    }

    private static void show(TextView v, String text) {
        v.setText(text);
        v.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public SweetAlertDialog setTitleText(String titleText) { show(title, titleText); return this; }

    public SweetAlertDialog setContentText(String contentText) { show(content, contentText); return this; }

    public SweetAlertDialog setCancelText(String cancelText) {
        show(cancel, cancelText);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmText = text;
        confirm.setText(text);
        return this;
    }

    public String getConfirmText() { return confirmText; }

    public SweetAlertDialog setCustomView(View view) {
        custom.removeAllViews();
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            custom.addView(view);
        }
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) { onCancel = listener; return this; }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) { onConfirm = listener; return this; }

    public void changeAlertType(int alertType) {
        // Icons are coloured text glyphs, not the library's animated icon views; type 4, the
        // library's custom image type, shows no icon here.
        String[] glyphs = {"", "\u2715", "\u2713", "!", "", ""};
        int[] colors = {0, 0xFFF27474, 0xFFA5DC86, 0xFFF8BB86, 0, 0};
        int t = alertType >= 0 && alertType < glyphs.length ? alertType : 0;
        show(icon, glyphs[t]);
        icon.setTextColor(colors[t]);
        progress.setVisibility(t == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
        confirm.setVisibility(t == PROGRESS_TYPE ? View.GONE : View.VISIBLE);
    }

    /**
     * Dismisses at once; the library's version plays its closing animation first.
     */
    public void dismissWithAnimation() { dismiss(); }

    public ProgressHelper getProgressHelper() { return progressHelper; }
}
