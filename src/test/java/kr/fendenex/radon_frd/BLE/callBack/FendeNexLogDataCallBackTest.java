/*
 * Drives FendeNexLogDataCallBack with 20-byte notifications built by packet, and records what its
 * two hooks report: every percent and every completed byte array. logDataNoSet arms the callback
 * with device type, engineer flag, record count and log type. The tests show that two bytes are
 * expected per record, that completion comes once that many bytes are in, that packets before
 * arming are dropped, and that arming again discards what was collected.
 */
package kr.fendenex.radon_frd.BLE.callBack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.nordicsemi.android.ble.data.Data;

import org.junit.Test;

/** How the log stream is collected: progress per device and log type, completion, arming. */
public class FendeNexLogDataCallBackTest {
    private final List<Float> percents = new ArrayList<>();
    private final List<byte[]> completed = new ArrayList<>();
    private final FendeNexLogDataCallBack callBack = new FendeNexLogDataCallBack() {
        @Override public void onLogStateChanged(byte[] data) { completed.add(data); }
        @Override public void onLogDataReceivePercent(float per) { percents.add(per); }
    };

    /** One packet of a 40-byte stream (size 20 records) is half of the stage. */
    @Test
    public void progressIsTheStageShareOfTheWholeDownload() {
        // Each row arms a 20-record (40-byte) stage and sends one 20-byte packet, so the stage is
        // half done. Type 0 is one stage, giving 50. Types 1 and 2 outside engineer mode have
        // three thirds starting at 0, 33.3 and 66.6, so 50/3 plus the start. Type 2 in engineer
        // mode has five 20-point stages: 10, 30, 50, 70, 90.
        float[][] cases = {
                // deviceType, engineer (1/0), logType, expected percent
                {0, 0, 0, 50}, {0, 1, 3, 50},
                {1, 0, 0, 50 / 3f}, {1, 0, 1, 50 / 3f + 33.3f}, {1, 0, 2, 50 / 3f + 66.6f},
                {2, 0, 0, 50 / 3f}, {2, 0, 1, 50 / 3f + 33.3f}, {2, 0, 2, 50 / 3f + 66.6f},
                {2, 1, 0, 10}, {2, 1, 1, 30}, {2, 1, 2, 50}, {2, 1, 3, 70}, {2, 1, 4, 90}};
        for (float[] c : cases) {
            // The hook lists are shared fields, so each case clears them and reads only its own
            // first percent.
            percents.clear();
            callBack.logDataNoSet((int) c[0], c[1] == 1, 20, (int) c[2]);
            packet(1);
            assertEquals(Arrays.toString(c), c[3], percents.get(0), 1e-3f);
        }
    }

    @Test
    public void completesOnceTheExpectedBytesAreInAndNotBefore() {
        callBack.logDataNoSet(0, false, 30, 0);
        packet(1);
        packet(2);
        assertEquals(0, completed.size());
        packet(3);
        assertEquals(1, completed.size());
        byte[] got = completed.get(0);
        // Packets 1, 2 and 3 fill bytes 0-19, 20-39 and 40-59, so byte i holds 1 + i/20: the
        // buffer keeps arrival order.
        for (int i = 0; i < 60; i++) assertEquals(1 + i / 20, got[i]);
        // For a single-stage type 0 download, the packet that completes it reports exactly 100.
        assertEquals(100f, percents.get(2), 1e-3f);

        // 12 records: 24 bytes, so the second packet completes.
        completed.clear();
        // 24 bytes are reached inside the second packet, and its extra 16 bytes do not prevent
        // completion.
        callBack.logDataNoSet(0, false, 12, 0);
        packet(1);
        assertEquals(0, completed.size());
        packet(2);
        assertEquals(1, completed.size());
    }

    @Test
    public void packetsAreIgnoredUntilArmedAndReArmingStartsOver() {
        packet(1);
        packet(2);
        assertTrue(percents.isEmpty());
        assertTrue(completed.isEmpty());

        callBack.logDataNoSet(0, false, 20, 0);
        packet(1);
        // Arming again after packet 1 drops it. The result holds 7 at byte 0 and 8 at byte 20,
        // with no 1 anywhere.
        callBack.logDataNoSet(0, false, 20, 0);
        packet(7);
        assertEquals(0, completed.size());
        packet(8);
        assertEquals(1, completed.size());
        assertArrayEquals(new byte[] {7, 8}, new byte[] {completed.get(0)[0], completed.get(0)[20]});
    }

    /** A full 20-byte notification, every byte set to b. */
    private void packet(int b) {
        byte[] bytes = new byte[20];
        Arrays.fill(bytes, (byte) b);
        // The device argument is null, so onDataReceived runs without any connection.
        callBack.onDataReceived(null, new Data(bytes));
    }
}
