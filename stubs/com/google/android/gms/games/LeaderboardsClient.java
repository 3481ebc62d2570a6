// Stand-in for Google Play Games' leaderboards (see Games): each leaderboard's scores, held
// in memory and logged under the tag "Games" as they are submitted.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardsClient {
    private static final Map<String, List<Long>> scores = new HashMap<>();

    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Games.task(account, new Intent("com.google.android.gms.games.SHOW_ALL_LEADERBOARDS"));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Games.task(account, new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId));
    }

    public void submitScore(String leaderboardId, long score) {
        if (account != null) {
            List<Long> board = scores.computeIfAbsent(leaderboardId, k -> new ArrayList<>());
            board.add(score);
            Log.i("Games", "leaderboard " + leaderboardId + " scores " + board);
        }
    }
}
