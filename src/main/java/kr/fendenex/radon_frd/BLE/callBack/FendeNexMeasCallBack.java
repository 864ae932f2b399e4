/*
 * Callback for one parsed measurement packet, with its header values and readings.
 */
package kr.fendenex.radon_frd.BLE.callBack;

import android.bluetooth.BluetoothDevice;

public interface FendeNexMeasCallBack {
    void onMeasStateChanged(final BluetoothDevice device, final int eventId, final int model, final int size, final int[] data);


}
