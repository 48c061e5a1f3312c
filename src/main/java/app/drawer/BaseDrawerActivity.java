/*
 * Builds one of two page layouts, chosen by mode: one with a navigation drawer, a toolbar and a
 * left menu fragment, or one with only a toolbar and a content area. A subclass must set mode
 * before super.onCreate runs, because onCreate picks the layout and setup steps from it, and the
 * back-press and configuration handlers branch on the same value later. The base context is
 * wrapped with the stored language first, so every resource resolves in that locale.
 * configureStatusBar writes the static UserSession.drawerDisabled flag, which WebPageFragment
 * reads to choose its toolbar icon, and a selected drawer position survives instance-state saves.
 */
package app.drawer;

import androidx.fragment.app.FragmentTransaction;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.prefs.ConnectionUtil;
import my.com.ralrevan.survey.R;
import my.com.ralrevan.survey.SYSTEM_Global;

public class BaseDrawerActivity extends AppCompatActivity {

    // Navigation Drawer
    public DrawerLayout drawerLayout;
    public Toolbar toolbar;
    public View leftDrawer;
    public View rightDrawer;
    public ActionBarDrawerToggle drawerToggle;

    /**
     * Index of the chosen drawer entry; this class only saves and restores it under the key
     * selected_navigation_drawer_position.
     */
    public int selectedDrawerPosition = 0;

    public FrameLayout contentArea;

    /**
     * DEFAULT inflates the drawer layout and wires the toggle and menu; NO_DRAWER skips all drawer
     * setup, so drawerLayout, leftDrawer, rightDrawer and drawerToggle stay null in that mode.
     */
    public enum DrawerMode {DEFAULT, NO_DRAWER}

    public DrawerMode mode = DrawerMode.DEFAULT;

    @Override
    public void attachBaseContext(Context newBase) {
        // Runs before onCreate, so every string and layout in this activity uses the locale
        // returned by SYSTEM_Global.getLanguage().
        super.attachBaseContext(ConnectionUtil.wrapContext(newBase, SYSTEM_Global.getLanguage()));
    }

    /**
     * Requires the drawer layout to be the content view already; the toggle's open and close
     * callbacks only invalidate the options menu, so menus are rebuilt whenever the drawer changes
     * state.
     */
    public void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        leftDrawer = findViewById(R.id.leftDrawerContainer);
        rightDrawer = findViewById(R.id.rightDrawerContainer);

        drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, R.string.SYSTEM_DRAWER_OPEN, R.string.SYSTEM_DRAWER_CLOSE) {
            @Override
            public void onDrawerOpened(View drawerView) {
                BaseDrawerActivity.this.supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                BaseDrawerActivity.this.supportInvalidateOptionsMenu();
            }
        };
        // The toggle receives drawer events only once it is registered as a listener.
        drawerLayout.addDrawerListener(drawerToggle);

        FragmentTransaction menuTransaction = getSupportFragmentManager()
                .beginTransaction();

        // replace under the tag "menu" means a repeated call swaps the menu fragment instead of
        // stacking a second copy in leftMenu.
        menuTransaction.replace(R.id.leftMenu, new DrawerMenuFragment(), "menu");

        menuTransaction.commit();

    }


    /**
     * Whether the inflated layout contains dummyCheckerNavigationView decides if the drawer counts
     * as enabled; the flag is static, so the last activity that runs this sets it for every
     * fragment. Without that view, on API 21 and above the status bar is painted primary_dark.
     */
    public void configureStatusBar() {
        View view = findViewById(R.id.dummyCheckerNavigationView);
        if(view != null) {
            UserSession.drawerDisabled = false;
        }
        else {
            UserSession.drawerDisabled = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
            }
        }
    }

    public void setupToolbar() {
        // The toolbar is optional in the layout; when it is absent, no support action bar is set.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    public void setupContentArea() {
        contentArea = (FrameLayout) findViewById(R.id.main_content_area);
    }

    /**
     * In DEFAULT mode an open left or right drawer is closed first and nothing else happens. Then
     * the back stack decides: exactly one entry finishes the activity instead of popping to an
     * empty container, more than one pops a single entry, and none falls to the framework.
     * Example: with three entries, presses pop to two, then to one, then finish. NO_DRAWER uses
     * the same back-stack rule without the drawer checks.
     */
    @Override
    public void onBackPressed() {

        if (mode.equals(DrawerMode.DEFAULT)) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(leftDrawer);
            } else if (drawerLayout.isDrawerOpen(Gravity.END)) {
                drawerLayout.closeDrawer(rightDrawer);
            } else if (getSupportFragmentManager()
                    .getBackStackEntryCount() == 1) {
                finish();
            } else if (getSupportFragmentManager()
                    .getBackStackEntryCount() > 1) {
                getSupportFragmentManager()
                        .popBackStack();
            } else {
                super.onBackPressed();
            }
        } else if (mode.equals(DrawerMode.NO_DRAWER)) {
            if (getSupportFragmentManager()
                    .getBackStackEntryCount() == 1) {
                finish();
            } else if (getSupportFragmentManager()
                    .getBackStackEntryCount() > 1) {
                getSupportFragmentManager()
                        .popBackStack();
            } else {
                super.onBackPressed();
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        if (mode.equals(DrawerMode.DEFAULT)) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switch (mode) {
            case DEFAULT:
                // The views are looked up only after setContentView, because findViewById needs
                // the inflated layout.
                setContentView(R.layout.page_base_drawer);
                setupContentArea();
                setupToolbar();
                configureStatusBar();
                setupDrawer();
                break;
            case NO_DRAWER:
                setContentView(R.layout.page_base);
                setupContentArea();
                setupToolbar();
                break;
            default:
                setContentView(R.layout.page_base_drawer);
                break;
        }

        // The position is restored only on recreation; a first launch keeps 0.
        if (savedInstanceState != null) {
            selectedDrawerPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        // Reads the same key again after onStart and falls back to 0 when it is absent.
        selectedDrawerPosition = inState.getInt("selected_navigation_drawer_position", 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key must match the one read in onCreate and onRestoreInstanceState.
        outState.putInt("selected_navigation_drawer_position", selectedDrawerPosition);
    }


}
