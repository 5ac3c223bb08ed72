package com.draralia.drwidget_gabinet;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import com.draralia.backend.Backend;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.db.InternalDBHelper;
import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import sun.misc.Unsafe;

/**
 * The host's part for tests (and the launcher): what Android and the clinic's server give the app
 * on a device. start() runs the backend stand-in and points the app at it; launch() starts the
 * app from Splash; waitForTasks() lets background work and the main looper settle.
 */
public final class AppHost {

    private static Backend backend;

    private AppHost() {
    }

    /**
     * A fresh backend stand-in (the previous one stops), clinic.host pointing at it, and the
     * app's database helper forgotten, so each test starts like a new install. Call it before
     * launch(), e.g. in @Before.
     */
    public static Backend start() throws Exception {
        acceptPatch();
        AndroidHttp.install();
        countTasks();
        if (backend != null) {
            backend.stop();
        }
        backend = Backend.start(0);
        System.setProperty("clinic.host", backend.host());
        // the app's database singleton would outlive the test's app data directory
        Field instance = InternalDBHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((InternalDBHelper) instance.get(null)).close();
            instance.set(null, null);
        }
        return backend;
    }

    /**
     * Starts the app as the launcher does: Splash, then the MainActivity it starts once its time
     * is up. The activity has run its start (the login screen or the auto-login).
     */
    public static ActivityController<MainActivity> launch() {
        // Android starts the manifest's content providers with the process; Robolectric on demand
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.draralia.drwidget_gabinet.firebaseinitprovider");
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        splash.pause().stop().destroy();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        waitForTasks();
        return main;
    }

    /**
     * Types login and password into the login screen, taps its login button and waits.
     */
    public static void logIn(FragmentActivity activity, String login, String password) {
        ((TextView) activity.findViewById(R.id.loginField)).setText(login);
        ((TextView) activity.findViewById(R.id.passwordField)).setText(password);
        activity.findViewById(R.id.loginButtonM).performClick();
        waitForTasks();
    }

    /**
     * Waits until no BaseTask or BaseFragment worker thread is working and the main looper has
     * run everything due, repeatedly, since results posted to the main thread may start new work.
     */
    public static void waitForTasks() {
        long end = System.currentTimeMillis() + 30000;
        int quiet = 0;
        while (quiet < 3) {
            shadowOf(Looper.getMainLooper()).idle();
            if (workersBusy()) {
                quiet = 0;
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("background tasks still running after 30 s");
                }
            } else {
                quiet++;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The id of the nav graph destination on screen (R.id.loginFragment, R.id.visitTilesFragment...).
     */
    public static int currentDestination(FragmentActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        NavDestination destination = host.getNavController().getCurrentDestination();
        return destination == null ? View.NO_ID : destination.getId();
    }

    /**
     * The resource name of currentDestination, e.g. "loginFragment".
     */
    public static String currentScreen(FragmentActivity activity) {
        int id = currentDestination(activity);
        return id == View.NO_ID ? "none" : activity.getResources().getResourceEntryName(id);
    }

    /** A task handed to the app's task pools (BaseTask, BaseFragment) that has not ended. */
    private static boolean workersBusy() {
        return PENDING.get() > 0;
    }

    private static final AtomicInteger PENDING = new AtomicInteger();

    /** The app's task pools, each wrapped once so that PENDING counts their tasks from hand-over to end. */
    private static void countTasks() throws Exception {
        for (Class<?> owner : new Class<?>[]{BaseTask.class, BaseFragment.class}) {
            Class.forName(owner.getName(), true, owner.getClassLoader()); // its pool is made first
            Field pool = owner.getDeclaredField("EXECUTOR");
            Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Unsafe unsafe = (Unsafe) theUnsafe.get(null);
            Object base = unsafe.staticFieldBase(pool);
            long offset = unsafe.staticFieldOffset(pool);
            ExecutorService executor = (ExecutorService) unsafe.getObject(base, offset);
            if (!(executor instanceof Counting)) {
                unsafe.putObjectVolatile(base, offset, new Counting(executor));
            }
        }
    }

    private static final class Counting extends AbstractExecutorService {
        private final ExecutorService pool;

        Counting(ExecutorService pool) {
            this.pool = pool;
        }

        @Override
        public void execute(Runnable task) {
            PENDING.incrementAndGet();
            pool.execute(() -> {
                try {
                    task.run();
                } finally {
                    PENDING.decrementAndGet();
                }
            });
        }

        @Override
        public void shutdown() {
            pool.shutdown();
        }

        @Override
        public List<Runnable> shutdownNow() {
            return pool.shutdownNow();
        }

        @Override
        public boolean isShutdown() {
            return pool.isShutdown();
        }

        @Override
        public boolean isTerminated() {
            return pool.isTerminated();
        }

        @Override
        public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
            return pool.awaitTermination(timeout, unit);
        }
    }

    /**
     * Android's HttpURLConnection accepts PATCH, which several tasks use; the JDK's refuses any
     * method outside its static list, so PATCH is added to it.
     */
    private static synchronized void acceptPatch() throws Exception {
        Class.forName(HttpURLConnection.class.getName(), true, null);
        Field methods = HttpURLConnection.class.getDeclaredField("methods");
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Unsafe unsafe = (Unsafe) theUnsafe.get(null);
        Object base = unsafe.staticFieldBase(methods);
        long offset = unsafe.staticFieldOffset(methods);
        String[] known = (String[]) unsafe.getObject(base, offset);
        if (!Arrays.asList(known).contains("PATCH")) {
            String[] more = Arrays.copyOf(known, known.length + 1);
            more[known.length] = "PATCH";
            unsafe.putObjectVolatile(base, offset, more);
        }
    }
}
