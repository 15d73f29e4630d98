package com.brisavo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.cybelix.activitys.login.LoginActivity;
import com.ixreria.sm.activitys.SMMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start job: the launcher intent, the service's boot, then the login or the main screen, drawn
 * to target/start-login.png and target/start-main.png (the README's start command runs this).
 */
public class StartTest extends AppTest {

    @Test
    public void withNoSavedAccountTheLoginScreenOpens() throws Exception {
        Intent next = launch();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        screenshot(Robolectric.buildActivity(LoginActivity.class, next).setup().get(), "start-login");
    }

    @Test
    public void withASavedAccountTheMainScreenOpens() throws Exception {
        savedAccount("starter1", "secret1");
        Intent next = launch();
        assertEquals(SMMainActivity.class.getName(), next.getComponent().getClassName());
        screenshot(Robolectric.buildActivity(SMMainActivity.class, next).setup().get(), "start-main");
    }
}
