/*
 * Wraps the Parse remote config with per-app overrides. The constructor starts a background fetch,
 * and its callback passes the first usable config to Update. Update keeps that config and pulls
 * out a JSON object stored under a key built from the app's short name. Each getter looks for the
 * key in that object first and otherwise asks the whole config. When the lookup throws, the getter
 * returns the caller's default; this includes calls made before any config has arrived, while
 * _config is still null.
 */
package com.generic.library.NotificationUtil;

import android.util.Log;

import com.generic.library.photowebviewer.AbstractLevel1Activity;
import com.parse.ConfigCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppLevelParseConfig {
    /**
     * Whole remote config; it stays null until the fetch callback runs, so early getter calls fall
     * back to their defaults.
     */
    private ParseConfig _config = null;
    /**
     * Per-app override object, null when the config has no entry for this app.
     */
    JSONObject _app_level_config = null;

    private String TAG = "AppLevelParseConfig";

    public AppLevelParseConfig() {
        try {
            // for getting new config √
            ParseConfig.getInBackground(new ConfigCallback() {
                @Override
                public void done(ParseConfig appConfig, ParseException e) {
                    // Only the first successful fetch is applied; once _config is set, later
                    // callbacks are ignored. A failed fetch (e.g. offline) falls back to the cached
                    // config.
                    if (e == null && _config == null) {
                        // When the fetch succeeds without a config, the cached one is stored
                        // directly, bypassing Update, so no override object is read and getters
                        // use only the global values.
                        if (appConfig != null) {
                            Update(appConfig);
                        } else {
                            // do not wait for new config √
                            _config = ParseConfig.getCurrentConfig();
                        }
                    } else if (_config == null) {
                        Update(ParseConfig.getCurrentConfig());
                    }
                }
            });
        } catch (Exception e) {
            // do not wait for new config √
            _config = ParseConfig.getCurrentConfig();
        }
    }

    public void Update(ParseConfig config) {
        // The assignment happens before the null test: a null config clears _config but leaves any
        // earlier override object in place.
        if ((_config = config) != null) {
            try {
                // With a short name of abc the key is _abc_CONFIG.
                final String app_config_key = "_" + AbstractLevel1Activity.APP_SHORT_NAME + "_CONFIG";
                _app_level_config = _config.getJSONObject(app_config_key, null);
                Log.d(TAG, "app_config_key: " + app_config_key + "   " + (_app_level_config == null ? "NOT_FOUND" : "FOUND"));
            } catch (Exception e) {
            }
        }
    }

    public boolean getBoolean(String key, boolean default_value) {

        // The override wins whenever the key exists there, even when the global config holds a
        // different value; a value of the wrong type throws, and the default is returned.
        final boolean has_app_level_value = (_app_level_config != null) && _app_level_config.has(key);
        boolean value = default_value;
        try {
            if (has_app_level_value) {
                value = _app_level_config.getBoolean(key);
            } else {
                value = _config.getBoolean(key, default_value);
            }
        } catch (Exception e) {
        }
        Log.d(TAG, key + " = " + value + " (" + default_value + ") " + " has_app_level_value:" + has_app_level_value);
        return value;
    }

    public int getInt(String key, int default_value) {
        final boolean has_app_level_value = (_app_level_config != null) && _app_level_config.has(key);
        int value = default_value;
        try {
            if (has_app_level_value) {
                value = _app_level_config.getInt(key);
            } else {
                value = _config.getInt(key, default_value);
            }
        } catch (Exception e) {
        }
        Log.d(TAG, key + " = " + value + " (" + default_value + ") " + " has_app_level_value:" + has_app_level_value);
        return value;
    }

    public String getString(String key, String default_value) {
        final boolean has_app_level_value = (_app_level_config != null) && _app_level_config.has(key);
        String value = default_value;
        try {
            if (has_app_level_value) {
                value = _app_level_config.getString(key);
            } else {
                value = _config.getString(key, default_value);
            }
        } catch (Exception e) {
        }
        Log.d(TAG, key + " = " + value + " (" + default_value + ") " + " has_app_level_value:" + has_app_level_value);
        return value;
    }

    public JSONObject getJSONObject(String key, JSONObject default_value) {
        final boolean has_app_level_value = (_app_level_config != null) && _app_level_config.has(key);
        JSONObject value = default_value;
        try {
            if (has_app_level_value) {
                value = _app_level_config.getJSONObject(key);
            } else {
                value = _config.getJSONObject(key, default_value);
            }
        } catch (Exception e) {
            // Unlike the other getters, a failure here prints its stack trace before the default
            // is returned.
            e.printStackTrace();
        }
        Log.d(TAG, key + " = " + value + " (" + default_value + ") " + " has_app_level_value:" + has_app_level_value);
        return value;
    }

    public JSONArray getJSONArray(String key, JSONArray default_value) {
        final boolean has_app_level_value = (_app_level_config != null) && _app_level_config.has(key);
        JSONArray value = default_value;
        try {
            if (has_app_level_value) {
                value = _app_level_config.getJSONArray(key);
            } else {
                value = _config.getJSONArray(key, default_value);
            }
        } catch (Exception e) {
        }
        Log.d(TAG, key + " = " + value + " (" + default_value + ") " + " has_app_level_value:" + has_app_level_value);
        return value;
    }

    /**
     * Override elements are read one by one with getString, so that path yields a list of String
     * values whatever T is. The global path returns what Parse stores, or null when the key is
     * absent. Before any config has arrived the exception is swallowed and an empty list is
     * returned.
     */
    public <T> List<T> getList(String key) {
        List value = new ArrayList<>();
        final boolean has_app_level_value = (_app_level_config != null) && _app_level_config.has(key);
        try {
            if (has_app_level_value) {
                JSONArray arr = _app_level_config.getJSONArray(key);
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        value.add(arr.getString(i));
                    }
                }
            } else {
                value = _config.getList(key, null);
            }
        } catch (Exception e) {
        }
        Log.d(TAG, key + " = " + value );
        return value;
    }
}
