/*
 * Reads numeric fields of a ParseObject, returning a default (0 unless one is given) whenever the
 * read throws.
 */
package com.generic.library.Helper;

import com.parse.ParseObject;

public class ParseUtils {

    /**
     * Any exception, including one from a null object, yields default_value.
     */
    public static int GetInt(ParseObject object, String key, int default_value) {
        try {
            return object.getInt(key);
        } catch (Exception e) {
            return default_value;
        }
    }

    public static int GetInt(ParseObject object, String key) {
        return GetInt(object, key, 0);
    }

    public static double GetDouble(ParseObject object, String key, double default_value) {
        try {
            return object.getDouble(key);
        } catch (Exception e) {
            return default_value;
        }
    }

    public static double GetDouble(ParseObject object, String key) {
        return GetDouble(object, key, 0D);
    }


}
