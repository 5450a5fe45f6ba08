/*
 * Stand-in for one achievement of Google Play Games (com.google.android.gms.games.achievement).
 */
package com.google.android.gms.games.achievement;

/**
 * Unlike the service's Achievement interface, it keeps no hidden state or total steps.
 */
public final class Achievement {
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String m_id;
    private final int m_state;
    private final int m_currentSteps;

    public Achievement(String id, int state, int currentSteps) {
        m_id = id;
        m_state = state;
        m_currentSteps = currentSteps;
    }

    public String getAchievementId() {
        return m_id;
    }

    public int getState() {
        return m_state;
    }

    public int getCurrentSteps() {
        return m_currentSteps;
    }
}
