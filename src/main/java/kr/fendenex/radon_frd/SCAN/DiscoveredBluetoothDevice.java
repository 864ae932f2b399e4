/*
 * Wraps a scanned BluetoothDevice together with its most recent ScanResult. matches identifies an
 * entry by hardware address, and update refreshes it: it keeps the advertised name if one is
 * present, moves the current RSSI into the previous one and raises the highest RSSI seen.
 * hasRssiLevelChanged compares the last two readings in 37 dBm bands. The Parcel constructor reads
 * the fields in the order writeToParcel writes them, so the two must change together.
 */
package kr.fendenex.radon_frd.SCAN;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * A device found by the scan, with its advertised name and signal strength. Parcelled as the
 * "Device" extra that starts DetailActivity.
 */
public class DiscoveredBluetoothDevice implements Parcelable {
    private final BluetoothDevice mDevice;
    private ScanResult mLastScanResult;
    private String mName;
    private int mRssi;
    private int mPreviousRssi;
    /**
     * Starts below ScanResult's RSSI range of -127 to 126, so the first update replaces it.
     */
    private int mHighestRssi = -128;

    public DiscoveredBluetoothDevice(final ScanResult scanResult) {
        mDevice = scanResult.getDevice();
        // update also sets mPreviousRssi; on this first call it takes the field default 0, not a
        // real reading.
        update(scanResult);
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public String getAddress() {
        return mDevice.getAddress();
    }

    public String getName() {
        return mName;
    }

    public int getRssi() {
        return mRssi;
    }

    public ScanResult getScanResult() {
        return mLastScanResult;
    }

    public int getHighestRssi() {
        return mHighestRssi;
    }

    /** Whether the last result moved the signal to another of the four bars the list shows. */
    boolean hasRssiLevelChanged() {
        return level(mRssi) != level(mPreviousRssi);
    }

    private static int level(final int rssi) {
        // Integer division makes each band 37 dBm wide: -127 gives 0, -90 gives 37*4/148 = 1, -53
        // gives 2, -16 gives 3.
        return (rssi + 127) * 4 / 148;
    }

    void update(final ScanResult scanResult) {
        mLastScanResult = scanResult;
        // A result whose scan record has no name keeps the last name seen; a device that never
        // advertises one keeps mName null.
        if (scanResult.getScanRecord() != null && scanResult.getScanRecord().getDeviceName() != null)
            mName = scanResult.getScanRecord().getDeviceName();
        // The RSSI is shifted before it is overwritten, so hasRssiLevelChanged compares this
        // reading with the one before it.
        mPreviousRssi = mRssi;
        mRssi = scanResult.getRssi();
        if (mHighestRssi < mRssi)
            mHighestRssi = mRssi;
    }

    boolean matches(final ScanResult scanResult) {
        // Identity is the address alone, because the name and the RSSI can differ between results
        // of the same device.
        return mDevice.getAddress().equals(scanResult.getDevice().getAddress());
    }

    /**
     * The order here must match writeToParcel exactly; reordering one side shifts every later
     * field.
     */
    private DiscoveredBluetoothDevice(final Parcel in) {
        mDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        mLastScanResult = in.readParcelable(ScanResult.class.getClassLoader());
        mName = in.readString();
        mRssi = in.readInt();
        mPreviousRssi = in.readInt();
        mHighestRssi = in.readInt();
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeParcelable(mDevice, flags);
        parcel.writeParcelable(mLastScanResult, flags);
        parcel.writeString(mName);
        parcel.writeInt(mRssi);
        parcel.writeInt(mPreviousRssi);
        parcel.writeInt(mHighestRssi);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DiscoveredBluetoothDevice> CREATOR = new Creator<DiscoveredBluetoothDevice>() {
        @Override
        public DiscoveredBluetoothDevice createFromParcel(final Parcel source) {
            return new DiscoveredBluetoothDevice(source);
        }

        @Override
        public DiscoveredBluetoothDevice[] newArray(final int size) {
            return new DiscoveredBluetoothDevice[size];
        }
    };
}
