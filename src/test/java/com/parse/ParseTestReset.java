package com.parse;

import com.generic.library.NotificationUtil.AppLevelParseConfig;
import com.generic.library.photowebviewer.AbstractLevel1Activity;

import java.util.HashMap;
import java.util.Map;

/** Lets tests drop the Parse SDK's static state and the remote config between tests that share one Robolectric sandbox. */
public class ParseTestReset {
    public static void destroy() {
        try { AbstractLevel1Activity.config = new AppLevelParseConfig(); } catch (Exception ignored) { }
        // If destroy throws, the SDK's plugins are reset directly so that the next test can
        // initialise Parse again.
        try { Parse.destroy(); } catch (Exception e) { ParseCorePlugins.getInstance().reset(); ParsePlugins.reset(); } // an eventually queue may fail to close
    }

    /** The SDK's first retry of a failed request waits this long (1000 ms by default), each next one twice as long. */
    public static void retryDelay(long millis) {
        ParseRequest.setDefaultInitialRetryDelay(millis);
    }

    /** Hands the app the server's current remote config with some keys overridden, as a config fetch would. */
    public static void overrideConfig(Map<String, Object> overrides) throws ParseException {
        // The copy lets the overrides change this map without touching the SDK's own params.
        Map<String, Object> params = new HashMap<>(ParseConfig.get().getParams());
        params.putAll(overrides);
        AbstractLevel1Activity.config.Update(new ParseConfig(params));
    }
}
