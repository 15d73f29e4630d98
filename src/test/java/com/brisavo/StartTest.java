package com.brisavo;

import com.cybelix.activitys.login.LoginActivity;

import org.junit.Test;

/**
 * The start job: the launcher intent, the service's boot, then the login or the main screen, drawn
 * to target/start-login.png and target/start-main.png (the README's start command runs this).
 */
public class StartTest extends AppTest {

    @Test
    public void withNoSavedAccountTheLoginScreenOpens() throws Exception {
        screenshot(open(LoginActivity.class, launch()), "start-login");
    }

    @Test
    public void withASavedAccountTheMainScreenOpens() throws Exception {
        screenshot(mainScreen("starter1"), "start-main");
    }
}
