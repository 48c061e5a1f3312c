/*
 * Robolectric tests of PAGE_Login and the SYSTEM_Global helpers it relies on, run against the
 * running login server. submit fills in the form and clicks login. Network results are awaited
 * with Harness.idleUntil, while purely local checks assert straight away. setUp clears
 * SYSTEM_Global.loginParams, so each test sees only the params of its own submit.
 */
package my.com.ralrevan.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.util.SparseIntArray;

import app.drawer.ServerUrls;

import java.util.LinkedHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    String server;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        // Null here means no login request has been prepared.
        SYSTEM_Global.loginParams = null;
    }

    PAGE_Login submit(String user, String password) {
        // setupActivity takes the page through create, start and resume before the fields are
        // filled in.
        PAGE_Login page = Robolectric.setupActivity(PAGE_Login.class);
        page.userNameInput.setText(user);
        page.passwordInput.setText(password);
        page.loginButton.performClick();
        return page;
    }

    @Test
    public void emptyUserIdShowsPopupAndSendsNothing() throws Exception {
        PAGE_Login page = submit("", "secret");
        Harness.idle();
        assertEquals("Login ID cannot be empty", Harness.popup(page).bodyView.getText().toString());
        // The params stay null, which proves validation stopped before any request was built.
        assertNull(SYSTEM_Global.loginParams);
    }

    @Test
    public void rightPasswordStoresProfileAndOpensHome() throws Exception {
        PAGE_Login page = submit("surveyor", "survey123");
        // peek waits without consuming the intent, so nextStarted can still read it afterwards.
        assertTrue(Harness.idleUntil(() -> org.robolectric.Shadows.shadowOf(page).peekNextStartedActivity() != null));
        assertEquals(PAGE_Home.class.getName(), Harness.nextStarted(page));
        assertEquals("surveyor", SYSTEM_Global.getLoginUser());
        assertEquals("Aminah", SYSTEM_Global.readPref("usr_short_name"));
        assertEquals("aminah@survey.test", SYSTEM_Global.readPref("usr_email"));
        // The stored menu list carries URLs on the running server, which proves the server's
        // answer was saved.
        assertTrue(SYSTEM_Global.readPref("menu_list").contains("\"URL\":\"" + server + "/surveys/open\""));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStaysOnLogin() throws Exception {
        PAGE_Login page = submit("surveyor", "wrong");
        // The popup appears only after the server's error answer comes back, so the test waits for
        // it.
        assertTrue(Harness.idleUntil(() -> Harness.popup(page) != null));
        assertEquals("Invalid login id or password", Harness.popup(page).bodyView.getText().toString());
        assertNull(Harness.nextStarted(page));
        // A refused login stores no user.
        assertEquals("", SYSTEM_Global.getLoginUser());
    }

    @Test
    public void signedInUserGoesStraightHome() {
        SYSTEM_Global.setUserId("surveyor");
        PAGE_Login page = Robolectric.setupActivity(PAGE_Login.class);
        // No idle is needed, because a stored user makes the page start Home and finish during
        // creation.
        assertEquals(PAGE_Home.class.getName(), Harness.nextStarted(page));
        assertTrue(page.isFinishing());
    }

    @Test
    public void deviceTokenIsStoredAndSentWithLogin() {
        submit("surveyor", "survey123");
        String token = SYSTEM_Global.getRegistrationId();
        assertFalse(token.isEmpty());
        // The stored push token must be sent under the device-id key of the login params.
        assertEquals(token, SYSTEM_Global.loginParams.get("__MOONLIGHT_DEVICE_REGISTERED_ID__"));
    }

    @Test
    public void moonlightParamsKeepGivenCredentialsAndFillTheRest() {
        // An empty map gets every default: anonymous credentials, language "en" and app "Survey".
        LinkedHashMap<String, Object> params = SYSTEM_Global.addMoonlightParams(new LinkedHashMap<>());
        assertEquals("ANONYMOUS", params.get("__MOONLIGHT_USER_ID__"));
        assertEquals("PASSWORD", params.get("__MOONLIGHT_PASSWORD__"));
        assertEquals("en", params.get("__MOONLIGHT_LANG__"));
        assertEquals("Survey", params.get("__MOONLIGHT_APP__"));

        SYSTEM_Global.setUserId("stored");
        SYSTEM_Global.saveString(" Ms ", "force_local");
        params = new LinkedHashMap<>();
        params.put("__MOONLIGHT_PASSWORD__", "given");
        // The return value is ignored, so this line also proves the map is filled in place.
        SYSTEM_Global.addMoonlightParams(params);
        assertEquals("stored", params.get("__MOONLIGHT_USER_ID__"));
        // A key the caller already set is kept, not overwritten.
        assertEquals("given", params.get("__MOONLIGHT_PASSWORD__"));
        // The stored language " Ms ", with spaces and mixed case, is sent as "bm".
        assertEquals("bm", params.get("__MOONLIGHT_LANG__"));
        assertEquals(Build.VERSION.RELEASE, params.get("__MOONLIGHT_DEVICE_VERSION__"));
    }

    @Test
    public void serverUrlsPickTheGroupsEntryElseDefault() {
        // Module names are matched after trimming and regardless of case.
        assertEquals(server + "/index/profile", ServerUrls.getUrl(" get_login "));
        assertEquals(server + "/example?x=1", ServerUrls.getUrlWithSuffix("GETLINK_EXAMPLE", "?x=1"));
        SYSTEM_Global.saveString(" offline ", "user_group_name");
        // Once " offline " is stored as the group, the same module resolves to that group's
        // address.
        assertEquals(server + "/profile", ServerUrls.getUrl("GET_LOGIN"));
        // An unknown module gives null, not a default address.
        assertNull(ServerUrls.getUrl("NO_SUCH_MODULE"));
    }

    @Test
    public void toggleHistoryRoundTripsAndBadInputGivesEmpty() {
        SparseIntArray history = new SparseIntArray();
        history.put(200, 200);
        history.put(3, 1);
        // Keys 200 and 3 must come back with their values after passing through JSON.
        SparseIntArray read = SYSTEM_Global.parseSparseIntArray(SYSTEM_Global.toJson(history));
        assertEquals(2, read.size());
        assertEquals(1, read.get(3));
        assertEquals(200, read.get(200));

        // An empty array is written as "", not as "[]".
        assertEquals("", SYSTEM_Global.toJson(new SparseIntArray()));
        // Text that is not JSON gives an empty array instead of throwing.
        assertEquals(0, SYSTEM_Global.parseSparseIntArray("not json").size());
        // The entry whose key is not a number is skipped, so only one of the two entries is read.
        assertEquals(1, SYSTEM_Global.parseSparseIntArray("[{\"key\":1,\"order\":2},{\"key\":\"x\"}]").size());
    }

    @Test
    public void savedLanguageSetsThePagesLocale() {
        SYSTEM_Global.saveString("ms", "force_local");
        PAGE_About page = Robolectric.setupActivity(PAGE_About.class);
        // The saved "ms" must become the page's first resource locale.
        assertEquals("ms", page.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
