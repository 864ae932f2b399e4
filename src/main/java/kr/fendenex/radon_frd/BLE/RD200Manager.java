package kr.fendenex.radon_frd.BLE;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.UUID;

import kr.fendenex.radon_frd.BLE.callBack.FendeNexLogDataCallBack;
import kr.fendenex.radon_frd.BLE.callBack.FendeNexMeasDataCallBack;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.log.LogContract;
import no.nordicsemi.android.log.LogSession;

/**
 * RD200Manager implements specific BLE profile
 * It also sends/receives data from BLE Service that is on RD200 BLE dongle since it's no need to implement BLE service
 * FendeNex Radon FRD BLE custom service
 */

// LogDataCallBack 을 구현하여 데이터를 받을 때마다 불러온다.
// MaeasDataCallBack 을 구현하여 데이터를
public class RD200Manager extends BleManager<RD200ManagerCallbacks> {
    private static final String TAG = "RD200Manager";
    private static final boolean D = false;
    /**
     * The service and its three characteristics share one 128-bit base and differ only in the
     * leading 16 bits (0x1523 to 0x1526).
     */
    public static final UUID LBS_UUID_SERVICE = UUID.fromString("00001523-1212-efde-1523-785feabcd123");   // BLE SERVICE UUID
    // User define characteristic 순서대로 인식된다.
    private static final UUID LBS_UUID_CONTROL = UUID.fromString("00001524-1212-efde-1523-785feabcd123");    // Control Characteristic
    private static final UUID LBS_UUID_MEAS = UUID.fromString("00001525-1212-efde-1523-785feabcd123");        // Measurement Data Characteristic
    private static final UUID LBS_UUID_LOG = UUID.fromString("00001526-1212-efde-1523-785feabcd123");         // LOG Data Characteristic


    private BluetoothGattCharacteristic mCTL_Characteristic;
    private BluetoothGattCharacteristic mLOG_Characteristic;
    private BluetoothGattCharacteristic mMEAS_Characteristic;
    private LogSession mLogSession;

