package com.generic.library.Widget.MultiSpinner;

import org.json.JSONArray;

/**
 * One entry of a MultiSpinnerSearch: an id, a shown name and its checked state, plus the category's
 * tags as a space-joined string and as the original array.
 */
public class KeyPairBoolData {
    private long id;
    private String name;
    /**
     * MultiSpinnerSearch sets this in place, so whoever holds the item sees the new state.
     */
    private boolean isSelected;
    /**
     * tag and tagsArray are set separately, and nothing here keeps them in step.
     */
    private String tag;
    private JSONArray tagsArray;

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public JSONArray getTagsArray() {
        return tagsArray;
    }

    public void setTagsArray(JSONArray tagsArray) {
        this.tagsArray = tagsArray;
    }
}
