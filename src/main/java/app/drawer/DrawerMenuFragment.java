/*
 * Builds and drives the navigation drawer. It reads a JSON menu from the "menu_list" preference,
 * turns each allowed entry into a ParcelableArrayMap row (code 2 for titles, 0 for top-level
 * entries, 1 for sub-entries) and hands the list to a MenuAdapter shown in a RecyclerView. Clicks
 * on numeric ids open a WebPageFragment in the activity's content area, and the fixed logout and
 * about rows go through handleMenuAction. Expanded entries persist as ids in the global toggle
 * history, which loadMenu reads and the toggle callback rewrites. The menu reloads on each resume
 * and each drawer opening.
 */
package app.drawer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.PopupDialogFragment;

import java.util.ArrayList;
import java.util.List;

import my.com.ralrevan.survey.PAGE_About;
import my.com.ralrevan.survey.PAGE_Home;
import my.com.ralrevan.survey.PAGE_Login;
import my.com.ralrevan.survey.R;
import my.com.ralrevan.survey.SYSTEM_Global;
import my.com.ralrevan.survey.lib.tool.ParcelableArrayMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawerMenuFragment extends Fragment {

    /**
     * Replaced by every setupAdapter call; it starts as an empty MenuAdapter from onCreateView.
     */
    public RecyclerView.Adapter adapter;
    /**
     * Set in onCreateView; setupAdapter needs it, so any load must come after the view is
     * inflated.
     */
    public RecyclerView recyclerView;
    /**
     * Set in onActivityCreated from the activity layout; its id is the container that every
     * WebPageFragment replaces.
     */
    public FrameLayout contentArea;
    /**
     * Also set in onActivityCreated; the click handlers close it, so they depend on that step
     * having run.
     */
    public DrawerLayout drawerLayout;

    /**
     * Maps one sub-menu JSON object to the string map a row needs. getString and getBoolean throw
     * JSONException when id, label, URL or access is missing or of the wrong type, so the caller
     * drops the entry. access is stored as the text "true" or "false", and is_has_child is fixed
     * to "false" because sub-entries never expand. total_rec is kept only when present and not
     * null, as a decimal string, so 12 becomes "12".
     */
    public final ArrayMap<String, String> parseMenuItem(JSONObject item) throws JSONException {
        String itemId    = item.getString("id");
        String itemName  = item.getString("label");
        String itemURL   = item.getString("URL");
        String itemAccess= (item.getBoolean("access") ? "true" : "false");

        ArrayMap<String, String> mapGeneralInfo = new ArrayMap<>();
        mapGeneralInfo.put("id"          , "" + (itemId));
        mapGeneralInfo.put("icon"        , "");
        mapGeneralInfo.put("url"         , "" + itemURL);
        mapGeneralInfo.put("access"      , "" + itemAccess);
        mapGeneralInfo.put("title"       , "" + itemName);
        mapGeneralInfo.put("is_has_child", "false");

        if (!item.isNull("total_rec")) {
            mapGeneralInfo.put("total_rec", "" + item.getInt("total_rec"));
        }

        return mapGeneralInfo;
    }

    /**
     * Same mapping as parseMenuItem for a top-level entry, except that is_has_child is "true"
     * exactly when the child key holds a non-null value. MenuAdapter reads that flag to decide
     * whether a row gets a working toggle. An empty child array still counts as having children.
     */
    public final ArrayMap<String, String> parseMenuItemWithChild(JSONObject item) throws JSONException {
        String itemId    = item.getString("id");
        String itemName  = item.getString("label");
        String itemURL   = item.getString("URL");
        String itemAccess= (item.getBoolean("access") ? "true" : "false");

        ArrayMap<String, String> mapGeneralInfo = new ArrayMap<>();
        mapGeneralInfo.put("id"          , "" + (itemId));
        mapGeneralInfo.put("icon"        , "");
        mapGeneralInfo.put("url"         , "" + itemURL);
        mapGeneralInfo.put("access"      , "" + itemAccess);
        mapGeneralInfo.put("title"       , "" + itemName);

        if (!item.isNull("child")) {
            mapGeneralInfo.put("is_has_child", "true");
        } else {
            mapGeneralInfo.put("is_has_child", "false");
        }

        if (!item.isNull("total_rec")) {
            mapGeneralInfo.put("total_rec", "" + item.getInt("total_rec"));
        }

        return mapGeneralInfo;
    }

    /**
     * Switches the drawer header between its logged-out and logged-in layouts and wires their
     * clicks. Views are looked up in the activity, not in this fragment's view, so the activity
     * layout must hold all six ids, and drawerLayout must already be set for the listeners to
     * work. When logged out, only the login profile block is visible. When logged in, only the
     * logout profile block is, filled with the stored short name and email.
     */
    public void updateDrawerHeader(boolean isLogin) {
        final RelativeLayout relLogoutProfileContainer = (RelativeLayout) getActivity().findViewById(R.id.drawerLogoutProfileContainer);
        final RelativeLayout relLogoutContainer = (RelativeLayout) getActivity().findViewById(R.id.drawerLogoutContainer);
        final RelativeLayout relLoginProfileContainer = (RelativeLayout) getActivity().findViewById(R.id.drawerLoginProfileContainer);
        final RelativeLayout relLoginContainer = (RelativeLayout) getActivity().findViewById(R.id.drawerLoginContainer);
        final TextView txtName = (TextView) getActivity().findViewById(R.id.txtDrawerProfileName);
        final TextView txtEmail = (TextView) getActivity().findViewById(R.id.txtDrawerProfileEmail);

        // Both login blocks close the drawer and open the login screen with the same slide
        // animation.
        relLoginProfileContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.START);

                Intent intent = new Intent();
                intent.setClass(getActivity(), PAGE_Login.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_left, R.anim.slide_left);
            }
        });
        relLoginContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.START);

                Intent intent = new Intent();
                intent.setClass(getActivity(), PAGE_Login.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_left, R.anim.slide_left);
            }
        });
        // Tapping the logged-in profile block only closes the drawer.
        relLogoutProfileContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.START);
            }
        });

        if (isLogin == false) { //user didn't login yet
            relLogoutProfileContainer.setVisibility(View.GONE);
            relLogoutContainer.setVisibility(View.GONE);
            relLoginProfileContainer.setVisibility(View.VISIBLE);
            relLoginContainer.setVisibility(View.GONE);
        } else {
            relLogoutProfileContainer.setVisibility(View.VISIBLE);
            relLogoutContainer.setVisibility(View.GONE);
            relLoginProfileContainer.setVisibility(View.GONE);
            relLoginContainer.setVisibility(View.GONE);

            //get user info

            txtName.setText(SYSTEM_Global.readPref("usr_short_name"));
            txtEmail.setText(SYSTEM_Global.readPref("usr_email"));

            //update header
            relLogoutContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The OK button here only redraws the header in its logged-out state; it
                    // clears no stored session, unlike the logout row handled by handleMenuAction.
                    PopupDialogFragment popUp = new PopupDialogFragment();
                    popUp.setBody(getString(R.string.SYSTEM_LOGOUT_MESSAGE));
                    popUp.setNegativeButton(getString(R.string.SYSTEM_OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            updateDrawerHeader(false);
                            dialog.dismiss();
                        }
                    });
                    popUp.setPositiveButton(getString(R.string.SYSTEM_CANCEL), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    popUp.show(getActivity().getSupportFragmentManager(), "");
                }
            });
        }
    }

    /**
     * Builds a new MenuAdapter over items and attaches it with a vertical LinearLayoutManager. The
     * adapter keeps items and edits that list in place when entries expand or collapse. Returns
     * false if any step throws, for example when recyclerView is not set yet, and true otherwise.
     */
    public boolean setupAdapter(List<ParcelableArrayMap> items) {
        try {
            adapter = new MenuAdapter(items, new MenuAdapter.OnItemClickListener() {
                @Override
                public void onHeaderClick(final ParcelableArrayMap map, final MenuAdapter.HeaderHolder holder) {
                    // Ids made of digits with an optional decimal part, such as "42" or "3.1", are
                    // web page entries. Anything else, such as "logout" or "about", is passed to
                    // handleMenuAction.
                    boolean isWebPage = map.values.get("id").matches("\\d+(?:\\.\\d+)?");
                    if (!isWebPage) {
                        handleMenuAction(map.values.get("id"));
                        return;
                    }
                    String id = map.values.get("id").trim();
                    // Id 100 calls popFragments with 0 rather than 1 and sets paramOnBackPressed
                    // to false; every other numeric id takes the branch below.
                    if (id.equals("100")) {
                        UserSession.popFragments(getActivity(), 0);

                        Fragment newFragment = new WebPageFragment();
                        Bundle b = new Bundle();
                        b.putString("paramURL", map.values.get("url"));
                        b.putBoolean("paramOnBackPressed", false);
                        newFragment.setArguments(b);
                        FragmentTransaction fragTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragTransaction.replace(contentArea.getId(), newFragment, "FRAGMENT_Webview");
                        fragTransaction.addToBackStack(null);
                        fragTransaction.commit();

                        // While the session flags the drawer as disabled, the drawer is left open;
                        // otherwise it closes after the transaction is committed.
                        if (UserSession.drawerDisabled) return;
                    }
                    else {
                        UserSession.popFragments(getActivity(), 1);

                        Fragment newFragment = new WebPageFragment();
                        Bundle b = new Bundle();
                        b.putString("paramURL", map.values.get("url"));
                        newFragment.setArguments(b);
                        FragmentTransaction fragTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragTransaction.replace(contentArea.getId(), newFragment, "FRAGMENT_Webview");
                        fragTransaction.addToBackStack(null);
                        fragTransaction.commit();

                        if (UserSession.drawerDisabled) return;
                    }

                    drawerLayout.closeDrawer(Gravity.START);
                } //onHeaderClick

                @Override
                public void onChildClick(final ParcelableArrayMap map, final MenuAdapter.ChildHolder holder) {
                    // A sub-entry always opens its URL the same way a non-100 header id does.
                    UserSession.popFragments(getActivity(), 1);

                    Fragment newFragment = new WebPageFragment();
                    Bundle b = new Bundle();
                    b.putString("paramURL", map.values.get("url"));
                    newFragment.setArguments(b);
                    FragmentTransaction fragTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragTransaction.replace(contentArea.getId(), newFragment, "FRAGMENT_Webview");
                    fragTransaction.addToBackStack(null);
                    fragTransaction.commit();

                    if (UserSession.drawerDisabled) return;

                    drawerLayout.closeDrawer(Gravity.START);
                }
            }, new MenuAdapter.OnItemToggleListener() {
                @Override
                public void onToggle(ParcelableArrayMap map, int state) {
                    // The id must parse as an int or this throws. loadMenu parses the same id
                    // before it builds any row with children, so only int ids reach a toggleable
                    // header.
                    int h = Integer.valueOf(map.values.get("id"));
                    SparseIntArray menuToggle = SYSTEM_Global.getMenuToggleHistory();

                    // The history works as a set keyed by id: a toggle removes a present id and
                    // adds a missing one, so presence means expanded when loadMenu next builds the
                    // list. For example, collapsing id 7 deletes key 7, and expanding it again
                    // puts 7 back.
                    if (menuToggle.indexOfKey(h) >= 0)
                        menuToggle.delete(h);
                    else menuToggle.put(h, h);

                    // Writes the edited array back so the next loadMenu sees the change.
                    SYSTEM_Global.setMenuToggleHistory(menuToggle);
                }
            });
            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);

            //LinearLayoutManager - default vertical
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            //set the layoutManager
            recyclerView.setLayoutManager(linearLayoutManager);

            adapter.notifyDataSetChanged();
        } catch (Exception expp) {
            return false;
        }

        return true;
    }

    /**
     * Handles the two fixed rows by id, compared after trimming and upper-casing, so "logout" and
     * "about" match. Any other id does nothing.
     */
    public void handleMenuAction(String id) {
        if (id.trim().toUpperCase().equals("LOGOUT")) {
            PopupDialogFragment popUp = new PopupDialogFragment();
            popUp.setBody(getString(R.string.SYSTEM_LOGOUT_MESSAGE));
            // Confirming closes the drawer unless it is disabled, clears the stored session and
            // sets the logout flag. It then opens the login screen with FLAG_ACTIVITY_CLEAR_TOP,
            // finishes this activity and dismisses the dialog.
            popUp.setNegativeButton(getString(R.string.SYSTEM_OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (!UserSession.drawerDisabled) drawerLayout.closeDrawer(Gravity.START);

                    SYSTEM_Global.clearUserSession();

                    SYSTEM_Global.setLogoutStatus(true);
                    Intent i = new Intent();
                    i.setClass(getActivity(), PAGE_Login.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_right);
                    getActivity().finish();
                    dialog.dismiss();
                }
            });
            popUp.setPositiveButton(getString(R.string.SYSTEM_CANCEL), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            popUp.show(getActivity().getSupportFragmentManager(), "");
        }
        else if (id.trim().toUpperCase().equals("ABOUT")) {
            // About first brings the home screen forward with FLAG_ACTIVITY_CLEAR_TOP and no
            // animation, then starts the about screen over it.
            Intent intentMain = new Intent(getActivity(), PAGE_Home.class);
            intentMain.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentMain);

            Intent intent = new Intent();
            intent.setClass(getActivity(), PAGE_About.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_left, R.anim.slide_left);
        }
    }

    /**
     * Rebuilds the whole row list from the stored JSON menu and resets the adapter. The order is
     * the general title, then each accessible server entry with its visible sub-entries, then the
     * more title, then logout and about. Returns false, leaving the current adapter in place, when
     * the stored text is not a JSON array or a top-level entry cannot be read. Otherwise it
     * returns true, whatever setupAdapter returns.
     */
    public boolean loadMenu() {
        String menuText;
        List<ParcelableArrayMap> items = new ArrayList<>();
        ArrayMap<String, String> mapHeader = new ArrayMap<>();

        //general header
        mapHeader.put("id"           , "general");
        mapHeader.put("icon"         , "");
        mapHeader.put("url"          , "");
        mapHeader.put("access"       , "");
        mapHeader.put("title"        , "" + getString(R.string.menu_general));
        mapHeader.put("is_show_child", "false");
        mapHeader.put("is_has_child" , "false");
        // Code 2 makes this a title row in MenuAdapter.
        items.add(new ParcelableArrayMap(2, mapHeader));

        menuText = SYSTEM_Global.readPref("menu_list");

        JSONArray array;
        try {
            array = new JSONArray(menuText);
        } catch (Exception e) {
            return false;
        }

        for (int j = 0; j < array.length(); j++) {
            JSONObject item;
            ArrayMap<String, String> mapMenu;
            int h;

            try {
                item = array.getJSONObject(j);

                // Entries without access are skipped together with all their children.
                if (!item.getBoolean("access")) {
                    continue;
                }

                mapMenu = parseMenuItemWithChild(item);

                // Entries without children become plain code 0 rows.
                if (item.isNull("child")) {
                    items.add(new ParcelableArrayMap(0, mapMenu));
                    continue;
                }

                // A key found in the toggle history (index 0 or more) means the entry was left
                // expanded. A non-numeric id throws here and aborts the whole load.
                h = SYSTEM_Global.getMenuToggleHistory().indexOfKey(Integer.valueOf(mapMenu.get("id")));
            } catch (Exception e) {
                return false;
            }

            //has sub menu
            try {
                // Expanded: the header is followed directly by its accessible children as code 1
                // rows, and its children field stays null, which MenuAdapter reads as expanded.
                // For example, an entry with three children, one of them without access, adds the
                // header and two child rows.
                if (h >= 0) { //expanded
                    items.add(new ParcelableArrayMap(0, mapMenu));

                    JSONArray arraySubMenu = item.getJSONArray("child");
                    JSONObject itemSubMenu;

                    if (arraySubMenu.length() > 0) {
                        for (int k = 0; k < arraySubMenu.length(); k++) {
                            itemSubMenu = arraySubMenu.getJSONObject(k);

                            if (itemSubMenu.getBoolean("access")) {
                                ArrayMap<String, String> mapSubMenu = parseMenuItem(itemSubMenu);
                                items.add(new ParcelableArrayMap(1, mapSubMenu));
                            }
                        }
                    }
                }
                else {
                    //has sub menu and not expanded
                    //to be expanded
                    ParcelableArrayMap map = new ParcelableArrayMap(0, mapMenu);
                    // Collapsed: accessible children are kept on the header instead of in the
                    // list. A non-null children list, even an empty one, is what MenuAdapter
                    // treats as collapsed.
                    map.children = new ArrayList<>();
                    JSONArray arraySubMenu = item.getJSONArray("child");
                    JSONObject itemSubMenu;

                    if (arraySubMenu.length() > 0) {
                        for (int k = 0; k < arraySubMenu.length(); k++) {
                            itemSubMenu = arraySubMenu.getJSONObject(k);

                            if (itemSubMenu.getBoolean("access")) {
                                map.children.add(new ParcelableArrayMap(1, parseMenuItem(itemSubMenu)));
                            }
                        }
                    }
                    // The header is added only after all its children have parsed, so an error
                    // drops the whole entry. In the expanded branch, by contrast, rows already
                    // added stay.
                    items.add(map);
                }
            } catch (Exception e) {
                // a sub menu that can't be read ends this menu entry
            }
        }

        //more header
        mapHeader = new ArrayMap<>();
        mapHeader.put("id"           , "more");
        mapHeader.put("icon"         , "");
        mapHeader.put("title"        , "" + getString(R.string.menu_more));
        mapHeader.put("url"          , "");
        mapHeader.put("access"       , "");
        mapHeader.put("is_show_child", "false");
        mapHeader.put("is_has_child" , "false");
        items.add(new ParcelableArrayMap(2, mapHeader));

        //logout menu
        mapHeader = new ArrayMap<>();
        mapHeader.put("id"           , "logout");
        mapHeader.put("icon"         , "");
        mapHeader.put("url"          , "");
        mapHeader.put("access"       , "");
        mapHeader.put("title"        , "" + getString(R.string.menu_logout));
        mapHeader.put("is_show_child", "false");
        mapHeader.put("is_has_child" , "false");
        // Logout and about are code 0 rows whose non-numeric ids send their clicks to
        // handleMenuAction. With is_has_child set to false, they get no toggle.
        items.add(new ParcelableArrayMap(0, mapHeader));

        //about menu
        mapHeader = new ArrayMap<>();
        mapHeader.put("id"           , "about");
        mapHeader.put("icon"         , "");
        mapHeader.put("url"          , "");
        mapHeader.put("access"       , "");
        mapHeader.put("title"        , "" + getString(R.string.menu_about));
        mapHeader.put("is_show_child", "false");
        mapHeader.put("is_has_child" , "false");
        items.add(new ParcelableArrayMap(0, mapHeader));

        //set adapter
        setupAdapter(items);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both views come from the activity layout, so the host activity must contain
        // main_content_area and drawer.
        contentArea = (FrameLayout) getActivity().findViewById(R.id.main_content_area);
        drawerLayout= (DrawerLayout) getActivity().findViewById(R.id.drawer);

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Each opening rebuilds the menu so that changes to expand state and to the stored
                // menu show up. The isAdded check guards getString, which needs an attached
                // fragment.
                if (isAdded() && getActivity() != null) {
                    loadMenu();
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            DrawerHostListener listener = (DrawerHostListener) context;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.page_drawer_recyclerview, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rcyDefault);
        // An empty adapter is attached at once, so the list has an adapter before the first
        // loadMenu in onResume fills it.
        setupAdapter(new ArrayList<ParcelableArrayMap>());
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The login flag is taken from the stored login user. The menu is rebuilt on every resume,
        // after the header.
        updateDrawerHeader(!SYSTEM_Global.getLoginUser().equals(""));
        loadMenu();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public interface DrawerHostListener {
    }
}
