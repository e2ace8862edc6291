/*
 * Contract for social plugins: sign in and out, leaderboard scores, achievements, a debug switch,
 * and version strings.
 */
package com.game.framework;

import java.util.Hashtable;

public interface InterfaceSocial {
    void setDebugMode(boolean debug);

    String getPluginVersion();

    String getSDKVersion();

    void signIn();

    void signOut();

    void submitScore(String leaderboardId, long score);

    void showLeaderboard(String leaderboardId);

    void unlockAchievement(Hashtable<String, String> achInfo);

    void showAchievements();
}
