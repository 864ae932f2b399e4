/*
 * Stand-in for the radon detector, for tests only: the GATT side. Replaces
 * Robolectric's BluetoothGatt shadow (robolectric.properties: shadows=...DetectorGatt). A gatt
 * whose device address has a registered Detector connects, offers the detector's service, passes
 * each write on the control characteristic to the Detector and sends back its answers as
 * notifications on the main looper, spaced like BLE connection intervals.
 */
package kr.fendenex.radon_frd.detector;

import static android.os.Build.VERSION_CODES.O;
import static android.os.Build.VERSION_CODES.TIRAMISU;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class DetectorGatt extends ShadowBluetoothGatt {
    public static final UUID SERVICE = uuid(0x1523), CONTROL = uuid(0x1524);
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Time between two notifications, in ms. */
    static final long GAP_MS = 30;

    @RealObject private BluetoothGatt gatt;
    private BluetoothGattService service;
    private long nextAt;

    /** A UUID on the detector's base, e.g. 0x1525 for the measurement characteristic. */
    public static UUID uuid(int shortId) {
        return UUID.fromString(String.format("0000%04x-1212-efde-1523-785feabcd123", shortId));
    }

    /** The detector behind this gatt, or null when no detector has its address. */
    public Detector detector() {
        BluetoothDevice device = gatt == null ? null : gatt.getDevice();
        return device == null ? null : Detectors.get(device.getAddress());
    }

    @Override
    public void setGattCallback(BluetoothGattCallback callback) {
        super.setGattCallback(callback);
        Detector d = detector();
        if (d == null || service != null) return;
        service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(CONTROL,
                BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        for (int id : new int[] {Detector.MEAS, Detector.LOG}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(id),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ);
            c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ
                            | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
            allowCharacteristicNotification(c);
        }
        addDiscoverableService(service);
        new Handler(Looper.getMainLooper()).post(() -> notifyConnection(d.address));
    }

    // The command is handed to the detector before super runs the write callback: that callback
    // may start the next queued write at once (on the same characteristic object), whose answers
    // must come after these.
    @Implementation(minSdk = O)
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        command(characteristic, characteristic.getValue());
        return super.writeCharacteristic(characteristic);
    }

    @Implementation(minSdk = TIRAMISU)
    @Override
    protected int writeCharacteristic(
            BluetoothGattCharacteristic characteristic, byte[] value, int writeType) {
        command(characteristic, value);
        return super.writeCharacteristic(characteristic, value, writeType);
    }

    private void command(BluetoothGattCharacteristic characteristic, byte[] value) {
        Detector d = detector();
        if (d == null || value == null || !CONTROL.equals(characteristic.getUuid())) return;
        List<Detector.Packet> answers = d.receive(value.clone());
        Handler main = new Handler(Looper.getMainLooper());
        for (Detector.Packet p : answers) {
            nextAt = Math.max(nextAt, SystemClock.uptimeMillis()) + GAP_MS;
            main.postAtTime(() -> notify(p), nextAt);
        }
    }

    private void notify(Detector.Packet p) {
        BluetoothGattCallback callback = getGattCallback();
        if (callback == null || !isConnected() || isClosed()) return;
        BluetoothGattCharacteristic c = service.getCharacteristic(uuid(p.characteristic()));
        c.setValue(p.bytes());
        // Since API 33 the platform calls the three-argument form, whose default calls the other.
        if (Build.VERSION.SDK_INT >= TIRAMISU) callback.onCharacteristicChanged(gatt, c, p.bytes());
        else callback.onCharacteristicChanged(gatt, c);
    }
}
