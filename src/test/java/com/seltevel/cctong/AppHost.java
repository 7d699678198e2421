package com.seltevel.cctong;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;

import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.plugins.RxJavaPlugins;
import rx.plugins.RxJavaSchedulersHook;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import com.seltevel.cctong.util.GlobalData;

import stubserver.StubServer;

/** What Android does for the app under Robolectric: the stand-in server, started activities and services, the main looper. */
public final class AppHost {
    private static StubServer server;
    private static Application lastApp;
    private static final List<ServiceController<? extends Service>> services = new ArrayList<>();

    private AppHost() {
    }

    /** the stand-in server on the ports that -Dcctong.server and Api.PORT name */
    public static synchronized StubServer server() throws Exception {
        newTest();
        if (server == null) {
            String hostPort = System.getProperty("cctong.server", "127.0.0.1:18080");
            server = StubServer.start(Integer.parseInt(hostPort.split(":")[1]), 8066);
            server.seed(22.5431, 114.0579);
        }
        return server;
    }

    /** a user logged in at the stand-in, stored as the app stores a login; returns the user id */
    public static int logIn(String phone) throws Exception {
        int id = server().accounts.loginUser(phone);
        GlobalData.getInstance().saveUserId(String.valueOf(id));
        GlobalData.getInstance().savePhone(phone);
        return id;
    }

    /** the main screen, as AdvertisingActivity starts it */
    public static MainActivity main() {
        return (MainActivity) start(new Intent(app(), MainActivity.class)).get();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Robolectric gives each test a new Application but keeps the app's statics: at the first call of a
     * test, the previous test's services are destroyed and the app's singletons dropped.
     */
    private static void newTest() {
        if (lastApp == app()) return;
        if (lastApp == null) plainRxSchedulers();
        lastApp = app();
        for (ServiceController<? extends Service> s : services) {
            try {
                s.destroy();
            } catch (RuntimeException ignored) {
            }
        }
        services.clear();
        // the user allowed what the app asks for
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
        reset(GlobalData.class, "mInstance");
        reset(EventBus.class, "defaultInstance");
    }

    /**
     * RxJava's own schedulers ask the system class loader for android.os.Build, which only the sandbox
     * can set up here: timers (CoreService's reconnect) get a plain scheduler instead.
     */
    private static void plainRxSchedulers() {
        final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "rx-host");
            t.setDaemon(true);
            return t;
        });
        final Scheduler scheduler = new Scheduler() {
            @Override
            public Worker createWorker() {
                return new Worker() {
                    final CompositeSubscription tasks = new CompositeSubscription();

                    @Override
                    public Subscription schedule(Action0 action) {
                        return schedule(action, 0, TimeUnit.MILLISECONDS);
                    }

                    @Override
                    public Subscription schedule(Action0 action, long delay, TimeUnit unit) {
                        Subscription task = Subscriptions.from(executor.schedule(action::call, delay, unit));
                        tasks.add(task);
                        return task;
                    }

                    @Override
                    public void unsubscribe() {
                        tasks.unsubscribe();
                    }

                    @Override
                    public boolean isUnsubscribed() {
                        return tasks.isUnsubscribed();
                    }
                };
            }
        };
        RxJavaPlugins.getInstance().registerSchedulersHook(new RxJavaSchedulersHook() {
            @Override
            public Scheduler getComputationScheduler() {
                return scheduler;
            }

            @Override
            public Scheduler getIOScheduler() {
                return scheduler;
            }

            @Override
            public Scheduler getNewThreadScheduler() {
                return scheduler;
            }
        });
    }

    private static void reset(Class<?> c, String field) {
        try {
            Field f = c.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** runs the main looper (and the services the app started) until the condition holds, or fails after 10 s */
    public static void await(String what, BooleanSupplier condition) {
        newTest();
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** lets the app's clock run on (postDelayed work) */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** the launcher activity of the manifest, as the home screen starts it */
    public static ActivityController<? extends Activity> launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /** creates and shows the activity an intent names */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> start(Intent intent) {
        newTest();
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** the next activity that the app started, created and shown; null when none */
    public static Activity nextStarted(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) intent = shadowOf(app()).getNextStartedActivity();
        return intent == null ? null : start(intent).get();
    }

    /** starts the services that the app asked for with startService, and ends those it stopped */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
            for (ServiceController<? extends Service> s : new ArrayList<>(services)) {
                if (s.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                    s.destroy();
                    services.remove(s);
                }
            }
        }
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                ComponentName name = intent.getComponent();
                Class<? extends Service> c = (Class<? extends Service>) Class.forName(name.getClassName());
                services.add(Robolectric.buildService(c, intent).create().startCommand(0, 1));
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** the texts a user sees in a view tree */
    public static String visibleTexts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }
}
