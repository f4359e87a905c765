package com.jalbevo.uspdhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.fragments.BaseFragment;
import com.jalbevo.uspdhub.fragments.FavoritesFragment;
import com.jalbevo.uspdhub.fragments.HomeFragment;
import com.jalbevo.uspdhub.jazzyviewpager.JazzyViewPager;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.network.NetworkCallback;
import com.jalbevo.uspdhub.network.SoapServiceManager;
import com.jalbevo.uspdhub.schedule.SchedulingService;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Installation;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Preferences.PrefType;
import com.jalbevo.uspdhub.utils.Utils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Home, favourites, search and sub-apps tests: the app's first run up to Home, profiles stored as an
 * add stores them, and what Home shows (title, tiles, drawer rows, dialogs).
 */
public abstract class HomeTestSupport extends AppTestSupport {

    /** The splash screen of the first run. */
    protected SlapshScreenActivity splash;

    /** Each test is a new install: the fragments keep the agency last shown in a static field. */
    @Before
    public void newInstall() throws Exception {
        BaseFragment.mCompany = null;
    }

    /** The first start as a user makes it: the splash downloads the agency, Skip on the intro opens Home. */
    protected HomeActivity firstRun() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        launcher.setClassName(app, app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        splash = start(launcher);
        Activity intro = start(awaitStarted(20));
        viewWithText(intro.getWindow().getDecorView(), "Skip").performClick();
        return home(awaitStarted(5));
    }

    /** Starts Home (as the intro, splash and notifications do) and waits for its tiles or its message. */
    protected HomeActivity home(Intent intent) throws Exception {
        HomeActivity home = start(intent);
        runUntil(() -> homeFragment(home) != null && (!tiles(home).isEmpty()
                || home.findViewById(R.id.tv_tools_errorText).isShown()), 10);
        return home;
    }

    protected HomeActivity home() throws Exception {
        return home(new Intent(app, HomeActivity.class));
    }

    /**
     * Stores a profile as an add from a link does: its details from the service
     * (GetFavoritesProfileDetails) into the database, and this device registered for it
     * (InsertAppDeviceDetails).
     */
    protected Company storeProfile(String pid) throws Exception {
        Company[] company = new Company[1];
        SoapServiceManager.getInstance(app).getFavoritiesProfileDetails(pid, Preferences.getString(PrefType.DEVICE_DENSITY, app),
                app.getString(R.string.device_type), Preferences.getDeviceID(app), Installation.id(app),
                app.getString(R.string.app_id), new Callback() {
                    @Override
                    public void onSuccess(Object object) {
                        company[0] = Company.collectionXMLByCompany(object, app);
                    }
                });
        assertTrue(runUntil(() -> company[0] != null, 10));
        DatabaseQueryManager.getInstance(app).insertBusiness(company[0]);
        boolean[] registered = new boolean[1];
        SoapServiceManager.getInstance(app).insertBusinessDetails(pid, Preferences.getString(PrefType.DEVICE_ID, app),
                app.getString(R.string.device_type), company[0].getPName(), app.getString(R.string.app_id),
                Installation.id(app), Utils.getAppVersion(app), new Callback() {
                    @Override
                    public void onSuccess(Object object) {
                        registered[0] = true;
                    }
                });
        assertTrue(runUntil(() -> registered[0], 10));
        return company[0];
    }

    /** Changes the shipped records of one kind: each `from` in them becomes `to`. */
    protected void edit(String kind, String from, String to) throws Exception {
        String all = records(kind);
        assertTrue(kind + " has no " + from, all.contains(from));
        records(kind, body(all).replace(from, to));
    }

    /** The elements of stored records, without their root. */
    protected static String body(String records) {
        String all = records.replaceAll("(?s)<\\?xml.*?\\?>|<!--.*?-->", "").trim();
        return all.substring(all.indexOf('>') + 1, all.lastIndexOf("</"));
    }

    /** Runs the data sync the app asked for last with this extra, as the system would start the service. */
    protected void runSync(String extra) {
        Intent sync = null;
        for (Intent started : shadowOf(app).getAllStartedServices())
            if (started.getBooleanExtra(extra, false))
                sync = started;
        assertNotNull("no sync with " + extra + " was started", sync);
        assertEquals(SchedulingService.class.getName(), sync.getComponent().getClassName());
        shadowOf(app).clearStartedServices();
        Robolectric.buildService(SchedulingService.class, sync).create().startCommand(0, 1);
    }

    /** Shows profile names in lists (the shipped profiles show their long logo instead). */
    protected void namesInsteadOfLogos() throws Exception {
        edit("profiles", "IsShortLogo=\"False\"", "IsShortLogo=\"True\"");
    }

