/*
 * Stand-in for the radon detector, for tests only: the registry of detectors in
 * range and their advertising. advertise() registers a detector (so DetectorGatt lets it connect)
 * and hands its scan result to Robolectric's BLE scanner.
 */
package kr.fendenex.radon_frd.detector;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.shadows.ShadowBluetoothLeScanner;

public final class Detectors {
    private static final Map<String, Detector> BY_ADDRESS = new ConcurrentHashMap<>();

    private Detectors() {}

    public static void register(Detector d) { BY_ADDRESS.put(d.address, d); }

    public static Detector get(String address) {
        return address == null ? null : BY_ADDRESS.get(address);
    }

    /** Forgets every detector; call between tests. */
    public static void reset() {
        BY_ADDRESS.clear();
    }

    /**
     * Registers the detector and adds its scan result (name, service UUID, RSSI) to the active
     * scans. The adapter must be enabled first: shadowOf(adapter).setEnabled(true).
     */
    public static ScanResult advertise(Detector d) {
        register(d);
        return addScanResult(scanResult(d.address, d.name, d.rssi, true));
    }

    /** Adds a scan result without the service UUID and registers nothing: not a detector. */
    public static ScanResult advertiseOther(String address, String name, int rssi) {
        return addScanResult(scanResult(address, name, rssi, false));
    }

    /**
     * Robolectric's scanner keeps the result for scans started later; scans already running
     * (with no filter, or a matching one) get it here at once.
     */
    public static ScanResult addScanResult(ScanResult result) {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner == null) throw new IllegalStateException("Bluetooth adapter is not enabled");
        ShadowBluetoothLeScanner shadow = shadowOf(scanner);
        shadow.addScanResult(result);
        for (ShadowBluetoothLeScanner.ScanParams scan : shadow.getActiveScans()) {
            List<?> filters = filters(scan);
            boolean match = filters == null || filters.isEmpty()
                    || filters.stream().anyMatch(f -> ((ScanFilter) f).matches(result));
            if (scan.scanCallback() != null && match)
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        return result;
    }

    /** scanFilters() returns a Guava list; reflection keeps Guava off the compile class path. */
    private static List<?> filters(ShadowBluetoothLeScanner.ScanParams scan) {
        try {
            return (List<?>) ShadowBluetoothLeScanner.ScanParams.class.getMethod("scanFilters")
                    .invoke(scan);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A scan result whose device has the name set and whose record is parsed from raw bytes. */
    public static ScanResult scanResult(
            String address, String name, int rssi, boolean withService) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        ScanRecord record = ScanRecord.parseFromBytes(advertisingData(name, withService));
        return new ScanResult(device, record, rssi, SystemClock.elapsedRealtimeNanos());
    }

    /** Flags, complete local name and (withService) the complete list of 128-bit service UUIDs. */
    public static byte[] advertisingData(String name, boolean withService) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2); out.write(0x01); out.write(0x06);
        byte[] n = name == null ? new byte[0] : name.getBytes(StandardCharsets.UTF_8);
        out.write(n.length + 1); out.write(0x09); out.write(n, 0, n.length);
        if (withService) {
            UUID u = DetectorGatt.SERVICE;
            ByteBuffer b = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
            b.putLong(u.getLeastSignificantBits()).putLong(u.getMostSignificantBits());
            out.write(17); out.write(0x07); out.write(b.array(), 0, 16);
        }
        return out.toByteArray();
    }
}
