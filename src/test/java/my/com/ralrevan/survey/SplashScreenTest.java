/*
 * Checks that the launch intent opens PAGE_SplashScreen, and that after a touch and the end of
 * splashThread the screen shows the SYSTEM_READY text without starting anything yet. It then
 * checks that PAGE_Login is started only once one more second of main-looper time has passed.
 */
package my.com.ralrevan.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;


import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void launcherShowsReadyAndThenOpensLogin() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(PAGE_SplashScreen.class.getName(), launch.getComponent().getClassName());

        PAGE_SplashScreen splash = Robolectric.buildActivity(PAGE_SplashScreen.class, launch).setup().get();
        // The test sends one ACTION_DOWN at (0,0), then joins splashThread so the status check
        // below runs after that thread ends instead of racing it.
        splash.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        splash.splashThread.join();
        Harness.idle();
        assertEquals(splash.getString(R.string.SYSTEM_READY), splash.statusText.getText().toString());
        // Nothing is started yet because the looper's clock stands still until idleFor below moves
        // it on by a second.
        assertNull(shadowOf(splash).peekNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(PAGE_Login.class.getName(), Harness.nextStarted(splash));
    }
}
