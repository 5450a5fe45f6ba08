/*
 * Stand-in for Google Play Games (com.google.android.gms.games.Games). The achievements service
 * keeps its state in this process: the game's achievements are those a run defines with
 * defineAchievement, and unlocking or setting steps changes what a later load returns. Unlocking
 * through a client that is not connected throws, as the service's client does.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Games {
    public static final Object API = "Games.API";
    public static final Object SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    private static final Map<String, Achievement> s_achievements = new LinkedHashMap<String, Achievement>();

    /** Defines one of the game's achievements, locked, with no steps. */
    public static synchronized void defineAchievement(String id) {
        s_achievements.put(id, new Achievement(id, Achievement.STATE_REVEALED, 0));
    }

    public static final Achievements Achievements = new Achievements() {
        @Override
        public void unlock(GoogleApiClient client, String id) {
            synchronized (Games.class) {
                if (!client.isConnected()) {
                    throw new IllegalStateException("GoogleApiClient is not connected yet.");
                }
                Achievement old = s_achievements.get(id);
                if (old != null) {
                    s_achievements.put(id, new Achievement(id, Achievement.STATE_UNLOCKED, old.getCurrentSteps()));
                }
            }
        }

        @Override
        public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, final String id, int steps) {
            final int statusCode;
            synchronized (Games.class) {
                Achievement old = s_achievements.get(id);
                // A client that is not connected gets a failing status here, where the service's
                // client throws, as unlock does.
                if (!client.isConnected() || old == null) {
                    statusCode = 3003; // achievement unknown or not signed in
                } else {
                    // Steps never unlock the achievement here, as no total is kept; the service
                    // unlocks an incremental one that reaches its total.
                    s_achievements.put(id, new Achievement(id, old.getState(), Math.max(old.getCurrentSteps(), steps)));
                    statusCode = 0;
                }
            }
            return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult() {
                @Override
                public Status getStatus() {
                    return new Status(statusCode);
                }
            });
        }

        @Override
        public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
            // A client that is not connected still gets every achievement, with status 4, where
            // the service's client throws.
            final int statusCode = client.isConnected() ? 0 : 4; // 4: sign in required
            final AchievementBuffer buffer;
            synchronized (Games.class) {
                buffer = new AchievementBuffer(new ArrayList<Achievement>(s_achievements.values()));
            }
            return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
                @Override
                public Status getStatus() {
                    return new Status(statusCode);
                }

                @Override
                public AchievementBuffer getAchievements() {
                    return buffer;
                }

                @Override
                public void release() {
                }
            });
        }

        @Override
        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    };
}
