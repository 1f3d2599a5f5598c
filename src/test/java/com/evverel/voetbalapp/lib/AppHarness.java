/*
 * Static test helpers around Robolectric. setUp gives each test a fresh app state, and launch,
 * follow and openMenuItem move between screens. settle drives started services, the main looper
 * and the loaders' thread pool until they have been quiet for a while. Every helper that makes the
 * app act ends in settle, so tests can assert right afterwards. Several helpers reach private
 * fields of app and library classes by reflection, so renaming those fields makes them throw.
 */
package com.evverel.voetbalapp.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.evverel.voetbalapp.lib.activity.MatchesActivity;
import com.evverel.voetbalapp.lib.activity.SplashActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import footballdata.FootballDataServer;

/**
 * Test helper that plays the parts of the Android system Robolectric leaves out: it serves the
 * football web service through the stand-in, runs the services the app starts, lets loaders and
 * the main looper finish, and follows the activities the app starts.
 */
public class AppHarness {

    /**
     * Static, so one FootballDataServer serves every test that runs in this class loader; only
     * setUp assigns it.
     */
    public static FootballDataServer server;

    /** Called before each test: a fresh process, with the stand-in serving. */
    public static void setUp() throws Exception {
        // Started only once and reused afterwards, which is why its overrides are cleared on every
        // call below.
        if (server == null) {
            server = FootballDataServer.start();
        }
        // Each Robolectric sandbox (e.g. native graphics) has its own server; point the proxy at this one.
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The proxy settings are JVM-wide system properties, so every java.net HTTP connection
        // without its own proxy goes through this server's port.
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // Keeps answers that an earlier test set from leaking into this one.
        server.clearOverrides();
        resetSingletons();
    }

    /**
     * The app keeps singletons in static fields; a real process starts without them, so each
     * test starts without them too.
     */
    private static void resetSingletons() throws Exception {
        // Each pair is a class name and the name of its static instance field.
        String[][] fields = {
                {"com.evverel.voetbalapp.lib.database.DatabaseHelper", "mInstance"},
                {"com.evverel.voetbalapp.lib.database.DatabaseAdapter", "mInstance"},
                {"com.evverel.voetbalapp.lib.notification.FavoriteTeams", "sInstance"},
                {"com.evverel.voetbalapp.lib.notification.NotificationHelper", "sInstance"},
                {"com.evverel.voetbalapp.lib.iab.IabStatusHelper", "sInstance"},
                {"com.evverel.voetbalapp.lib.gcm.GcmHelper", "sInstance"},
        };
        for (String[] f : fields) {
            try {
                Field field = Class.forName(f[0]).getDeclaredField(f[1]);
                field.setAccessible(true);
                // Passing null as the target sets the static field. A class missing from the
                // classpath still throws ClassNotFoundException; only a missing field is skipped.
                field.set(null, null);
            } catch (NoSuchFieldException e) {
                // not every class keeps the same name for its instance
            }
        }
        // This counter is static too. It is set to 0 so a count left by an earlier test does not
        // start this one.
        Field count = Class.forName("com.evverel.voetbalapp.lib.activity.BaseActivity").getDeclaredField("mRunningServicesCount");
        count.setAccessible(true);
        count.setInt(null, 0);
        // destroy drops the configuration tied to the previous test's application before init
        // binds the loader to this one.
        ImageLoader.getInstance().destroy();
        ImageLoader.getInstance().init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
    }

    /** The Watchlist singleton reads the database once; reload it from this test's database. */
    public static void reloadWatchlist() throws Exception {
        // Looked up by name and called by reflection because initializeList is not public.
        Object watchlist = Class.forName("com.evverel.voetbalapp.lib.notification.Watchlist").getMethod("getInstance").invoke(null);
        Method init = watchlist.getClass().getDeclaredMethod("initializeList");
        init.setAccessible(true);
        init.invoke(watchlist);
    }