    /**
     * BluetoothGatt callbacks object.
     */
    private final BleManagerGattCallback mGattCallback = new BleManagerGattCallback() {
        @Override
        protected void initialize() {
            super.initialize();
            // Measurement Charcteristic 준비
            setNotificationCallback(mMEAS_Characteristic).with(new FendeNexMeasDataCallBack() {
                @Override
                public void onMeasStateChanged(@NonNull final BluetoothDevice device, int meas_type, int position, int data_cnt, int meas_data[]) {
                    // The parameter is marked @NonNull but is still checked, so a null device is
                    // dropped here and never forwarded.
                    if (device == null)
                        return;

                    callbacks.onMeasStateChanged(device, meas_type, position, data_cnt, meas_data);
                }
            });
            enableNotifications(mMEAS_Characteristic).enqueue();

            // Log Characteristic 준비
            setNotificationCallback(mLOG_Characteristic).with(mFendeNexLogDataCallBack);
            enableNotifications(mLOG_Characteristic).enqueue();
        }

        @Override
        protected boolean isRequiredServiceSupported(@NonNull final BluetoothGatt gatt) {
            // Charcteristic 를 맵핑시키는 부분
            final BluetoothGattService SERVICE = gatt.getService(LBS_UUID_SERVICE);
            // If the service is missing, all three fields stay null and the check below returns
            // false, so the device is reported as not supported.
            if (SERVICE != null) {
                mCTL_Characteristic = SERVICE.getCharacteristic(LBS_UUID_CONTROL);
                mMEAS_Characteristic = SERVICE.getCharacteristic(LBS_UUID_MEAS);
                mLOG_Characteristic= SERVICE.getCharacteristic(LBS_UUID_LOG);
            }

            // Only PROPERTY_WRITE is accepted; a control characteristic that allows only
            // write-without-response fails the check.
            boolean CTLWrite = false;
            if (mCTL_Characteristic != null) {
                final int CTLproperties = mCTL_Characteristic.getProperties();
                CTLWrite = (CTLproperties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0;
            }

            // 모든 Charcteristic 과 적용된 BLE 서비스가 맞춰지는 경우 모든 기능을 사용할 수 있도록 한다.
            return mMEAS_Characteristic != null && mLOG_Characteristic != null && CTLWrite;
        }

        @Override
        protected boolean isOptionalServiceSupported(@NonNull final BluetoothGatt gatt) { /* no optional service */

            return super.isOptionalServiceSupported(gatt);
        }

        @Override
        protected void onDeviceReady() {
            super.onDeviceReady();
        }

        @Override
        protected void onManagerReady() {
            super.onManagerReady();
        }

        @Override
        protected void onDeviceDisconnected() {
            // Clearing the fields turns both send methods into no-ops until services are
            // discovered again.
            mCTL_Characteristic = null;
            mMEAS_Characteristic = null;
            mLOG_Characteristic = null;
        }
    };

    @NonNull
    @Override
    protected BleManagerGattCallback getGattCallback() {
        return mGattCallback;
    }

    /**
     * Callback handles BLE profiles
     * 이름 변경하지 마시오,, 코드와 연결되야 합니다..
     * 외부의 CallBack
     *
     */
    public final FendeNexLogDataCallBack mFendeNexLogDataCallBack = new FendeNexLogDataCallBack() {
        @Override
        public void onLogDataReceivePercent(float percent){
            callbacks.onLogDataReceivePercent(percent);
        }

        @Override
        public void onLogStateChanged(byte[] bytes){
            callbacks.onLogStateChanged(bytes);
        }
    };

    public RD200Manager(@NonNull final Context context) {
        super(context);
    }

    public void setLogger(final LogSession session) {
        this.mLogSession = session;
    }

    /**
     * 디바이스로 Reset 명령어를 보낼 때 사용한다.
     * @param cmd   명령값
     */
    public void send(int cmd) {
        // Are we connected?
        if (mCTL_Characteristic == null)
            return;

        // Only the low 8 bits of cmd are sent, e.g. cmd 0x1A5 goes out as the single byte 0xA5.
        final byte[] buffer = new byte[1];
        buffer[0] = (byte) cmd;

        // split() sends the buffer in MTU-sized packets, and the with callback runs once per
        // packet.
        writeCharacteristic(mCTL_Characteristic, buffer).split().with(((device, data) -> {
            log(Log.DEBUG, data.size() + " bytes were sent");
        })).done(device -> log(LogContract.Log.Level.APPLICATION, "Device name set to \"" + buffer + "\"")).fail((device, status) -> log(Log.WARN, "Failed to change device name")).enqueue();
    }

    /**
     * 기기(디바이스)로 명령어 보낼 때 사용
     * @param cmd           명령값
     * @param data_length   데이터 길이
     * @param send_data     보낼 데이터
     */
    public void send(int cmd, byte data_length, byte[] send_data) {
        // Are we connected?
        if (mCTL_Characteristic == null)
            return;

        // The frame is [cmd][length][payload]; for example cmd 0x10, length 3 and data {1,2,3}
        // give the 5 bytes {0x10, 3, 1, 2, 3}. data_length is a signed byte, so it must be 0..127,
        // and send_data needs at least that many bytes.
        final byte[] buffer = new byte[2 + data_length];
        buffer[0] = (byte) cmd;
        buffer[1] = data_length;

        int i = 2;
        int j = 0;
        while (j < data_length) {
            buffer[i] = send_data[j];
            i++;
            j++;
        }
        writeCharacteristic(mCTL_Characteristic, buffer).split().with(((device, data) -> {
            log(Log.DEBUG, data.size() + " bytes were sent");
        })).done(device -> log(LogContract.Log.Level.APPLICATION, "Device name set to \"" + buffer + "\"")).fail((device, status) -> log(Log.WARN, "Failed to change device name")).enqueue();
    }


}
