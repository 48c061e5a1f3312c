/*
 * Helpers shared by the test classes. startServer runs a single login server for the whole JVM and
 * stores its address as the app's server URL. signIn writes the profile preferences that a real
 * login would write. The idle helpers run the Robolectric main looper, either once or in steps
 * until a condition holds. nextStarted and popup read what an activity started or showed.
 */
package my.com.ralrevan.survey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.dialog.PopupDialogFragment;

import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import surveyserver.LoginServer;

/** What the tests and the start class share: the login server stand-in and the main looper. */
public class Harness {
    /**
     * Static, so every test in the JVM reuses one server and one address.
     */
    static LoginServer server;

    /** Starts the stand-in on 127.0.0.1 once and points the app's server setting at it. */
    public static String startServer() throws IOException {
        // Created only on the first call; later calls just store the same address again.
        if (server == null) server = new LoginServer("127.0.0.1", 0, "stubs/accounts.properties");
        // Every URL the app builds uses this stored address from then on.
        SYSTEM_Global.saveString(server.address, "server_url");
        return server.address;
    }

    /** Stores what a login as the stand-in's account stores, without the form. */
    public static void signIn() throws IOException {
        Properties accounts = new Properties();
        // The path is relative to the directory the tests run from.
        accounts.load(new FileInputStream("stubs/accounts.properties"));
        String address = startServer();
        SYSTEM_Global.setUserId("surveyor");
        // Reads each "surveyor.<field>" property and swaps ${server} for the live address, so
        // stored menu URLs point at this server.
        for (String field : new String[]{"usr_short_name", "usr_email", "menu_list"})
            SYSTEM_Global.saveString(accounts.getProperty("surveyor." + field).replace("${server}", address), field);
    }

    /** Runs the main looper, its clock and the app's own threads until done, for 5 s at most. */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Tries at most 50 times, 100 ms apiece, which is 5 s in all. It returns as soon as done
        // is true.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            // Advances the looper's clock 100 ms, running any delayed messages that fall due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives background tasks, such as an AsyncTask's network call, time to
            // finish.
            Thread.sleep(100);
        }
        return done.getAsBoolean();
    }

    public static void idle() {
        // Runs only what is already due and does not advance the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String nextStarted(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so repeated calls walk back
        // through the started activities.
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    public static PopupDialogFragment popup(FragmentActivity activity) {
        // Returns the first PopupDialogFragment the manager holds, or null when none is shown.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof PopupDialogFragment) return (PopupDialogFragment) fragment;
        return null;
    }
}
