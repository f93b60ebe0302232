/*
 * Test helper: each test gets a fresh copy of the backend replacement's data, the server on a free
 * port with the JVM proxy pointed at it, as the start does, and fresh Volley and Picasso singletons.
 * It does the phone's part: builds the next started activity or service from its recorded intent
 * and idles the main looper while the network and the services answer.
 */
package com.ixrelin.motherchildguide;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ixrelin.motherchildguide.Activities.MainActivity;
import com.ixrelin.motherchildguide.Utilities.VolleySingleton;
import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected File data;
    protected HttpServer server;

    @Before
    public void startServer() throws Exception {
        data = tmp.newFolder("data");
        Path from = Paths.get("stubs/server/data");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                if (Files.isRegularFile(p)) {
                    Path to = data.toPath().resolve(from.relativize(p).toString());
                    Files.createDirectories(to.getParent());
                    Files.copy(p, to);
                }
            }
        }
        server = BackendServer.start(data, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        for (Class<?> singleton : new Class<?>[]{VolleySingleton.class, Picasso.class}) {
            java.lang.reflect.Field f = singleton.getDeclaredField(singleton == Picasso.class ? "singleton" : "sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Saves a language as the picker does. */
    protected static void chooseLanguage(String language) {
        prefs().edit().putString("language", language).commit();
        MyApplication.getInstance().setLocale(new Locale(language));
    }

    protected void writeData(String name, String text) throws Exception {
        Files.write(new File(data, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    protected String registered() throws Exception {
        File f = new File(data, "registered.txt");
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /** The view of the Home tab's page at that position: 0 magazines, 1 coupons. */
    protected static View page(MainActivity activity, int tab) {
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        return home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.homePager + ":" + tab).getView();
    }

    protected static Intent nextStartedActivity(Class<? extends Activity> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Builds the next activity the app started from its recorded intent, as the phone would. */
    protected static <T extends Activity> ActivityController<T> startNext(Class<T> type) {
        return Robolectric.buildActivity(type, nextStartedActivity(type)).setup();
    }

    /** Runs the next service of that type the app started from its recorded intent, as the phone would. */
    protected static <T extends Service> T runNextService(Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertTrue(intent != null);
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }
}
