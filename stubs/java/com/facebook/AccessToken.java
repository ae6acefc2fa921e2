// Stand-in for the Facebook SDK's AccessToken: no one is ever logged in, so the current token stays null.
package com.facebook;

import java.util.Set;

public final class AccessToken {
    private static AccessToken current;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String userId, Set<String> permissions) {
        this.userId = userId;
        this.permissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() { return current; }

    public static void setCurrentAccessToken(AccessToken token) { current = token; }

    /**
     * This does nothing; the SDK refreshes through a Graph request.
     */
    public static void refreshCurrentAccessTokenAsync() {}

    public String getUserId() { return userId; }

    public Set<String> getPermissions() { return permissions; }
}
