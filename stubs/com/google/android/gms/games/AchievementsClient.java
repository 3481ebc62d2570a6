// Stand-in for Google Play Games' achievements (see Games): each account's achievements, by id,
// held in memory.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class AchievementsClient {
    private static final Map<String, Map<String, Achievement>> players = new HashMap<>();

    private final GoogleSignInAccount account;

    AchievementsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Intent> getAchievementsIntent() {
        return Games.task(account, new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }

    public void unlock(String id) {
        achievement(id).state = Achievement.STATE_UNLOCKED;
    }

    public void reveal(String id) {
        Achievement achievement = achievement(id);
        if (achievement.state == Achievement.STATE_HIDDEN) {
            achievement.state = Achievement.STATE_REVEALED;
        }
    }

    public void increment(String id, int numSteps) {
        achievement(id).steps += numSteps;
    }

    public void setSteps(String id, int numSteps) {
        achievement(id).steps = numSteps;
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        return Games.task(account, new AnnotatedData<>(new AchievementBuffer(new ArrayList<>(achievements().values()))));
    }

    /** The signed-in player's achievements; with no account, an empty table that is kept nowhere. */
    private Map<String, Achievement> achievements() {
        return account == null ? new TreeMap<>() : players.computeIfAbsent(account.getId(), k -> new TreeMap<>());
    }

    private Achievement achievement(String id) {
        return achievements().computeIfAbsent(id, Achievement::new);
    }
}
