package kr.fendenex.radon_frd.SCAN;

import android.os.ParcelUuid;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

import kr.fendenex.radon_frd.BLE.RD200Manager;

import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * Keeps every discovered device, but observers only receive the filtered list, or null after a
 * clear.
 */
public class DevicesLiveData extends LiveData<List<DiscoveredBluetoothDevice>> {
    /** Service UUID that scanned devices must advertise to pass the UUID filter. */
	private static final ParcelUuid FILTER_UUID = new ParcelUuid(RD200Manager.LBS_UUID_SERVICE);
	/** Filter RSSI >= -50 dBm */
	private static final int FILTER_RSSI = -50; // [dBm]

	private final List<DiscoveredBluetoothDevice> mDevices = new ArrayList<>();
	private List<DiscoveredBluetoothDevice> mFilteredDevices = null;
	private boolean mFilterUuidRequired;
	private boolean mFilterNearbyOnly;

	/**
	 * Only stores the filter flags; nothing is posted until applyFilter runs.
	 */
	DevicesLiveData(final boolean filterUuidRequired, final boolean filterNearbyOnly) {

		mFilterUuidRequired = filterUuidRequired;
		mFilterNearbyOnly = filterNearbyOnly;
	}

	/**
	 * Called when the Bluetooth adapter has been disabled.
	 * Clears the list of discovered devices.
	 */
	synchronized void bluetoothDisabled() {
		mDevices.clear();
		mFilteredDevices = null;

		// Posts null, not an empty list; the adapter counts null as zero items.
		postValue(null);
	}

	/**
	 * Changing one flag re-runs both filters and returns whether any device passes.
	 */
	boolean filterByUuid(final boolean filterUuidRequired) {
		mFilterUuidRequired = filterUuidRequired;
		return applyFilter();
	}

	boolean filterByDistance(final boolean filterNearbyOnly) {
		mFilterNearbyOnly = filterNearbyOnly;
		return applyFilter();
	}

	/**
	 * This method looks for existing {@link DiscoveredBluetoothDevice} for the given scan result and updates it
	 * or adds a new one if not exists.
	 *
	 * @param scanResult the recent scan result for requested device.
	 * @return true if the device passes the filter, false otherwise.
	 */
	synchronized boolean deviceDiscovered(final ScanResult scanResult) {
		// The new device is added to the full list only; observers see it after the next
		// applyFilter.
		int i = indexOf(scanResult);
		final DiscoveredBluetoothDevice device;
		if (i == -1) {
			device = new DiscoveredBluetoothDevice(scanResult);
			mDevices.add(device);
		} else {
			device = mDevices.get(i);
		}
		// Updating before the filter check makes getHighestRssi include this result.
		device.update(scanResult);

		// Devices already on the filtered list always pass.
		return (mFilteredDevices != null && mFilteredDevices.contains(device)) ||
				(matchesUuidFilter(scanResult) && matchesNearbyFilter(device.getHighestRssi()));
	}

	public synchronized void clear()
	{
		mDevices.clear();
		mFilteredDevices = null;

		postValue(null);
	}

	synchronized boolean applyFilter() {
		final List<DiscoveredBluetoothDevice> list = new ArrayList<>();
		for (final DiscoveredBluetoothDevice device : mDevices) {
			if (matchesUuidFilter(device.getScanResult()) && matchesNearbyFilter(device.getHighestRssi()))
				list.add(device);
		}

		// Save the list of matching devices.
		mFilteredDevices = list;
		// postValue may run on any thread; if several posts land before the main thread runs, only
		// the last is delivered.
		postValue(mFilteredDevices);
		return !mFilteredDevices.isEmpty();
	}

	/**
	 * Returns an index of a {@link DiscoveredBluetoothDevice} matching the given scan result.
	 * If there is no such device on the list, -1 is returned.
	 *
	 * @param scanResult the scan result with the device.
	 * @return index from 0 to size-1, or -1 if not found.
	 */
	private int indexOf(final ScanResult scanResult) {
		int i = 0;
		for (final DiscoveredBluetoothDevice device : mDevices) {
			if (device.matches(scanResult))
				return i;
			i++;
		}
		return -1;

	}

	/**
	 * Whether the device matches UUID filter.
	 * @param scanResult the scan result with the device.
	 * @return true if no UUID filter is to be applied or the device has UUID filter.
	 */
	private boolean matchesUuidFilter(final ScanResult scanResult) {
		if (!mFilterUuidRequired)
			return true;

		final ScanRecord scanRecord = scanResult.getScanRecord();
		if (scanRecord == null)
			return false;
		final List<ParcelUuid> uuids = scanRecord.getServiceUuids();
		if (uuids == null)
			return false;

		// After the record and UUID checks, a name longer than 6 characters that contains
		// "DfuTarg" passes without the service UUID.
		if(!TextUtils.isEmpty(scanResult.getDevice().getName()) && scanResult.getDevice().getName().length() > 6)
        {
            String devicename = scanResult.getDevice().getName();

            if(devicename.contains("DfuTarg"))
                return true;
            else
                return uuids.contains(FILTER_UUID);

        }

        return uuids.contains(FILTER_UUID);
	}

	/**
	 * Whether the RSSI signal is strong enough.
	 * @param rssi actual RSSI of the last sent packet.
	 * @return true if no nearby filter is to be applied or the signal is strong enough.
	 */
	private boolean matchesNearbyFilter(final int rssi) {
		if (!mFilterNearbyOnly)
			return true;

		// Inclusive bound on the strongest RSSI seen, so a device stays listed after once reaching
		// -50 dBm.
		return rssi >= FILTER_RSSI;
	}
}
