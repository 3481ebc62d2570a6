package com.zalvovan.ma9ma9m;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.zalvovan.unity.NMGUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import nmss.app.NmssSa;

public class MainActivity extends NMGUnityPlayerActivity
{
    /**
     * Request codes must differ from each other and from HANGAME_ACTIVITY, because
     * onActivityResult routes on them alone.
     */
    private static final int RC_ACHIEVEMENT_UI = 9003;
    private static final int RC_LEADERBOARD_UI = 9004;

    private static final int HANGAME_ACTIVITY = 4949;

    /**
     * Set in onCreate; every static method below dereferences it, so none may be called before
     * this activity has been created.
     */
    private static Activity _activity = null;

    public static boolean IsHangameServerReal = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // NmssSa is initialised before super.onCreate, and gets pause and resume before the base
        // class does.
        NmssSa.getInstObj().init(this, null);
        super.onCreate(savedInstanceState);

        _activity = this;
    }

    @Override
    protected void onPause() {
        NmssSa.getInstObj().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        NmssSa.getInstObj().onResume();
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == HANGAME_ACTIVITY)
        {
            // Unity always receives a reply. The reply is empty on cancel or when no data came
            // back. Otherwise it is either the query string of the callback URL or the text the
            // page passed to AppInterface.login.
            String arg = "";
            if(resultCode == RESULT_OK && data != null)
            {
                arg = data.getStringExtra("result");
            }
            UnityPlayer.UnitySendMessage("GameManager", "OnSignInHangame", arg);
        }

        else if(requestCode == RC_ACHIEVEMENT_UI)
        {
            // The result code is sent as a decimal string, e.g. RESULT_OK gives "-1" and
            // RESULT_CANCELED gives "0".
            UnityPlayer.UnitySendMessage("GameManager", "OnAchievementResult", Integer.toString(resultCode));
        }
        else if(requestCode == RC_LEADERBOARD_UI)
        {
            UnityPlayer.UnitySendMessage("GameManager", "OnLeaderboardResult", Integer.toString(resultCode));
        }
        else
        {
            // Any other request code goes to the base activity so its own results still arrive.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void GetRingerMode()
    {
        AudioManager am = (AudioManager)_activity.getSystemService(Context.AUDIO_SERVICE);
        // A ringer mode outside the three known ones is reported as NORMAL.
        String result = "NORMAL";

        switch(am.getRingerMode())
        {
            case AudioManager.RINGER_MODE_SILENT:
                result = "SILENT";
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                result = "NORMAL";
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                result = "VIBRATE";
                break;
            default:
                break;
        }

        // The answer goes back through UnitySendMessage, not a return value.
        UnityPlayer.UnitySendMessage("GameManager", "OnGetRingerMode", result);
    }

    public static void SignInHangame(final String redirectUri)
    {
        // Starting the activity is posted to the UI thread, so this method may be called from any
        // thread.
        _activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent(_activity, HangameActivity.class);
                intent.putExtra("redirectUri", redirectUri);
                _activity.startActivityForResult(intent, HANGAME_ACTIVITY);
            }
        });

    }

    public static void Vibrate(long milliseconds)
    {
        ((Vibrator)_activity.getSystemService(Activity.VIBRATOR_SERVICE)).vibrate(milliseconds);
    }

    public static void DetectAppFalsification()
    {
        NmssSa.getInstObj().detectApkIntgError(true, true);
    }

    public static void NmssSaRun(String fileName)
    {
        NmssSa.getInstObj().run(fileName);
    }

    public static String GetCertValue(String fileName)
    {
        return NmssSa.getInstObj().getCertValue(fileName);
    }

    public static void touchesBegan(float x, float y)
    {
        NmssSa.getInstObj().GetPoint(x, y);
    }


    public static void ShowAchievements()
    {
        // Uses whichever Google account was last signed in at the time of the call.
        Games.getAchievementsClient(_activity, GoogleSignIn.getLastSignedInAccount(_activity))
                .getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        _activity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                    }
                });
    }

    public static void AchievementUnlock(String achievementId)
    {
        Games.getAchievementsClient(_activity, GoogleSignIn.getLastSignedInAccount(_activity))
                .unlock(achievementId);
    }

    public static void AchievementReveal(String achievementId)
    {
        Games.getAchievementsClient(_activity, GoogleSignIn.getLastSignedInAccount(_activity))
                .reveal(achievementId);
    }

    public static void AchievementIncrement(String achievementId, int amount)
    {
        Games.getAchievementsClient(_activity, GoogleSignIn.getLastSignedInAccount(_activity))
                .increment(achievementId, amount);
    }

    public static void AchievementSetStep(String achievementId, int value)
    {
        Games.getAchievementsClient(_activity, GoogleSignIn.getLastSignedInAccount(_activity))
                .setSteps(achievementId, value);
    }

    public static void AchievementLoad()
    {
        // Without a signed-in Google account nothing is requested and no callback runs.
        if(GoogleSignIn.getLastSignedInAccount(_activity) != null)
        {
            Games.getAchievementsClient(_activity, GoogleSignIn.getLastSignedInAccount(_activity))
                    .load(false)
                    .addOnCompleteListener(_activity, new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
                        @Override
                        public void onComplete(@NonNull Task<AnnotatedData<AchievementBuffer>> task) {
                            if (task.isSuccessful()) {
                                // Loaded achievements are only logged; nothing is sent back to
                                // Unity.
                                AchievementBuffer buffer = task.getResult().get();
                                for (Achievement achievement : buffer) {
                                    Log.d("MainActivity", "task complete:: Reading achievement = " + achievement);
                                }
                                buffer.release();
                            }
                            else
                            {
                                Log.d("MainActivity", "task fail");
                            }
                        }
                    });
        }
    }

    public static void ShowLeaderboard(String leaderboardId)
    {
        // A null or empty id opens the list of all leaderboards, and any other id opens that one
        // leaderboard.
        if(leaderboardId == null || leaderboardId.isEmpty())
        {
            Games.getLeaderboardsClient(_activity, GoogleSignIn.getLastSignedInAccount(_activity))
                    .getAllLeaderboardsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            _activity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                        }
                    });
        }
        else
        {
            Games.getLeaderboardsClient(_activity, GoogleSignIn.getLastSignedInAccount(_activity))
                    .getLeaderboardIntent(leaderboardId)
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            _activity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                        }
                    });
        }
    }

    public static void LeaderboardSubmitScore(String leaderboardId, int score)
    {
        Games.getLeaderboardsClient(_activity, GoogleSignIn.getLastSignedInAccount(_activity))
                .submitScore(leaderboardId, score);
    }

    /**
     * Read by HangameActivity when it is created, so this must be called before SignInHangame.
     */
    public static void SetHangameServer(boolean isReal)
    {
        IsHangameServerReal = isReal;
    }

    public static void ShowToast(final String message)
    {
        // Posted to the UI thread, as the engine calls this from its own thread.
        _activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(_activity, message ,Toast.LENGTH_SHORT).show();
            }
        });
    }

}
