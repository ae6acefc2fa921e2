/*
 * Holds app-wide keys and shared static values: Bundle extra keys under Extra, a debug flag copied
 * from Config, mutable storage defaults and two file names. It cannot be instantiated.
 */
package com.generic.library.Helper;

import java.io.File;
import java.util.List;
import java.util.TreeMap;

public final class Constants {
    public static class Config {

        /**
         * Compile-time constant; DEBUG copies it.
         */
        public static final boolean DEVELOPER_MODE = false;
    }

    public static class Extra {

        /**
         * Bundle key under which migratePosts reads the category paths; GALLERY is the key for the
         * gallery name.
         */
        public static final String IMAGES = "com.generic.library.photowebviewer.IMAGES";
        public final static String ALL_IMAGES = "com.generic.library.photowebviewer.ALL_IMAGES";
        public static final String IMAGE_POSITION = "com.generic.library.photowebviewer.IMAGE_POSITION";
        public static final String IMAGE = "com.generic.library.photowebviewer.IMAGE";
        public static final String GALLERY = "com.generic.library.photowebviewer.GALLERY";
    }

    public static final Boolean DEBUG = Config.DEVELOPER_MODE;
    /**
     * Not final, so it can be replaced; starts as one empty entry.
     */
    public static  String[] IMAGES = {""};
    /**
     * Sorted map; final only fixes the reference, and its contents stay mutable.
     */
    public static final TreeMap<String, List<String>> DIR_TREE = new TreeMap<String, List<String>>();
    /**
     * Stays null until some code assigns it.
     */
    public static File STORAGE_ROOT = null;
    public static final String INDEX_FILE = "index.txt";
    public static final String SETTINGS_FILE = "settings_27dec.txt";

    /**
     * Private, so the class only serves its static members.
     */
    private Constants() {
    }
}
