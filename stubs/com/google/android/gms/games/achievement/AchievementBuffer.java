/*
 * Stand-in for Google Play Games' achievement buffer (com.google.android.gms.games.achievement).
 */
package com.google.android.gms.games.achievement;

import java.util.List;

public final class AchievementBuffer {
    private final List<Achievement> m_achievements;

    public AchievementBuffer(List<Achievement> achievements) {
        m_achievements = achievements;
    }

    public int getCount() {
        return m_achievements.size();
    }

    public Achievement get(int position) {
        return m_achievements.get(position);
    }

    /**
     * Does nothing here; the service's buffer releases its data.
     */
    public void close() {
    }
}
