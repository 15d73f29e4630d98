/*
 * Plays the system for the location alarm: the test fires the alarm's scheduled broadcast by hand,
 * feeds fixes through the shadow LocationManager, and then reads what the server stored for the
 * user. The server keeps coordinates as integer millionths of a degree, so a fix at 39.9, 116.4
 * reads back as 39900000,116400000.
 */
package com.brisavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.brisavo.server.ServerState;
import com.ixreria.sm.activitys.SMMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The location alarm that MyApp schedules. The test plays the system: it fires the alarm's
 * broadcast and gives locations. LOCAlarm keeps the first application's AlarmManager in a static,
 * so this class holds one test (each test class runs in a JVM of its own).
 */
public class LocationAlarmTest extends AppTest {

    private static void fireAlarm() throws Exception {
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull("MyApp schedules the location alarm", alarm);
        // Sends the alarm's PendingIntent, then idles the main looper so the receiver's work runs
        // before anything is checked.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Location at(double latitude, double longitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        // Each fix is stamped with the current time.
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private static String where(ServerState.User u) throws Exception {
        synchronized (server().state) {
            // Null until the server has received a location for the user.
            return u.hasLocation ? u.latitude + "," + u.longitude : null;
        }
    }

    @Test
    public void theLocationAlarmSendsTheLocationOnceLoggedIn() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        ServerState.User me = savedAccount("locator1", "secret1");

        fireAlarm();
        // Before log-in, a firing requests no GPS updates at all.
        assertEquals("before log-in the alarm is ignored", 0, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());

        open(SMMainActivity.class, launch());
        fireAlarm();
        // After log-in no fix is known yet, so this firing sends nothing. The simulated live fix
        // that follows is what reaches the server.
        assertNull("no location known yet, nothing sent", where(me));
        shadowOf(lm).simulateLocation(at(39.9, 116.4));
        assertEquals("39900000,116400000", waitFor("the live fix on the stand-in", 10, () -> where(me)));

        // A different last-known fix, offered within 10 seconds of the previous send, must leave
        // the stored location unchanged.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(31.2, 121.5));
        fireAlarm();
        assertEquals("a firing within 10 s sends nothing", "39900000,116400000", where(me));
    }
}
