package com.hd.deebplayer.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hd.deebplayer.standin.MediaStoreStandIn;
import com.hd.deebplayer.standin.YouTubeStandInServer;
import com.hd.deebplayer.utils.ServiceUrls;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part that a device would do: the media store, the YouTube server, service lifecycles
 * (Robolectric only records startService and stopService), the media decoders, and the screen.
 */
public final class Host {
    /**
     * Running services keyed by class name, in start order. A name stays here from its first start
     * until a stop intent, stopSelf or setUp removes it, and it maps to one controller, so
     * repeated starts reach the same service instance.
     */
    private static final Map<String, ServiceController<? extends Service>> SERVICES = new LinkedHashMap<>();
    /**
     * Start id handed to onStartCommand. It only grows (1, 2, 3...) and is not reset by setUp, so
     * every start in the test run gets a distinct id.
     */
    private static int startId;
    private static YouTubeStandInServer server;

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Registers the media store stand-in filled from mediaFolder (none: an empty store), grants
     * storage, and lets the media players play any file for a minute.
     */
    public static void setUp(File mediaFolder) {
        // Destroying before clearing gives each leftover service its onDestroy, so one test's
        // services do not keep running into the next.
        for (ServiceController<? extends Service> leftOver : SERVICES.values()) {
            leftOver.destroy();
        }
        SERVICES.clear();
        // Screens that earlier tests left open would stay subscribed to the app's EventBus.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // A device signs every package; the YouTube requests send the signature's hash.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .signatures = new Signature[]{new Signature(new byte[]{1})};
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStoreStandIn.AUTHORITY);
        if (mediaFolder != null) {
            MediaStoreStandIn.scanFolder(app().getContentResolver(), mediaFolder);
        }
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every data source gets a 60 000 ms duration and a 0 ms preparation delay, so preparing
        // any file succeeds at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    /** Starts the YouTube stand-in on the given catalogue (none: an empty one) and points the app at it. */
    public static YouTubeStandInServer youtube(File catalogue) throws IOException {
        // Stopping first keeps at most one server alive when a test calls youtube twice.
        stopYoutube();
        // With no catalogue, the server starts on an empty JSON array.
        server = catalogue == null ? YouTubeStandInServer.start("[]") : YouTubeStandInServer.start(catalogue);
        // The properties stay set after stopYoutube; only the next youtube call overwrites them.
        System.setProperty(ServiceUrls.PROPERTY_YOUTUBE_ROOT, server.rootUrl());
        System.setProperty(ServiceUrls.PROPERTY_SUGGEST_URL, server.suggestUrl());
        return server;
    }

    public static void stopYoutube() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the services the app started or stopped, until nothing is pending. */
    public static void runServices() {
        ShadowApplication shadowApp = shadowOf(app());
        // Whole passes repeat until one changes nothing, because creating, starting or destroying
        // a service can start or stop others. A stopSelf made during a pass is only seen by a
        // later scan.
        boolean changed = true;
        while (changed) {
            changed = false;
            Intent intent;
            // Within a pass, stop intents are handled before start intents, whatever order the app
            // sent them in.
            while ((intent = shadowApp.getNextStoppedService()) != null) {
                destroy(intent.getComponent().getClassName());
                changed = true;
            }
            while ((intent = shadowApp.getNextStartedService()) != null) {
                start(intent);
                changed = true;
            }
            // Removing through the iterator lets services that called stopSelf leave the map
            // during the scan without a ConcurrentModificationException.
            Iterator<Map.Entry<String, ServiceController<? extends Service>>> it = SERVICES.entrySet().iterator();
            while (it.hasNext()) {
                ServiceController<? extends Service> controller = it.next().getValue();
                if (shadowOf(controller.get()).isStoppedBySelf()) {
                    it.remove();
                    controller.destroy();
                    changed = true;
                }
            }
            // Republishing after the removals keeps the ActivityManager's list equal to SERVICES
            // at the end of every pass.
            publishRunning();
        }
    }

    @SuppressWarnings("unchecked")
    private static void start(Intent intent) {
        String name = intent.getComponent().getClassName();
        // A class already running only gets another onStartCommand, as on a device; a new one is
        // built and created first.
        ServiceController<? extends Service> controller = SERVICES.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                // An intent naming a class that cannot be loaded fails the test here.
                throw new IllegalStateException(e);
            }
            SERVICES.put(name, controller);
            // Published before onStartCommand runs, so the service already shows as running while
            // it handles its first command.
            publishRunning();
        }
        // withIntent sets the intent onStartCommand receives; flags are 0 and the id comes from
        // the shared counter.
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    private static void destroy(String name) {
        // A stop for a name that is not running finds no controller and does nothing.
        ServiceController<? extends Service> controller = SERVICES.remove(name);
        if (controller != null) {
            controller.destroy();
        }
    }

    /**
     * Rebuilds the whole list from SERVICES on each call, marking every entry as started under the
     * app's package; an empty map publishes an empty list.
     */
    private static void publishRunning() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : SERVICES.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app().getPackageName(), name);
            info.started = true;
            running.add(info);
        }
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = SERVICES.get(cls.getName());
        // The live instance, or null when that class is not running.
        return controller == null ? null : (T) controller.get();
    }

    /** Lets the main looper, the services and background work run until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // A wall-clock deadline, because background threads such as ScannerHook's run in real
        // time. At 20 ms of sleep per round, that allows roughly 750 rounds.
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            // Runs the main looper's due tasks, including posts from background threads, before
            // the services run and the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition that holds in the last round still
            // passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the next activity that the app started, as the system would, or null when none. */
    @SuppressWarnings("unchecked")
    public static Activity followNextActivity() {
        // Takes the intent off Robolectric's queue of started activities, so each call opens the
        // next one in order.
        Intent next = shadowOf(app()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // setup() takes the activity through create, start, post-create, resume and visible,
            // so its views exist and are laid out when it is returned.
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the shown TextViews below the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE (INVISIBLE or GONE) drops its whole subtree, children
        // included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out. A Button, being a TextView, is included.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first, with a parent before its children and children in index order, which
            // gives the layout order.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File png) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // At least 1 by 1, since createBitmap throws on a zero size, as for a window that was
        // never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Creates missing parent folders so that the stream can open the file.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
