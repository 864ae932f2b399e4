/*
 * Tests the device list screen through Host and Detectors. It launches MainActivity and advertises
 * two detectors, a device that is not a detector, and a DFU device. It then checks the row labels
 * and the first row's signal-bar level before and after its RSSI changes. Finally it checks that
 * tapping a row gives an intent for DetailActivity that carries the tapped device.
 */
package kr.fendenex.radon_frd;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kr.fendenex.radon_frd.SCAN.DiscoveredBluetoothDevice;
import kr.fendenex.radon_frd.detector.Detector;
import kr.fendenex.radon_frd.detector.Detectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void listsDetectorsInRangeAndTapOpensOne() {
        Host.prepare();
        MainActivity main = Host.launch();
        Detector near = new Detector("C0:00:00:00:16:01", "FR:F16-000123");
        Detectors.advertise(near);
        Detectors.advertise(new Detector("C0:00:00:00:04:01", "FR:F04-000789", "FRD400_A"));
        // This device has the strongest signal, at -40 dBm, but it is left out of the expected
        // labels because it is not advertised as a detector.
        Detectors.advertiseOther("C0:00:00:00:99:01", "FR:F08-000999", -40);
        // A detector in DFU mode is listed under the name it advertises.
        Host.advertiseDfu("C0:00:00:00:99:02");
        Host.idle(500);

        // Row labels turn the advertised name into model and serial, so "FR:F16-000123" becomes
        // "FRD1600/000123". The DFU device keeps its advertised name.
        assertEquals(List.of("FRD1600/000123", "FRD400/000789", "DfuTarg"), Host.labels(main));
        assertEquals(55, rssiLevel(main, 0)); // -45 dBm
        near.rssi = -90; // one bar fewer: the row is drawn again
        Detectors.advertise(near);
        Host.idle(500);
        Host.labels(main);
        // After the drop from -45 to -90 dBm, the bar level falls from 55 to 25.
        assertEquals(25, rssiLevel(main, 0));

        Intent intent = Host.tap(main, "FRD400/000789");
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        DiscoveredBluetoothDevice device = intent.getParcelableExtra("Device");
        assertEquals("FR:F04-000789", device.getName());
        assertEquals("C0:00:00:00:04:01", device.getAddress());
    }

    /**
     * Reads the level of the rssi image's drawable in the given child of the recycler view, so the
     * row index counts laid-out children.
     */
    private static int rssiLevel(MainActivity main, int row) {
        RecyclerView list = main.findViewById(R.id.recycler_view_ble_device);
        return ((ImageView) list.getChildAt(row).findViewById(R.id.rssi)).getDrawable().getLevel();
    }
}
