/*
 * Tests the filters on ScannerViewModel's device list. setUp starts a scan and keeps the latest
 * value posted by getDevices() in shown, and each test advertises devices and then reads the names
 * back from shown. The tests cover the service filter, which hides devices that are not detectors
 * until filterByUuid(false), and the nearby filter, which goes by the strongest signal seen. They
 * also cover the list being set to null when Bluetooth turns off.
 */
package kr.fendenex.radon_frd.SCAN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import kr.fendenex.radon_frd.Host;
import kr.fendenex.radon_frd.detector.Detector;
import kr.fendenex.radon_frd.detector.Detectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DevicesLiveDataTest {
    private ScannerViewModel scanner;
    private List<DiscoveredBluetoothDevice> shown;

    @Before
    public void setUp() {
        Host.prepare();
        scanner = new ScannerViewModel(RuntimeEnvironment.getApplication());
        // observeForever keeps the LiveData active without a lifecycle owner, so every posted list
        // reaches shown during the test.
        scanner.getDevices().observeForever(devices -> shown = devices);
        scanner.startScan();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (DiscoveredBluetoothDevice device : shown)
            names.add(device.getName());
        return names;
    }

    /**
     * Builds a new Detector each time, so one address can be advertised again with a new RSSI. It
     * then idles 100 ms so the updated list is posted before the caller asserts.
     */
    private static void advertise(String address, String name, int rssi) {
        Detector d = new Detector(address, name);
        d.rssi = rssi;
        Detectors.advertise(d);
        Host.idle(100);
    }

    @Test
    public void serviceFilterKeepsOnlyDetectorsUnlessTurnedOff() {
        advertise("C0:00:00:00:16:01", "FR:F16-000123", -60);
        // advertiseOther and advertiseDfu do not idle, so the single Host.idle below lets both
        // advertisements through.
        Detectors.advertiseOther("C0:00:00:00:99:01", "FR:F16-000999", -40);
        // A device in DFU mode advertises another service and is listed by its name.
        Host.advertiseDfu("C0:00:00:00:99:02");
        Host.idle(100);
        assertEquals(List.of("FR:F16-000123", "DfuTarg"), names());

        scanner.getDevices().filterByUuid(false);
        Host.idle(100);
        assertEquals(List.of("FR:F16-000123", "FR:F16-000999", "DfuTarg"), names());
    }

    @Test
    public void nearbyFilterUsesTheStrongestSignalSeen() {
        // The filter is set before any advertisement, so every device below passes through it.
        scanner.getDevices().filterByDistance(true);
        advertise("C0:00:00:00:16:01", "FR:F16-000123", -70);
        advertise("C0:00:00:00:16:02", "FR:F16-000124", -50);
        // Of -70 and -50 dBm, only the stronger detector passes.
        assertEquals(List.of("FR:F16-000124"), names());
        advertise("C0:00:00:00:16:02", "FR:F16-000124", -80);
        advertise("C0:00:00:00:16:01", "FR:F16-000123", -40);
        // 000124 is still listed after dropping to -80 dBm, so the filter keeps its best reading
        // of -50 and not its latest one. 000123 joins once it reaches -40.
        assertEquals(List.of("FR:F16-000123", "FR:F16-000124"), names());
    }

    @Test
    public void bluetoothTurnedOffClearsTheList() {
        advertise("C0:00:00:00:16:01", "FR:F16-000123", -60);
        assertEquals(1, shown.size());
        // A STATE_TURNING_OFF broadcast is enough for the list to become null rather than empty.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        Host.idle(100);
        assertNull(shown);
    }
}
