/*
 * Main drawer activity. On creation it puts a WebPageFragment for the GETLINK_EXAMPLE server page
 * into the content area. Back presses and permission results go first to whatever fragment
 * currently fills the content area, so a page can consume the back press or react to the
 * request-100 answer from Permissions.
 */
package my.com.ralrevan.survey;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.drawer.BaseDrawerActivity;
import app.drawer.ServerUrls;
import app.drawer.WebPageFragment;

public class PAGE_Home extends BaseDrawerActivity {

    public PAGE_Home() {
        this.mode = DrawerMode.DEFAULT;
    }

    /**
     * A page in the content area that may take the back press before the activity does.
     */
    public interface BackPressHandler {
        boolean handleBackPress();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fragment newFragment = new WebPageFragment();
        Bundle b = new Bundle();
        // ServerUrls turns the module name into a full address on the configured server.
        b.putString("paramURL", ServerUrls.getUrl("GETLINK_EXAMPLE"));
        b.putBoolean("paramOnBackPressed", false);
        newFragment.setArguments(b);
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        // replace drops any fragment already in the content area. The tag lets other code find the
        // web page by name.
        fragTransaction.replace(R.id.main_content_area, newFragment, "FRAGMENT_Webview");
        fragTransaction.addToBackStack(null);
        fragTransaction.commit();
    }

    public void onBackPressed() {
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.main_content_area);
        // The activity's default back action runs only when the page does not take the back press
        // or returns false.
        if (page instanceof BackPressHandler && ((BackPressHandler) page).handleBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    /* Permissions asks through this activity: the page in the content area gets the answer */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super is called first so the framework's own dispatch still happens. The page is then
        // looked up on every call because the content area may have changed.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.main_content_area);
        if (page != null) {
            page.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