    /**
     * Gives the app the config of another build: key and value as ApplicationConfig keeps them
     * ("is_league", "lineups_supported"), read by screens created afterwards.
     */
    @SuppressWarnings("unchecked")
    public static void setConfig(String key, String value) throws Exception {
        // Writes into the map held by the live config object, so the change is seen directly, but
        // screens already open are not rebuilt.
        Field values = ApplicationConfig.class.getDeclaredField("mConfigValues");
        values.setAccessible(true);
        ((java.util.Map<String, String>) values.get(BaseApplication.getConfig())).put(key, value);
    }

    public static ShadowApplication app() {
        return shadowOf((Application) RuntimeEnvironment.getApplication());
    }

    /**
     * Registers the billing stand-in as the store's billing service, so IabHelper can bind to it.
     * Without this call no store resolves. Returns the stand-in, whose answers only the test's
     * own calls change.
     */
    public static BillingServiceStandIn registerBillingService() {
        Application application = RuntimeEnvironment.getApplication();
        // Resolve info is registered for this exact action and package only; any other intent
        // still resolves to nothing.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = BillingServiceStandIn.class.getName();
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(bind, info);
        // Built through Robolectric, so onCreate runs before onBind hands out the binder.
        BillingServiceStandIn store = Robolectric.buildService(BillingServiceStandIn.class).create().get();
        // Robolectric answers bindService for this component with the binder returned here, so the
        // app's connection talks to this very BillingServiceStandIn instance.
        app().setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", BillingServiceStandIn.class.getName()), store.onBind(bind));
        return store;
    }

