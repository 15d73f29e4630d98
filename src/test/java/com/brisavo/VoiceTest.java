/*
 * Tests voice messages end to end with Robolectric audio shadows: Microphone feeds a sine tone to
 * the app's AudioRecord at real-time speed, and Speaker keeps every sample the app writes to its
 * AudioTrack. The first test presses, moves and releases the talk button. It then reads the 16,3
 * push that the friend's Peer receives and decodes it with the JSpeex SpeexDecoder to check its
 * length and pitch. The second test builds a voice file with the app's own Speex class, has the
 * friend send it, plays it, and checks the played samples and the 16,229 receipt. hertz() measures
 * the pitch by zero crossings on both paths.
 */
package com.brisavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.brisavo.server.Body;
import com.brisavo.server.Peer;
import com.brisavo.server.ServerState;
import com.cybelix.activitys.chat.ChatMainActivity;
import com.ixreria.audio.coder.Speex;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;
import org.xiph.speex.SpeexDecoder;

/**
 * The voice job: recordings from the host's microphone (Robolectric's AudioRecord source) coded by
 * the real Speex codec and sent to the other user, and a received voice decoded and played on the
 * host's speaker.
 */
@Config(shadows = VoiceTest.Speaker.class)
public class VoiceTest extends ChatJobTest {
    /** The host's speaker: keeps the samples the app writes to its AudioTrack. */
    @Implements(AudioTrack.class)
    public static class Speaker extends ShadowAudioTrack {
        /**
         * The list is static because Robolectric creates the shadow instance. The app's playing
         * thread and the test both use it, so every access locks it, and the second test clears it
         * before sending.
         */
        static final List<Short> played = new ArrayList<Short>();

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            synchronized (played) {
                for (int i = 0; i < size; i++) {
                    played.add(data[offset + i]);
                }
            }
            // Returning size reports every sample as written.
            return size;
        }
    }

    /** The host's microphone: a tone, given as fast as a real one gives it. */
    static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private final int hertz;
        /**
         * The sample index keeps counting across reads, so the tone stays continuous from one
         * buffer to the next.
         */
        private long n;

        Microphone(int hertz) {
            this.hertz = hertz;
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            for (int i = 0; i < size; i++) {
                data[offset + i] = tone(hertz, n++);
            }
            try {
                // Sleeping size/8000 s paces reads at 8000 samples a second, so 160 samples take
                // 20 ms. A recording's length therefore follows how long the button is held.
                Thread.sleep(size * 1000L / 8000);
            } catch (InterruptedException e) {
                // An interrupt ends the read with 0 samples instead of throwing.
                return 0;
            }
            return size;
        }
    }

    @After
    public void clearMicrophone() {
        // Clearing the source after each test keeps the tone from feeding later tests' recorders.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void aRecordingIsSentCodedTooShortOneRefusedAndOneAfterACancelledOneSent() throws Exception {
        Peer friend = peer("vsfriend", "Vera");
        ChatMainActivity chat = chatScreen("vsme", "vsfriend");
        ShadowAudioRecord.setSource(new Microphone(440));
        // btn_arrowup is clicked before the talk button is looked up and touched.
        chat.findViewById(R.id.btn_arrowup).performClick();
        View talk = chat.findViewById(R.id.ib_sennd_voice);

        touch(talk, MotionEvent.ACTION_DOWN, 0);
        // Releasing at once must be refused with the too-short toast.
        touch(talk, MotionEvent.ACTION_UP, 0);
        waitFor("the too-short toast", 10, () -> "时间太短！".equals(ShadowToast.getTextOfLatestToast()));

        touch(talk, MotionEvent.ACTION_DOWN, 0);
        hold(600);
        // Moving 100 pixels down before the release makes this the cancelled recording. The wait
        // and the idle let its writer thread end and the UI settle before the next press.
        touch(talk, MotionEvent.ACTION_MOVE, 100);
        hold(600);
        touch(talk, MotionEvent.ACTION_UP, 100);
        waitFor("the cancelled recording to end", 10, () -> !recording());
        shadowOf(Looper.getMainLooper()).idle();

        touch(talk, MotionEvent.ACTION_DOWN, 0);
        // Holding for 1300 ms fits the asserted range of 1 to under 3 seconds, which is 8000 to
        // 24000 samples at 8000 a second.
        hold(1300);
        touch(talk, MotionEvent.ACTION_UP, 0);
        Body.Reader in = new Body.Reader(received(friend, "16,3").getBody());
        assertEquals("vsme", in.str1());
        short[] heard = decode(in.bytes4());
        assertTrue("seconds heard: " + heard.length / 8000.0, heard.length >= 8000 && heard.length < 8000 * 3);
        assertEquals(440, hertz(heard), 30);
        // Counting the server's stored 16,3 messages from vsme shows that the too-short and
        // cancelled recordings were never sent.
        int voices = 0;
        synchronized (server().state) {
            for (ServerState.ChatMessage m : server().state.messages.values()) {
                voices += m.command.equals("16,3") && m.from.equals("vsme") ? 1 : 0;
            }
        }
        assertEquals("only the last recording was sent", 1, voices);
    }

    @Test
    public void aReceivedVoicePlaysDecodedAndItsReadReceiptGoesBack() throws Exception {
        Peer friend = peer("vrfriend", "Vic");
        ChatMainActivity chat = chatScreen("vrme", "vrfriend");
        // The list is cleared before the voice arrives so only this playback is counted.
        Speaker.played.clear();
        String msgId = send(friend, "16,3", "vrme", voiceFile(330, 50));

        ListView lv = chat.findViewById(R.id.lv_chat);
        // The row is returned once the adapter holds exactly one item.
        View row = waitFor("the voice row", 10, () -> lv.getAdapter().getCount() == 1 ? lastRow(lv) : null);
        assertEquals("未读", shownText(row, R.id.iv_msg_state));
        row.findViewById(R.id.iv_voice_play).performClick();
        // The play icon showing again marks the end of the playback.
        waitFor("the voice to end", 10, () -> lastRow(lv).findViewById(R.id.iv_voice_play).getVisibility() == View.VISIBLE);
        short[] heard;
        synchronized (Speaker.played) {
            heard = new short[Speaker.played.size()];
            for (int i = 0; i < heard.length; i++) {
                heard[i] = Speaker.played.get(i);
            }
        }
        // 50 frames of 160 samples each must be played: 8000 samples, or one second at 8000 a
        // second.
        assertEquals(50 * 160, heard.length);
        assertEquals(330, hertz(heard), 30);
        // The friend must get a 16,229 receipt for this message id, and the row's unread mark must
        // then be gone.
        assertEquals(msgId, receiptFor(received(friend, "16,229")));
        assertEquals(null, shownText(lastRow(lv), R.id.iv_msg_state));
    }

    // ---- helpers ----

    static short tone(int hertz, long n) {
        // The amplitude is 8000 within the 16-bit range, at 8000 samples a second; at 440 Hz one
        // cycle spans about 18.2 samples.
        return (short) (8000 * Math.sin(2 * Math.PI * hertz * n / 8000));
    }

    static void touch(View v, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x stays at 10 and y is 10 plus the offset, so a MOVE with 100 lands 100 pixels below the
        // press.
        MotionEvent e = MotionEvent.obtain(now, now, action, 10, 10 + y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Keeps the finger down for the time, the app running meanwhile. */
    static void hold(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The timeout is the hold in whole seconds plus 5, for example 6 s for 1300 ms, so it
        // always outlasts the hold.
        waitFor("the time to pass", (int) (millis / 1000) + 5, () -> System.currentTimeMillis() >= end);
    }

    /** Whether a recording's file is still being written. */
    static boolean recording() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // A live thread whose class name ends in AudioFileProcess$WriterThread counts as an
            // unfinished recording.
            if (t.isAlive() && t.getClass().getName().endsWith("AudioFileProcess$WriterThread")) {
                return true;
            }
        }
        return false;
    }

    /** A voice file as the app writes it, from another copy of the app: frames of a tone. */
    static byte[] voiceFile(int hertz, int frames) {
        Speex speex = new Speex();
        speex.init();
        short[] pcm = new short[speex.getFrameSize()];
        // encode returns the coded length, and only that many bytes of this buffer go into the
        // body.
        byte[] coded = new byte[pcm.length * 2];
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int f = 0; f < frames; f++) {
            for (int i = 0; i < pcm.length; i++) {
                // The sample index runs on across frames, so the tone has no jumps at frame
                // borders.
                pcm[i] = tone(hertz, (long) f * pcm.length + i);
            }
            body.write(coded, 0, speex.encode(pcm, 0, coded, pcm.length));
        }
        // An 80-byte header filled by speexHeaderInit comes before the frames, which is the layout
        // decode() reads back.
        byte[] header = new byte[80];
        speex.speexHeaderInit(header, 8000, 16);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(header, 0, header.length);
        file.write(body.toByteArray(), 0, body.size());
        return file.toByteArray();
    }

    /** Decodes a voice file with the Speex library itself: the header's frame size, then frames. */
    static short[] decode(byte[] file) throws Exception {
        // The file must open with this 8-byte marker; bytes 72 and 73 hold the coded frame size,
        // low byte first.
        assertEquals("Speex   ", new String(file, 0, 8, "ISO-8859-1"));
        int frameBytes = (file[72] & 0xFF) | (file[73] & 0xFF) << 8;
        SpeexDecoder decoder = new SpeexDecoder();
        // The JSpeex init arguments are narrowband mode 0, 8000 Hz, one channel and enhancement
        // on.
        decoder.init(0, 8000, 1, true);
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        byte[] out = new byte[640];
        // Frames start after the 80-byte header, and the loop bound skips any trailing partial
        // frame.
        for (int off = 80; off + frameBytes <= file.length; off += frameBytes) {
            decoder.processData(file, off, frameBytes);
            pcm.write(out, 0, decoder.getProcessedData(out, 0));
        }
        byte[] b = pcm.toByteArray();
        short[] samples = new short[b.length / 2];
        for (int i = 0; i < samples.length; i++) {
            // Samples are little-endian: the low byte is taken unsigned and the high byte keeps
            // its sign.
            samples[i] = (short) ((b[2 * i] & 0xFF) | b[2 * i + 1] << 8);
        }
        return samples;
    }

    /** The tone's pitch from its zero crossings, after the codec's first tenth of a second. */
    static double hertz(short[] samples) {
        int crossings = 0;
        // Starting at 801 skips the first 800 samples, a tenth of a second at 8000 a second. Each
        // cycle crosses zero twice, so 880 crossings over one second measure 440 Hz.
        for (int i = 801; i < samples.length; i++) {
            if ((samples[i - 1] < 0) != (samples[i] < 0)) {
                crossings++;
            }
        }
        return crossings / 2.0 / ((samples.length - 801) / 8000.0);
    }
}
