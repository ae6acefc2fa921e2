package com.generic.library.Widget.MultiSpinner;

import java.util.List;

/**
 * Told when the multi-select dialog closes; receives every item, with isSelected() updated.
 */
public interface SpinnerListener {
    /**
     * items is the same list given to setItems, changed in place.
     */
    void onItemsSelected(List<KeyPairBoolData> items);
}
