// Stand-in for the Facebook SDK class (not the real SDK): token, user id and permissions of the
// current login, set by LoginManager.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AccessToken {
    /**
     * This stub keeps the current token only in this static field, so it is lost with the process,
     * unlike the Facebook SDK, which caches it in SharedPreferences.
     */
    private static AccessToken current;
    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, Collection<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(permissions == null
                ? new LinkedHashSet<String>() : new LinkedHashSet<>(permissions));
    }

    public static synchronized AccessToken getCurrentAccessToken() { return current; }

    public static synchronized void setCurrentAccessToken(AccessToken token) { current = token; }

    public String getToken() { return token; }

    public String getUserId() { return userId; }

    public Set<String> getPermissions() { return permissions; }

    @Override
    public String toString() { return "AccessToken{userId=" + userId + ", permissions=" + permissions + "}"; }
}
