// Stand-in for Google Play Games' achievements (see Games): each account's achievements, by id,
// held in memory.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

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
        if (account == null) {
            return Tasks.forException(new IllegalStateException("no signed-in account"));
        }
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }

    public void unlock(String id) {
        if (account != null) {
            achievements().computeIfAbsent(id, Achievement::new).state = Achievement.STATE_UNLOCKED;
        }
    }

    public void reveal(String id) {
        if (account != null && achievements().computeIfAbsent(id, Achievement::new).state == Achievement.STATE_HIDDEN) {
            achievements().get(id).state = Achievement.STATE_REVEALED;
        }
    }

    public void increment(String id, int numSteps) {
        if (account != null) {
            achievements().computeIfAbsent(id, Achievement::new).steps += numSteps;
        }
    }

    public void setSteps(String id, int numSteps) {
        if (account != null) {
            achievements().computeIfAbsent(id, Achievement::new).steps = numSteps;
        }
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        if (account == null) {
            return Tasks.forException(new IllegalStateException("no signed-in account"));
        }
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(new ArrayList<>(achievements().values()))));
    }

    private Map<String, Achievement> achievements() {
        return players.computeIfAbsent(account.getId(), k -> new TreeMap<>());
    }
}
