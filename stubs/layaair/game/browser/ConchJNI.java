// Stand-in for the game engine's native bridge, which is not rebuilt here: RunJS only logs the
// script text under the tag "ConchJNI", so a run shows what the script was sent.
package layaair.game.browser;

import android.util.Log;

public class ConchJNI {
    public static final String TAG = "ConchJNI";

    public static void RunJS(String js) {
        Log.i(TAG, js);
    }
}
