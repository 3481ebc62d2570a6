// Stand-in for the maker's native security engine (NMSS), which can't be had here: each call logs
// itself with its arguments under the tag "NmssSa"; getCertValue hashes the named file.
package nmss.app;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NmssSa {
    private static final NmssSa instance = new NmssSa();

    private Activity activity;

    public static NmssSa getInstObj() {
        return instance;
    }

    public void init(Activity activity, Object listener) {
        this.activity = activity;
        Log.i("NmssSa", "init " + activity.getClass().getSimpleName());
    }

    public void onPause() {
        Log.i("NmssSa", "onPause");
    }

    public void onResume() {
        Log.i("NmssSa", "onResume");
    }

    public void detectApkIntgError(boolean a, boolean b) {
        Log.i("NmssSa", "detectApkIntgError " + a + " " + b);
    }

    public void run(String fileName) {
        Log.i("NmssSa", "run " + fileName);
    }

    public void GetPoint(float x, float y) {
        Log.i("NmssSa", "GetPoint " + x + " " + y);
    }

    /**
     * The SHA-256 of the file's bytes in hex; a relative name is under the app's files folder.
     * Null where there is no such file.
     */
    public String getCertValue(String fileName) {
        Log.i("NmssSa", "getCertValue " + fileName);
        File file = new File(fileName);
        if (!file.isAbsolute()) {
            file = new File(activity.getFilesDir(), fileName);
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