    /** True when this device is registered on the service for the profile (InsertAppDeviceDetails, not deleted). */
    protected boolean registered(String pid) throws Exception {
        return records("devices").contains("ProfileID=\"" + pid + "\"");
    }

    protected static String title(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.textViewTitle)).getText().toString();
    }

    protected static HomeFragment homeFragment(HomeActivity home) {
        Fragment content = home.getSupportFragmentManager().findFragmentById(R.id.container_business);
        return content instanceof HomeFragment && content.getView() != null ? (HomeFragment) content : null;
    }

    /** The company Home shows. */
    protected static Company shown(HomeActivity home) {
        return homeFragment(home).getArguments().getParcelable(BundleUtils.KEY_COMPANY);
    }

    protected static FavoritesFragment drawer(HomeActivity home) {
        return (FavoritesFragment) home.getSupportFragmentManager().findFragmentById(R.id.nav_view_left);
    }

    /** The screen a tile opened in Home's details pane, or null. */
    protected static Fragment toolScreen(HomeActivity home) {
        return homeFragment(home).getChildFragmentManager().findFragmentById(R.id.details_container);
    }

    /** The tiles of Home's tool slider in slider order, each name with its badge ("" when none). */
    protected static Map<String, String> tiles(HomeActivity home) {
        Map<String, String> tiles = new LinkedHashMap<String, String>();
        JazzyViewPager pager = home.findViewById(R.id.jazzy_pager);
        if (pager == null || pager.getAdapter() == null || !pager.isShown())
            return tiles;
        int current = pager.getCurrentItem();
        for (int position = 0; ; position++) {
            View tile = tile(pager, position);
            if (tile == null)
                break;
            TextView badge = tile.findViewById(R.id.textView_count);
            tiles.put(((TextView) tile.findViewById(R.id.tv_hlistitem)).getText().toString(),
                    badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "");
        }
        pager.setCurrentItem(current, false);
        return tiles;
    }

    /** Taps the tile with this name, as a user does after paging to it. */
    protected static void tapTile(HomeActivity home, String name) {
        JazzyViewPager pager = home.findViewById(R.id.jazzy_pager);
        for (int position = 0; ; position++) {
            View tile = tile(pager, position);
            assertNotNull("no tile " + name, tile);
            if (((TextView) tile.findViewById(R.id.tv_hlistitem)).getText().toString().equals(name)) {
                tile.findViewById(position).performClick();
                idle();
                return;
            }
        }
    }

    /** The tile at this slider position (its page made current), or null past the last. */
    private static View tile(JazzyViewPager pager, int position) {
        if (position / 4 >= pager.getAdapter().getCount())
            return null;
        pager.setCurrentItem(position / 4, false);
        idle();
        ImageView icon = icon(pager, position);
        return icon == null ? null : (View) icon.getParent().getParent();
    }

    private static ImageView icon(View view, int position) {
        if (view instanceof ImageView && view.getId() == position
                && String.valueOf(position).contentEquals(view.getContentDescription()))
            return (ImageView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = icon(((ViewGroup) view).getChildAt(i), position);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Opens the favourites drawer with the toolbar's Favorites button. The drawer slides in as frames are drawn,
     * which Robolectric does not do, so each step draws the drawer's next frame of the slide (computeScroll).
     */
    protected static void openDrawer(HomeActivity home) throws InterruptedException {
        home.findViewById(R.id.imageButtonFav).performClick();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        assertTrue(runUntil(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.START) && drawer(home).getListView().isShown();
        }, 5));
    }

    /** Taps a view of Home as a user does. */
    protected static void tap(HomeActivity home, int id) {
        View view = home.findViewById(id);
        assertTrue(view.isShown());
        view.performClick();
        idle();
    }

    /** Taps the row of a list that shows this text. */
    protected static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (viewWithText(row, text) != null) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** The dialog shown last, if it is still showing. */
    protected static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    protected static String dialogMessage() {
        AlertDialog dialog = dialog();
        assertNotNull("no dialog", dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps a button of the dialog shown last. */
    protected static void press(int which) {
        AlertDialog dialog = dialog();
        assertNotNull("no dialog", dialog);
        dialog.getButton(which).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A service callback that needs only the answer. */
    private abstract static class Callback implements NetworkCallback<Object> {
        @Override
        public void onFailure(String errorMessge) {
            throw new AssertionError(errorMessge);
        }

        @Override
        public void onRunable(Runnable runnable) {
        }
    }
}
