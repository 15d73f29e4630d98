package com.brisavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cybelix.services.ConnectionService;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The boot receiver: the test delivers BOOT_COMPLETED and creates the service, as the system does. */
public class BootTest extends AppTest {

    @Test
    public void bootWithASavedAccountLogsInWithoutAScreen() throws Exception {
        savedAccount("booter1", "secret1");
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling delivers the broadcast to the receiver on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(ConnectionService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1, as a first start does; the field lets
        // the after-test cleanup destroy it.
        service = Robolectric.buildService(ConnectionService.class, started).create().startCommand(0, 1);
        waitFor("the user online on the stand-in", 30, () -> server().online("booter1") != null);
        assertNull("no screen opens", shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void bootWithNoSavedAccountStartsNothing() throws Exception {
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedService());
    }
}
