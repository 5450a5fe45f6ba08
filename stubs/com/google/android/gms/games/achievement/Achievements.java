/*
 * Stand-in for Google Play Games' achievements API (com.google.android.gms.games.achievement).
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Achievements {
    interface UpdateAchievementResult extends Result {
    }

    interface LoadAchievementsResult extends Result {
        AchievementBuffer getAchievements();

        void release();
    }

    void unlock(GoogleApiClient client, String id);

    PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps);

    PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload);

    Intent getAchievementsIntent(GoogleApiClient client);
}
