// Stand-in for Google Play Games, a service that isn't served: a plain games service held in
// memory, one player per signed-in account. With no account nothing changes and tasks fail.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class Games {
    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(account);
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(account);
    }

    /** A task with the result, or a failed one where no account is signed in. */
    static <T> Task<T> task(GoogleSignInAccount account, T result) {
        return account == null ? Tasks.forException(new IllegalStateException("no signed-in account")) : Tasks.forResult(result);
    }
}
