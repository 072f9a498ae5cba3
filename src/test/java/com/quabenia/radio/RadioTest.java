package com.quabenia.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabenia.radio.activities.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.RadioServer;

/** Runs each test against the server stand-in, reached through the proxy settings it sets. */
@RunWith(RobolectricTestRunner.class)
public abstract class RadioTest {
    protected RadioServer server;

    @Before
    public void startServer() throws Exception {
        // the MediaPlayer shadow, the audio device's stand-in, answers a call in a wrong state as a device does
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
        server = new RadioServer(new File("stubs/server/data"));
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    protected static LoginActivity startLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    protected static HomeActivity home(Intent next) {
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    /** HomeActivity as the start-up leaves it: the languages, and the first one's stations. */
    protected static HomeActivity startHome() throws InterruptedException {
        grantStorage();
        return home(waitForStarted(startLogin()));
    }

    /** Runs the main looper while background work is under way, until done or 10 seconds have passed. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    protected static Intent waitForStarted(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The texts of the views with this id under the given view, in order. */
    protected static List<String> texts(View view, int id) {
        List<String> list = new ArrayList<>();
        if (view.getId() == id) list.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) list.addAll(texts(((ViewGroup) view).getChildAt(i), id));
        }
        return list;
    }
}
