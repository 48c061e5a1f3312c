/*
 * Static helpers shared by the drawer screens: the drawerDisabled flag written by
 * BaseDrawerActivity and read by WebPageFragment, a builder for the URL-encoded login form body
 * that each web page load posts, and a helper that trims a fragment back stack.
 */
package app.drawer;

import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import my.com.ralrevan.survey.SYSTEM_Global;

public class UserSession {
    public static boolean drawerDisabled = false;

    /**
     * The stored user name, the stored password and the OS release are URL-encoded; every other
     * field is a constant. UTF-8 is always supported in Java, so the empty-string fallback is not
     * expected to run.
     */
    public static String buildLoginParams() {
        try {
            return "__MOONLIGHT_USER_ID__=" + URLEncoder.encode(SYSTEM_Global.readPref("usr_name"), "UTF-8") +
                    "&__MOONLIGHT_PASSWORD__=" + URLEncoder.encode(SYSTEM_Global.readPref("usr_password"), "UTF-8") +
                    "&__MOONLIGHT_LANG__=en" +
                    "&__MOONLIGHT_IS_NATIVE__=0" +
                    "&__MOONLIGHT_VERSION__=" + URLEncoder.encode("1.0.1", "UTF-8") +
                    "&__MOONLIGHT_DEVICE_TYPE__=android" +
                    "&__MOONLIGHT_DEVICE_VERSION__=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8") +
                    "&__MOONLIGHT_APP__=Survey" +
                    "&__MOONLIGHT_SHOW_HEADER__=0" +
                    "&__MOONLIGHT_SHOW_FOOTER__=0" +
                    "&__MOONLIGHT_SHOW_MENU__=0";
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }





    /**
     * Calls popBackStack once for each entry past the first entriesToKeep, or for every entry when
     * entriesToKeep is 0. Example: 5 entries with keep 2 loops i = 2, 3, 4, which gives three pops
     * and leaves 2. The count is read once up front because pops are asynchronous and the count
     * would lag inside the loop.
     */
    public static void popFragments(FragmentActivity activity, int entriesToKeep) {
        int viewsToPop = activity.getSupportFragmentManager().getBackStackEntryCount();
        for (int i = 0; i < viewsToPop; i++) {
            if (i >= entriesToKeep || entriesToKeep == 0) {
                activity.getSupportFragmentManager().popBackStack();
            }
        }

    }
}
