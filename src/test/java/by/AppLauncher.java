/*
 * Runs the app once under Robolectric. It points MainActivity at a fresh LoginVerifyServer, builds
 * the activity, lets one simulated second of main-looper work run, and then stops the server.
 */
package by;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import verify.LoginVerifyServer;

/**
 * Starts the app as its host would: MainActivity on Robolectric, with verifyUrl pointed at the login
 * verify stand-in on this machine. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        LoginVerifyServer server = new LoginVerifyServer();
        // Set before the activity is built, so any verify request made during the run goes to the
        // local server.
        MainActivity.verifyUrl = server.url();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Advances the main looper's clock by one second and runs every task posted for that span.
        // This includes the SDK init that MainActivityTest sees fire at 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        server.stop();
    }
}
