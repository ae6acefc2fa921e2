package com.generic.library.DropBox;

/**
 * Called once when a media upload ends. On success error is null and url is the uploaded file's
 * address; on failure error says what went wrong and url is null.
 */
public interface OnUploadFile {
    /**
     * Check error for null before using url, since url is null on failure.
     */
    void Done(String error, String url);
}
