package com.brisavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brisavo.server.ServerState;
import com.brisavo.server.StandInServer;
import com.cybelix.activitys.AlphaActivity;
import com.cybelix.services.ConnectionService;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixvolin.util.MD5;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Base of the app's job tests: the stand-in server runs in this JVM on the address the app reads
 * from its resources, and each test starts the app as its users do.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    private static StandInServer server;
    protected ServiceController<ConnectionService> service;

    /** The one stand-in server of this JVM, started on first use. */
    protected static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = new StandInServer(StandInServer.appPort(new File("src/main/res/values/strings.xml")));
            server.start();
        }
        return server;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, failing after the given seconds. */
    protected static <T> T waitFor(String what, int seconds, Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = condition.call();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
        return null;
    }

    /** Draws the activity's window into target/<name>.png. */
    protected static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The text of the TextView with the id. */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The activity the app started last (the host keeps them newest first), waited for. */
    protected static Intent nextStarted(int seconds) throws Exception {
        return waitFor("an activity to start", seconds, () -> shadowOf(app()).getNextStartedActivity());
    }

    /** The host's start: the launcher intent and the service AlphaActivity starts; the next screen. */
    protected Intent launch() throws Exception {
        server();
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        open(AlphaActivity.class, launcher);
        service = Robolectric.buildService(ConnectionService.class).create();
        return nextStarted(30);
    }

    /** Waits until the background tasks the app has started are done, running what they post. */
    protected static void settle() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitFor("the app's background tasks", 30, () -> done.getCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the app's queued background tasks finish while its service still runs, so that none is
     * left waiting for an answer on the closed connection when the next test's tasks queue up.
     */
    @After
    public void stopService() throws Exception {
        settle();
        if (service != null) {
            service.destroy();
        }
    }

    /** The main screen the app opens at its start for a saved account (see savedAccount). */
    protected SMMainActivity mainScreen(String name) throws Exception {
        savedAccount(name, "secret1");
        return open(SMMainActivity.class, launch());
    }

    /** The activity the app starts (newest first, see nextStarted), which must be of the type, created and shown. */
    protected static <T extends Activity> T next(Class<T> type) throws Exception {
        return open(type, nextStarted(30));
    }

    /** Creates and shows the activity the intent names, which must be of the type. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** An account on the stand-in with a head photo, as registration leaves it, saved in the app. */
    protected static ServerState.User savedAccount(String name, String plainPassword) throws Exception {
        StandInServer server = server();
        String password = new MD5().getMD5ofStrUpperCase(plainPassword);
        ServerState.User user;
        synchronized (server.state) {
            user = server.state.register(name, password);
            user.photo = user.bigPhoto = picture(0xFF3366CC);
            user.photoUrl = user.bigPhotoUrl = server.state.fileUrl(user.photo);
        }
        app().getSharedPreferences("com.brisavo.userInfo", 0).edit()
            .putString("account_name", name).putString("account_password", password).commit();
        return user;
    }

    /** A small JPEG of one colour, as a camera or gallery gives a picture. */
    protected static byte[] picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
