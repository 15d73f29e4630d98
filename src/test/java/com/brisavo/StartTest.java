package com.brisavo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.brisavo.server.StandInServer;
import com.cybelix.activitys.AlphaActivity;
import com.cybelix.activitys.login.LoginActivity;
import com.cybelix.services.ConnectionService;
import com.ixreria.sm.activitys.SMMainActivity;
import com.ixvolin.util.MD5;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * The start job: the launcher intent, the service's boot, then the login or the main screen, drawn
 * to target/start-login.png and target/start-main.png (the README's start command runs this).
 */
public class StartTest extends AppTest {
    private ServiceController<ConnectionService> service;

    private Intent launch() throws Exception {
        server();
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(AlphaActivity.class.getName(), launcher.getComponent().getClassName());
        Robolectric.buildActivity(AlphaActivity.class, launcher).setup();
        service = Robolectric.buildService(ConnectionService.class).create();
        return nextStarted(30);
    }

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void withNoSavedAccountTheLoginScreenOpens() throws Exception {
        Intent next = launch();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        screenshot(Robolectric.buildActivity(LoginActivity.class, next).setup().get(), "start-login");
    }

    @Test
    public void withASavedAccountTheMainScreenOpens() throws Exception {
        StandInServer server = server();
        String password = new MD5().getMD5ofStrUpperCase("secret1");
        synchronized (server.state) {
            server.state.register("starter1", password);
        }
        app().getSharedPreferences("com.brisavo.userInfo", 0).edit()
            .putString("account_name", "starter1").putString("account_password", password).commit();
        Intent next = launch();
        assertEquals(SMMainActivity.class.getName(), next.getComponent().getClassName());
        screenshot(Robolectric.buildActivity(SMMainActivity.class, next).setup().get(), "start-main");
    }
}
