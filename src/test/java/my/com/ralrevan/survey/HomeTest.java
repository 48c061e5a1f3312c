/*
 * Robolectric tests of the home drawer for a signed-in user. setUp stores the profile through
 * Harness.signIn, opens PAGE_Home and keeps its "menu" fragment. The tests then read the adapter's
 * items as titles, find row holders by title, and click toggles and rows. COLLAPSED and EXPANDED
 * fix the exact item order before and after the Surveys header is opened.
 */
package my.com.ralrevan.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.drawer.DrawerMenuFragment;
import app.drawer.MenuAdapter;
import app.drawer.WebPageFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import my.com.ralrevan.survey.lib.tool.ParcelableArrayMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    static final List<String> COLLAPSED = Arrays.asList("General", "Dashboard", "Surveys", "More", "Logout", "About");
    /**
     * Expanding inserts the two survey children right after their header and leaves the rest of
     * the order alone.
     */
    static final List<String> EXPANDED = Arrays.asList("General", "Dashboard", "Surveys", "Open surveys",
            "Closed surveys", "More", "Logout", "About");
    PAGE_Home home;
    DrawerMenuFragment menu;
    String server;

    @Before
    public void setUp() throws Exception {
        Harness.signIn();
        // Returns the address signIn already used, because the server is created only once.
        server = Harness.startServer();
        home = Robolectric.setupActivity(PAGE_Home.class);
        // Runs the looper so the drawer menu is built before the fragment is looked up.
        Harness.idle();
        menu = (DrawerMenuFragment) home.getSupportFragmentManager().findFragmentByTag("menu");
    }

    List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Titles follow the adapter's current items, so a toggle changes the list right away.
        for (ParcelableArrayMap map : ((MenuAdapter) menu.adapter).items) titles.add(map.values.get("title"));
        return titles;
    }

    RecyclerView.ViewHolder row(String title) {
        // Runs the looper first, so the RecyclerView has laid out rows for the latest items. The
        // holder is null for a row that is not on screen.
        Harness.idle();
        return menu.recyclerView.findViewHolderForAdapterPosition(titles().indexOf(title));
    }

    @Test
    public void drawerShowsTheProfileAndTheAccessibleMenu() {
        assertEquals("Aminah", ((TextView) home.findViewById(R.id.txtDrawerProfileName)).getText().toString());
        assertEquals("aminah@survey.test", ((TextView) home.findViewById(R.id.txtDrawerProfileEmail)).getText().toString());
        // Closed headers show no children, so the starting menu is the collapsed order.
        assertEquals(COLLAPSED, titles());
        assertNotNull(home.toolbar.getNavigationIcon());
    }

    @Test
    public void headerToggleExpandsStaysExpandedOnReloadAndCollapses() {
        ((MenuAdapter.HeaderHolder) row("Surveys")).toggleBox.performClick();
        assertEquals(EXPANDED, titles());
        // Reloading the menu must reapply the stored expanded state.
        menu.loadMenu();
        assertEquals(EXPANDED, titles());
        ((MenuAdapter.HeaderHolder) row("Surveys")).toggleBox.performClick();
        assertEquals(COLLAPSED, titles());
        // Once collapsed again, the saved toggle history holds no entries.
        assertEquals(0, SYSTEM_Global.getMenuToggleHistory().size());
    }

    @Test
    public void headerHolderReboundToAHeaderWithoutChildrenTogglesNothing() {
        MenuAdapter adapter = (MenuAdapter) menu.adapter;
        MenuAdapter.HeaderHolder holder = (MenuAdapter.HeaderHolder) adapter.onCreateViewHolder(menu.recyclerView, 0);
        // The holder is first bound to Surveys, which has children, and then rebound to Logout,
        // which has none.
        adapter.onBindViewHolder(holder, titles().indexOf("Surveys"));
        adapter.onBindViewHolder(holder, titles().indexOf("Logout"));
        // The click must act on the current binding, Logout, and leave Surveys closed.
        holder.toggleBox.performClick();
        assertEquals(COLLAPSED, titles());
        assertEquals(0, SYSTEM_Global.getMenuToggleHistory().size());
    }

    @Test
    public void childOpensItsPageInTheContent() {
        ((MenuAdapter.HeaderHolder) row("Surveys")).toggleBox.performClick();
        row("Open surveys").itemView.performClick();
        Harness.idle();
        WebPageFragment page = (WebPageFragment) home.getSupportFragmentManager().findFragmentById(R.id.main_content_area);
        // The child's URL from the stored menu list, pointing at the running server, loads in the
        // content area.
        assertEquals(server + "/surveys/open", page.url);
    }

    @Test
    public void confirmedLogoutClearsTheUserAndOpensLogin() {
        row("Logout").itemView.performClick();
        Harness.idle();
        // In this popup the negative button is the one that confirms the logout.
        Harness.popup(home).negativeButton.performClick();
        // Both the user id and the stored profile must be emptied.
        assertEquals("", SYSTEM_Global.getLoginUser());
        assertEquals("", SYSTEM_Global.readPref("usr_short_name"));
        assertEquals(PAGE_Login.class.getName(), Harness.nextStarted(home));
    }

    @Test
    public void aboutStartsHomeThenAbout() {
        // A single click starts two activities.
        row("About").itemView.performClick();
        // the latest started comes first
        assertEquals(PAGE_About.class.getName(), Harness.nextStarted(home));
        assertEquals(PAGE_Home.class.getName(), Harness.nextStarted(home));
    }
}
