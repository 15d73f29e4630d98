/*
 * Checks three behaviours of TimerController: a timer fires its handler exactly its set count of
 * times with its own id and parameter, a killed timer never fires, and a count of zero is refused
 * with IllegalArgumentException. Each test destroys its controller in finally, so the controller
 * is released even when an assertion fails.
 */
package com.ixvolin.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class TimerControllerTest {

    @Test
    public void timerFiresItsCountWithItsParamThenStops() throws Exception {
        TimerController controller = new TimerController("test");
        final CountDownLatch fired = new CountDownLatch(3);
        final AtomicInteger calls = new AtomicInteger();
        final Object param = new Object();
        try {
            // The id sits in a one-element array because the anonymous handler can only capture
            // effectively final variables, and setTimer's result is assigned only after the
            // handler is built.
            final String[] id = new String[1];
            id[0] = controller.setTimer(20, 3, param, new TimerHandler() {
                public void process(String timerID, Object p) {
                    assertEquals(id[0], timerID);
                    assertTrue(p == param);
                    calls.incrementAndGet();
                    fired.countDown();
                }
            });
            assertTrue("timer did not fire three times", fired.await(5, TimeUnit.SECONDS));
            // With a 20 ms period, 200 ms spans about ten more periods, so a count still at 3
            // shows the timer stopped after its third firing.
            Thread.sleep(200);
            assertEquals(3, calls.get());
        } finally {
            controller.destroy();
        }
    }

    @Test
    public void killedTimerNoLongerFires() throws Exception {
        TimerController controller = new TimerController("kill");
        final AtomicInteger calls = new AtomicInteger();
        try {
            String id = controller.setTimer(300, TimerController.INFINITE, null, new TimerHandler() {
                public void process(String timerID, Object p) {
                    calls.incrementAndGet();
                }
            });
            // The kill comes immediately, before 300 ms can pass, and the 700 ms sleep covers two
            // full periods, so any firing after the kill would raise the count above 0.
            controller.killTimer(id);
            Thread.sleep(700);
            assertEquals(0, calls.get());
        } finally {
            controller.destroy();
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void zeroTimesIsRefused() {
        TimerController controller = new TimerController("zero");
        try {
            // The test passes only if the count of 0 raises IllegalArgumentException even though
            // the handler is null.
            controller.setTimer(10, 0, null, null);
        } finally {
            controller.destroy();
        }
    }
}
