// Stand-in for a Google Play Games achievement (see com.google.android.gms.games.Games).
package com.google.android.gms.games.achievement;

public class Achievement {
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;

    private final String id;
    public int state = STATE_HIDDEN;
    public int steps;

    public Achievement(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "Achievement{id=" + id + ", state=" + new String[] {"UNLOCKED", "REVEALED", "HIDDEN"}[state] + ", steps=" + steps + "}";
    }
}
