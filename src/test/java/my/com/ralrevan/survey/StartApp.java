/*
 * Walks the app from its launch intent through each activity it starts in turn. For each one it
 * builds the activity with Robolectric, lets pending work settle and saves a PNG of its window
 * under target/screens. On the login page, when -Duser is set, it also fills in and submits the
 * form. The loop stops when an activity has started nothing by the time the wait ends, because
 * getNextStartedActivity then gives null.
 */
package my.com.ralrevan.survey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone would, with Robolectric as its host and the login server stand-in as
 * its server: the launcher activity, then each activity the app asks for. With -Duser and
 * -Dpassword it signs in through the login form. Each screen goes to target/screens/NAME.png.
 *
 * mvn -q test -Dtest=StartApp [-Duser=surveyor -Dpassword=survey123]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        System.out.println("Server: " + Harness.startServer());
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File screens = new File("target/screens");
        // mkdirs also makes missing parent folders and does nothing when the folder exists; its
        // result is ignored.
        screens.mkdirs();

        while (intent != null) {
            // The activity class is found from the intent's component name, so every started
            // intent must name its component explicitly, and the cast is unchecked, which is why
            // the method suppresses that warning.
            Class<? extends Activity> page = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(page, intent).setup().get();
            Harness.idle();
            System.out.println("Reached " + page.getSimpleName());

            View screen = activity.getWindow().getDecorView();
            // The qualifiers give a 360 by 640 dp screen at xhdpi, twice mdpi, so a full-window
            // decor view comes to 720 by 1280 pixels; a width or height of zero would make
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(screens, page.getSimpleName() + ".png"))) {
                // The quality argument of 100 is ignored for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            // The form is filled in only when -Duser is given, and the password defaults to empty;
            // without -Duser the loop just waits on the login page for whatever it starts on its
            // own.
            if (activity instanceof PAGE_Login && System.getProperty("user") != null) {
                PAGE_Login login = (PAGE_Login) activity;
                login.userNameInput.setText(System.getProperty("user"));
                login.passwordInput.setText(System.getProperty("password", ""));
                login.loginButton.performClick();
            }
            // peek leaves the intent in place for getNextStartedActivity on the next line, which
            // reads it and removes it.
            Harness.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }
}