    /**
     * Runs services and main-looper tasks until nothing has happened for a while, giving
     * loaders on background threads time to deliver.
     */
    public static void settle() throws Exception {
        long quietSince = System.currentTimeMillis();
        // Example: if the only work is one service that runs at time 0, busy resets quietSince,
        // and the loop ends after about 300 ms of idle polling. Work that never stops is cut off
        // at the 10 second deadline.
        long deadline = quietSince + 10000;
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < 300) {
            // One service at a time, once loaders are done, as results come apart over a network
            boolean busy = loadersRunning() || runNextStartedService();
            // On the busy line above, runNextStartedService is evaluated only when loadersRunning
            // is false, but the main looper is run either way.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                // idle runs every task already due on the main looper, including results that
                // loader threads posted back.
                shadowOf(Looper.getMainLooper()).idle();
                busy = true;
            }
            if (busy) {
                quietSince = System.currentTimeMillis();
            }
            // Gives background threads time to post before the next check.
            Thread.sleep(10);
        }
    }

    /**
     * Delivers a push message as GCM does: a RECEIVE broadcast for this app's package, from a
     * sender holding the SEND permission, to receivers holding the app's C2D_MESSAGE permission;
     * then runs what it started.
     */
    public static void deliverPush(Bundle data) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted so the broadcast passes receivers that require the sender to hold SEND.
        app().grantPermissions("com.google.android.c2dm.permission.SEND");
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName()).putExtras(data);
        // The second argument is the receiver permission; only receivers holding it get the
        // broadcast.
        app.sendBroadcast(intent, app.getPackageName() + ".permission.C2D_MESSAGE");
        settle();
    }

    /**
     * Fires the alarms that are due laterMs from now (RTC alarms count by the wall clock), as the
     * system would, and runs what they started.
     */
    public static void fireDueAlarms(long laterMs) throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // An alarm fires when its trigger time is at most now plus laterMs. With laterMs
            // 60000, an alarm due in 30 s fires and one due in 2 minutes does not.
            if (alarm.getTriggerAtMs() <= System.currentTimeMillis() + laterMs) {
                alarms.fireAlarm(alarm);
            }
        }
        settle();
    }

    /** Runs the next started service that is an IntentService; false when none is left. */
    @SuppressWarnings("unchecked")
    private static boolean runNextStartedService() throws Exception {
        Intent intent;
        // Started intents that are not IntentServices are taken off the queue and dropped. The
        // loop goes on until it finds one to run or the queue is empty.
        while ((intent = app().getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue; // a binding to the store's billing service, answered by registerBillingService
            }
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(cls)) {
                // create, handleIntent and destroy run the service's whole life synchronously on
                // the test thread.
                Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create().handleIntent().destroy();
                return true;
            }
        }
        return false;
    }

    /** True while a loader's background task (support-v4 ModernAsyncTask's pool) is queued or running. */
    static boolean loadersRunning() throws Exception {
        // Read by reflection because the field is not public. If the support library renames it,
        // every settle call throws NoSuchFieldException.
        Field field = Class.forName("android.support.v4.content.ModernAsyncTask").getDeclaredField("THREAD_POOL_EXECUTOR");
        field.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(null);
        // Both counts matter: a task that has been submitted but not yet picked up sits in the
        // queue and is not yet active.
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) throws Exception {
        // setup runs create, start, postCreate, resume and visible, so the activity is on screen
        // before settle runs.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        settle();
        return controller.get();
    }

    /** Opens the app as the launcher does: the splash screen. */
    public static SplashActivity openSplash() throws Exception {
        // Same action and category as the launcher's intent.
        return launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Opens the app as the launcher does and follows it from the splash to the matches. */
    public static MatchesActivity openMatches() throws Exception {
        openSplash();
        // follow takes the activity that the splash started. The type assertion fails the test
        // when the splash went elsewhere or started nothing, since null is not an instance.
        Activity matches = follow();
        assertTrue(matches instanceof MatchesActivity);
        return (MatchesActivity) matches;
    }

    /** Opens the activity the app started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity follow() throws Exception {
        // Takes the next intent off Robolectric's queue of started activities, so each intent is
        // followed at most once; null when nothing was started.
        Intent intent = app().getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // Needs an explicit component; an implicit intent has none and throws NullPointerException
        // here.
        return launch((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Opens the side menu with its button, taps the item with the given title and opens the screen it starts. */
    public static Activity openMenuItem(Activity activity, int titleRes) throws Exception {
        activity.findViewById(R.id.menuButton).performClick();
        android.widget.ListView menu = (android.widget.ListView) activity.findViewById(R.id.side_navigation_listview);
        // Items are matched by their shown text against the string resource, so the order of the
        // menu does not matter.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Asks the adapter for a fresh view, so items scrolled out of sight are found too.
            View item = menu.getAdapter().getView(i, null, menu);
            if (((TextView) item.findViewById(R.id.side_navigation_item_text)).getText().toString().equals(activity.getString(titleRes))) {
                // performItemClick calls the list's item click listener as a real tap would.
                menu.performItemClick(item, i, menu.getAdapter().getItemId(i));
                settle();
                return follow();
            }
        }
        throw new AssertionError("no menu item " + activity.getString(titleRes));
    }

    /** Each row of a list as its adapter draws it: the row's texts joined by " | ", laid out or not. */
    public static List<String> listRows(android.widget.ListView list) {
        List<String> rows = new ArrayList<String>();
        // A list with no adapter gives an empty result rather than an exception.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<String>();
            // Each row is built with no recycled view, so it does not depend on what is on screen.
            // Example: a row showing "Ajax" and "3" becomes "Ajax | 3".
            collectTexts(list.getAdapter().getView(i, null, list), texts);
            rows.add(android.text.TextUtils.join(" | ", texts));
        }
        return rows;
    }

    /** The texts of the visible text views of a screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // An invisible or gone view ends the walk for its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are skipped, so joined rows get no empty parts between separators.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Prints the screen's texts and saves a PNG of it under target/screens (native graphics). */
    public static void showScreen(Activity activity, String name) throws Exception {
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        for (String text : visibleTexts(activity)) {
            System.out.println("  " + text);
        }
        View decor = activity.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1 by 1, because createBitmap rejects a zero width or
        // height, as a view has before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // Relative to the working directory of the test run; an existing directory is left as it
        // is.
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        try {
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // Closed in finally, so a failing compress does not leave the file open.
            out.close();
        }
    }
}
