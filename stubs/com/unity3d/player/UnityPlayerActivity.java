// Stand-in for the Unity engine's activity, which can't be had here: a plain Activity that logs
// its lifecycle under the tag "Unity", where the engine would start, pause and resume the player.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Unity", "player created");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("Unity", "player paused");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("Unity", "player resumed");
    }
}
