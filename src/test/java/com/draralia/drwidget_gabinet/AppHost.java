package com.draralia.drwidget_gabinet;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import com.draralia.backend.Backend;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.db.InternalDBHelper;
import com.google.firebase.provider.FirebaseInitProvider;
import com.weldanor.libasynctask.BaseTask;
import com.weldanor.utils.user_interface.fragments.BaseFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.sentry.Sentry;
import io.sentry.SentryEvent;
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
        countTasks(BaseTask.class);
        countTasks(BaseFragment.class);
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
            if (PENDING.get() > 0 || workersBusy()) {
                quiet = 0;
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("background tasks still running after 30 s");
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            } else {
                quiet++;
            }
        }
    }

    /**
     * The error reports the app sends to Sentry from now on, kept in the list the call returns
     * instead of going out.
     */
    public static List<SentryEvent> errorReports() {
        List<SentryEvent> reports = new CopyOnWriteArrayList<>();
        Sentry.init(options -> {
            options.setDsn("https://key@localhost/1");
            options.setBeforeSend((event, hint) -> {
                reports.add(event);
                return null;
            });
        }, true); // one hub for every thread: pool threads of an earlier test keep no old one
        return reports;
    }

    /**
     * A copy of value as a screen gets it in its arguments: put in a Bundle, written to a Parcel
     * and read back.
     */
    public static <T extends Parcelable> T throughBundle(T value) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("value", value);
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle received = parcel.readBundle(value.getClass().getClassLoader());
        parcel.recycle();
        return received.getParcelable("value");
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

    /** A worker of the app's task pools that is not waiting for work. */
    private static boolean workersBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            String name = thread.getKey().getName();
            if ((name.equals("BaseTask") || name.equals("BaseFragment"))
                    && Arrays.stream(thread.getValue()).noneMatch(frame -> frame.getMethodName().equals("getTask"))) {
                return true;
            }
        }
        return false;
    }

    /** Tasks handed to the app's task pools and not yet ended. */
    private static final AtomicInteger PENDING = new AtomicInteger();

    /**
     * The app's task pool of owner (its static EXECUTOR) counted in PENDING from hand-over to end:
     * a worker just handed a task looks idle for a moment, a count does not.
     */
    private static synchronized void countTasks(Class<?> owner) throws Exception {
        Class.forName(owner.getName(), true, owner.getClassLoader());
        Field executor = owner.getDeclaredField("EXECUTOR");
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Unsafe unsafe = (Unsafe) theUnsafe.get(null);
        Object base = unsafe.staticFieldBase(executor);
        long offset = unsafe.staticFieldOffset(executor);
        if (unsafe.getObject(base, offset) instanceof Counted) {
            return;
        }
        String name = owner.getSimpleName();
        unsafe.putObjectVolatile(base, offset, new Counted(runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        }));
    }

    /** The pools' own kind (unbounded, threads kept 60 s), counting in PENDING. */
    private static final class Counted extends ThreadPoolExecutor {
        Counted(ThreadFactory threads) {
            super(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<>(), threads);
        }

        @Override
        public void execute(Runnable command) {
            PENDING.incrementAndGet();
            try {
                super.execute(command);
            } catch (RuntimeException e) {
                PENDING.decrementAndGet();
                throw e;
            }
        }

        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            PENDING.decrementAndGet();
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
