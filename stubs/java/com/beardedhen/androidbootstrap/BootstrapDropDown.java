// Stand-in for Android-Bootstrap's BootstrapDropDown: a text that opens a list of items
// (from attribute dropdownResource or setDropdownData) and reports the chosen index.
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

public class BootstrapDropDown extends AwesomeTextView {
    public interface OnDropDownItemClickListener {
        void onItemClick(ViewGroup parent, View v, int id);
    }

    private String[] items = new String[0];
    private OnDropDownItemClickListener listener;

    public BootstrapDropDown(Context context, AttributeSet attrs) {
        super(context, attrs);
        int i = attr(attrs, "dropdownResource");
        int res = i >= 0 ? attrs.getAttributeResourceValue(i, 0) : 0;
        if (res != 0) items = getResources().getStringArray(res);
        setOnClickListener(v -> open());
    }

    public void setDropdownData(String[] data) { items = data != null ? data : new String[0]; }

    public void setOnDropDownItemClickListener(OnDropDownItemClickListener l) { listener = l; }

    private void open() {
        final ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setModal(true);
        // Items show as plain one-line rows without the library's Bootstrap brand or size styling.
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        popup.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            if (listener != null) listener.onItemClick(parent, view, position);
        });
        popup.show();
    }
}
