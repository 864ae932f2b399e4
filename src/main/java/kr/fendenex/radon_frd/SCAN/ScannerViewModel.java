/*
 * Owns the DevicesLiveData that the launcher list observes and runs one BLE scan through the
 * compat scanner. startScan and stopScan check mScanning, so repeated calls from onResume and
 * onPause do nothing extra. Each result goes to deviceDiscovered, and the filter is reapplied only
 * when that returns true. A Bluetooth state receiver on the Application stops the scan and
 * notifies the device data when the adapter turns off. onCleared unregisters that receiver and
 * stops the scan.
 */
package kr.fendenex.radon_frd.SCAN;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * Owns the list of detectors in range and runs the scan that fills it. Only devices advertising
 * RD200Manager.LBS_UUID_SERVICE are listed; the nearby filter is off.
 */
public class ScannerViewModel extends AndroidViewModel {
    private final DevicesLiveData mDevicesLiveData = new DevicesLiveData(true, false);
    private boolean mScanning;

    public ScannerViewModel(@NonNull final Application application) {
        super(application);
        // Registered on the Application, so it lives as long as the view model rather than an
        // activity; onCleared removes it.
        application.registerReceiver(mBluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public DevicesLiveData getDevices() {
        return mDevicesLiveData;
    }

    public void startScan() {
        if (mScanning)
            return;
        // Low latency with batching off reports each advertisement as it is heard, at a higher
        // power cost, while the list is in front.
        final ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setUseHardwareBatchingIfSupported(false)
                .build();
        // A null filter list lets every advertisement through; choosing which devices to list is
        // left to the device data.
        BluetoothLeScannerCompat.getScanner().startScan(null, settings, mScanCallback);
        // Set only after the call returns, so a start that throws leaves the flag false and a
        // later call tries again.
        mScanning = true;
    }

    public void stopScan() {
        if (!mScanning)
            return;
        BluetoothLeScannerCompat.getScanner().stopScan(mScanCallback);
        mScanning = false;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Without this unregister the Application would keep calling a receiver of a view model
        // already gone.
        getApplication().unregisterReceiver(mBluetoothStateReceiver);
        stopScan();
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(final int callbackType, @NonNull final ScanResult result) {
            // applyFilter runs only when deviceDiscovered returns true, so results that return
            // false cause no list update.
            if (mDevicesLiveData.deviceDiscovered(result))
                mDevicesLiveData.applyFilter();
        }
    };

    private final BroadcastReceiver mBluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            // Reacts at STATE_TURNING_OFF, before the adapter is off. An intent without the extra
            // counts as STATE_OFF through the default.
            if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF) {
                stopScan();
                mDevicesLiveData.bluetoothDisabled();
            }
        }
    };
}
