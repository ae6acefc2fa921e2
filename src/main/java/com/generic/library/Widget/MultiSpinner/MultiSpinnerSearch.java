/*
 * Keeps the caller's item list and draws a one-entry adapter with the selected names. A click
 * builds a dialog with a search box over a multi-choice list. Filtering fills a second list,
 * shown, with the matching items in list order, so a row position maps to its item. Ticking a row
 * writes isSelected straight onto that item, so choices survive refiltering. Dismissing the dialog
 * by any route refreshes the text and passes the full list to the listener.
 */
package com.generic.library.Widget.MultiSpinner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A spinner that opens a searchable multi-select dialog. It shows the selected names joined by
 * commas, and when the dialog closes it reports the whole item list with updated selections.
 */
public class MultiSpinnerSearch extends Spinner {

    /**
     * The caller's own list: selections are set on its objects, and getItems returns the same
     * list.
     */
    private List<KeyPairBoolData> items = null;
    private SpinnerListener listener = null;
    /**
     * Non-null only while the dialog is open; the dismiss listener clears it.
     */
    private AlertDialog dialog = null;

    public MultiSpinnerSearch(Context context) {
        super(context);
    }

    public MultiSpinnerSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSpinnerSearch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A position of -1 keeps the items' own selections; any other valid position is selected too.
     */
    public void setItems(List<KeyPairBoolData> items, int position, SpinnerListener listener) {
        this.items = items;
        this.listener = listener;
        // An out-of-range position is ignored, and items already selected stay selected.
        if (items != null && position >= 0 && position < items.size()) {
            items.get(position).setSelected(true);
        }
        UpdateText();
    }

    public List<KeyPairBoolData> getItems() {
        return items;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public boolean performClick() {
        // Returns true without opening anything when there are no items or a dialog is already up,
        // so a double tap cannot stack two dialogs.
        if (items == null || isShowing()) {
            return true;
        }
        Context context = getContext();
        final List<KeyPairBoolData> shown = new ArrayList<>(items);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_multiple_choice, new ArrayList<String>());
        final ListView list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's checked state is read back for this position and stored on the
                // matching item.
                shown.get(position).setSelected(list.isItemChecked(position));
            }
        });

        final EditText search = new EditText(context);
        search.setHint("Search");
        search.setSingleLine(true);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Filter(s.toString(), shown, adapter, list);
            }
        });
        // An empty query matches every name, so the dialog opens with the whole list.
        Filter("", shown, adapter, list);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(search);
        layout.addView(list);

        // The OK button has no handler and only closes the dialog; back and outside taps close it
        // the same way, so all the closing work sits in the dismiss listener.
        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        // Cleared first so isShowing is false and the spinner can reopen during or
                        // after the callback.
                        dialog = null;
                        UpdateText();
                        if (listener != null) {
                            listener.onItemsSelected(items);
                        }
                    }
                })
                .create();
        dialog.show();
        return true;
    }

    // Shows only the items whose name contains the query, ignoring case, with their check marks.
    private void Filter(String query, List<KeyPairBoolData> shown, ArrayAdapter<String> adapter, ListView list) {
        // Locale.ROOT keeps case folding the same on every device locale.
        String q = query.toLowerCase(Locale.ROOT);
        shown.clear();
        adapter.clear();
        for (KeyPairBoolData item : items) {
            // A null name counts as empty and therefore matches only an empty query.
            String name = item.getName() == null ? "" : item.getName();
            if (name.toLowerCase(Locale.ROOT).contains(q)) {
                shown.add(item);
                adapter.add(name);
            }
        }
        // Checked states belong to positions, not items; after a filter the positions point at
        // different items, so they are cleared and set again from each item.
        list.clearChoices();
        for (int i = 0; i < shown.size(); i++) {
            list.setItemChecked(i, shown.get(i).isSelected());
        }
    }

    private void UpdateText() {
        StringBuilder text = new StringBuilder();
        if (items != null) {
            for (KeyPairBoolData item : items) {
                if (item.isSelected()) {
                    if (text.length() > 0) {
                        text.append(", ");
                    }
                    text.append(item.getName());
                }
            }
        }
        // When nothing is selected, the spinner shows "Select" instead of an empty entry.
        if (text.length() == 0) {
            text.append("Select");
        }
        // A fresh single-entry adapter replaces the old one each time, so the spinner shows only
        // this summary line.
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, new String[]{text.toString()}));
    }
}
