package com.velvozo.oto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daldevel.R;
import com.google.gson.JsonObject;
import com.velvozo.oto.ui.MainPageActivity;
import com.velvozo.oto.utils.Common;
import com.velvozo.oto.utils.PSConfig;
import com.velvozo.oto.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.StandInServer;

/**
 * Runs the app in Robolectric against the stand-in server, which the xUtils stand-in's setting points at, and does
 * what a user does on the screens: type, tap, and follow the screen a tap opened.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StandInServer server;
    /**
     * Every screen a test builds is kept here so closeScreens can tear it down; it is static, so
     * it is cleared after each test.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    /**
     * A fresh start of the process against a fresh server (its seed dates count from now): no adverts or channels
     * cached from an earlier launch, the built-in service phone and email. The advert count stays as it was.
     */
    @Before
    public void freshProcess() {
        server = StandInServer.start();
        // Each test has a new server, so the property is set again before any screen sends a
        // request.
        System.setProperty("xutils.base.url", server.baseUrl());
        // Static fields outlive a test in the same JVM, so they are reset here to look like a new
        // process.
        Utils.mAdavertiseData = null;
        Utils.mChannelData = null;
        Common.phone = "400-000-0000";
        Common.email = "service@massage-app.example";
    }

    /** Requests in flight answer, then the user leaves every screen still open (the home page's advert timer stops with it). */
    @After
    public void closeScreens() throws Exception {
        // settle sits in try so that screens are still destroyed and the server stopped when it
        // fails.
        try {
            settle();
        } finally {
            for (ActivityController<?> screen : screens) {
                try {
                    screen.pause().stop().destroy();
                } catch (RuntimeException alreadyClosed) {
                    // closed by the test itself
                }
            }
            screens.clear();
            server.stop();
        }
    }

    /** Replies come back on the main looper: run it until the condition holds, or fail after 10 s. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Request threads run in real time, so the deadline uses the wall clock, not the looper's.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The condition is checked before the deadline, so one that holds on the last pass
            // still passes.
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not reached in 10 s");
            }
            Thread.sleep(10);
        }
    }

    /**
     * Lets the requests in flight answer: runs the main looper until no xUtils request thread is left and nothing is
     * due on it, or fails after 10 s.
     */
    public static void settle() throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The request threads are checked first: once none is left, nothing more can be
            // posted, so isIdle gives a final answer. In the other order a thread could post its
            // reply and end between the two checks.
            if (!requestRunning() && shadowOf(Looper.getMainLooper()).isIdle()) {
                break;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("requests still running after 10 s");
            }
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The xUtils stand-in runs each request on a thread of its own named xutils-http. */
    private static boolean requestRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("xutils-http".equals(t.getName()) && t.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /** Signs in as a user would (SMS code from the gateway's log, then the session), storing the token as LoginActivity does. */
    public static String signIn(String phone) throws Exception {
        post("/api/v1/szm/biz/sms", null, "{\"phone\":\"" + phone + "\"}");
        String reply = post("/api/v1/szm/session", null, "{\"phone\":\"" + phone + "\",\"passcode\":\""
                + server.lastSmsCode(phone) + "\",\"referCode\":\"\",\"cityId\":\"1\"}");
        // Takes the last "token" string in the reply, up to its closing quote.
        String token = reply.replaceAll(".*\"token\"\\s*:\\s*\"([^\"]+)\".*", "$1");
        Context context = RuntimeEnvironment.getApplication();
        PSConfig.getInstance(context).setToken(token);
        PSConfig.getInstance(context).setLogin(true);
        return token;
    }

    /** Posts json straight to the server, with an x-token unless null; the server must answer 200. */
    static String post(String path, String token, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            c.setRequestProperty("x-token", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws on getInputStream for an error status, so the status is
        // asserted first to fail with the code.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The server's stored rows of a kind (adverts, customers, ratings...), to give it the data that a case needs. */
    @SuppressWarnings("unchecked")
    static List<JsonObject> stored(String kind) throws Exception {
        Field store = StandInServer.class.getDeclaredField("store");
        store.setAccessible(true);
        Object rows = store.get(server);
        Field list = rows.getClass().getDeclaredField(kind);
        list.setAccessible(true);
        // Field.get gives the server's own list object, so rows added to it are what the server
        // then serves.
        return (List<JsonObject>) list.get(rows);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The texts a user sees on the screen. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        // A hidden view hides its whole subtree. Empty texts are left out, and depth-first order
        // keeps the texts in layout order.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(visibleTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    // ---- what a user does ----

    static <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume and makes it visible.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen;
    }

    /** A screen only created: what it posts to the main thread, replies included, has not run yet. */
    static <T extends Activity> ActivityController<T> created(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).create();
        screens.add(screen);
        return screen;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return controller(type, intent).get();
    }

    /** The intent of the screen that the last tap on from started, which must be a type. */
    static Intent started(Activity from, Class<?> type) {
        // getNextStartedActivity removes the intent it returns, so a second call gives the next
        // start, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Builds the screen that the last tap on from started. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return start(type, started(from, type));
    }

    /** The home tab, after its channels have loaded. */
    static MainPageActivity home() throws Exception {
        MainPageActivity main = start(MainPageActivity.class, new Intent().putExtra("fragment", 1));
        settle();
        return main;
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Takes the network away (false) or gives it back. */
    static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null active network info means no connection at all.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The device's last known GPS fix, which the location stand-in reports with the nearest place's address. */
    static void deviceAt(double lon, double lat) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(lon);
        fix.setLatitude(lat);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Logs in on the login screen as a user does: phone, code from the SMS, login. */
    static void logIn(final Activity login, String phone) throws Exception {
        type(login, R.id.login_username, phone);
        tap(login, R.id.btn_code);
        final String p = phone;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The code tap sends its request on a background thread, so the code shows up at
                // the server only later.
                return server.lastSmsCode(p) != null;
            }
        });
        type(login, R.id.login_password, server.lastSmsCode(phone));
        tap(login, R.id.btn_login);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
    }

    // ---- lists (position 0 is the pull header, the last one the load-more footer) ----

    /** Waits for a list to show, then gives its data rows. */
    static List<Object> rows(Activity screen, int listId) throws Exception {
        final ListView list = (ListView) screen.findViewById(listId);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE && list.getAdapter() != null;
            }
        });
        List<Object> rows = new ArrayList<Object>();
        ListAdapter adapter = list.getAdapter();
        // Skips the header at 0 and the footer at the end; a list of 2 gives no rows.
        for (int i = 1; i < adapter.getCount() - 1; i++) {
            rows.add(adapter.getItem(i));
        }
        return rows;
    }

    /** Which items rowOf looks for. */
    interface Match {
        boolean is(Object item);
    }

    /** The position of the first row whose item matches, or -1. */
    static int rowOf(Activity screen, int listId, Match match) {
        ListAdapter adapter = ((ListView) screen.findViewById(listId)).getAdapter();
        // Header and footer positions are offered too, so a Match has to reject their items.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (match.is(adapter.getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the row at a position, as the user does; gives the row's view. */
    static View tapRow(Activity screen, int listId, int position) {
        ListView list = (ListView) screen.findViewById(listId);
        // The row's view is built fresh rather than taken from the screen; the position also
        // stands as the row id.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        return row;
    }
}
