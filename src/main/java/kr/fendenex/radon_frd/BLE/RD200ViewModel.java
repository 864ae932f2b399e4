/*
 * Bridges the RD200Manager Bluetooth LE link and the screens that observe it. The constructor
 * creates one manager and registers this object as its callbacks, so connection events and the
 * measurement and log packets the manager decodes arrive here and are republished as LiveData.
 * Commands go the other way: dataSend hands them to the manager, which writes them to the control
 * characteristic. connect stores the device and starts the link, and disconnect clears that device
 * so a later connect is accepted again.
 */
package kr.fendenex.radon_frd.BLE;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import kr.fendenex.radon_frd.R;
import kr.fendenex.radon_frd.SCAN.DiscoveredBluetoothDevice;

import no.nordicsemi.android.log.LogSession;
import no.nordicsemi.android.log.Logger;

/**
 * RD200ViewModel class connects RD200Manager and Main Activity
 * Main Activity can only interact with RD200ViewModel
 * RD200ViewModel interact with Related Manger
 */
public class RD200ViewModel extends AndroidViewModel implements RD200ManagerCallbacks{
    private static final String TAG = "RD200ViewModel";
    private static final boolean D = true;
    // Connections states
    private final MutableLiveData<String> mConnectionState = new MutableLiveData<>();
    /**
     * Set true when the link comes up and false on disconnecting, disconnected or link loss, so it
     * follows the link itself rather than service readiness.
     */
    private final MutableLiveData<Boolean> mIsConnected = new MutableLiveData<>();
    /**
     * Posted true from onDeviceReady and false from onDeviceNotSupported, after the manager has
     * checked that the radon service and its characteristics are present.
     */
    private final SingleLiveEvent<Boolean> mIsSupported = new SingleLiveEvent<>();
    /**
     * A Void stream whose only payload is null, so observers react to the event itself each time
     * the device becomes ready.
     */
    private final MutableLiveData<Void> mOnDeviceReady = new MutableLiveData<>();

    // Receive Data Livedata
    private final MutableLiveData<List<Integer>> mRecCMD = new MutableLiveData<>();
    /**
     * Each value is laid out as [position, data_cnt, data...]; see onMeasStateChanged.
     */
    private final MutableLiveData<List<Integer>> mRecBleData = new MutableLiveData<>();
    private final MutableLiveData<List<Byte>> mRecLogData = new MutableLiveData<>();
    private final MutableLiveData<Float> mLogPercent = new MutableLiveData<>();

    // RD200Manager
    private final RD200Manager mRD200Manager;
    /**
     * The device chosen by connect and reused by reconnect; null means no connection has been
     * asked for.
     */
    private BluetoothDevice mDevice;

    public RD200ViewModel(@NonNull final Application application) {
        super(application);
        // Initialize Manager
        mRD200Manager = new RD200Manager(getApplication());
        // Without this registration the manager's connection and data events would have no
        // receiver, and none of the LiveData here would change.
        mRD200Manager.setGattCallbacks(this);
    }

    public LiveData<Void> isDeviceReady() {
        return mOnDeviceReady;
    }

    public LiveData<String> getConnectionState() {
        return mConnectionState;
    }

    public LiveData<Boolean> isConnected() {
        return mIsConnected;
    }

    public LiveData<List<Integer>> getRecCMD() {
        return mRecCMD;
    }

    public LiveData<List<Integer>> getRecBleData() {
        return mRecBleData;
    }

    public LiveData<List<Byte>> getRecLogData() {
        return mRecLogData;
    }

    public LiveData<Boolean> isSupported() {
        return mIsSupported;
    }

    public LiveData<Float> getLogPercent(){
        return mLogPercent;
    }

    /**
     * Connect to peripheral
     */
    public void connect(final DiscoveredBluetoothDevice device) {
        // A second connect while a device is already stored is ignored, so call disconnect first
        // to switch devices.
        if (mDevice == null) {
            mDevice = device.getDevice();
            final LogSession session = Logger.newSession(getApplication(), null, device.getAddress(), device.getName());  // Logger
            mRD200Manager.setLogger(session);
            reconnect();
        }
    }

    public void reconnect() {
        if (mDevice != null) {
            // Up to 3 retries 100 ms apart, with a direct connection instead of background
            // auto-connect; does nothing until connect has stored a device.
            mRD200Manager.connect(mDevice).retry(3, 100).useAutoConnect(false).enqueue();
        }
    }

    /**
     * Disconnect from peripheral.
     */
    public void disconnect() {
        // Clearing the device first means a later reconnect does nothing until connect is called
        // again.
        mDevice = null;
        mRD200Manager.disconnect().enqueue();
    }

    /**
     * Send int outgoing_data to the bluetooth dongle
     * @param data : outgoing int outgoing_data
     */
    public void dataSend(int data){
        // Sends a single command byte; the manager drops it silently while the control
        // characteristic is unmapped, for example before services are discovered or after a
        // disconnect.
        mRD200Manager.send(data);
    }

    /**
     * Send byte outgoing_data
     * @param outgoing_data_cmd : command
     * @param data_length : outgoing length
     */
    public void dataSend(int outgoing_data_cmd, byte data_length, byte[] outgoing_data){
        // The manager writes [cmd, data_length, payload...], so outgoing_data must hold at least
        // data_length bytes; for cmd 0x10, length 2 and {0x01, 0x02} it writes 4 bytes: 0x10 0x02
        // 0x01 0x02.
        mRD200Manager.send(outgoing_data_cmd, data_length, outgoing_data);
    }

    public void logDataNoSet(final int deviceType, boolean engineerMode, final int size, final int logDataType){
        // Passes these settings to the manager's log-data callback, the same object the manager
        // attaches to the log characteristic, so the settings shape how later log notifications
        // are handled.
        mRD200Manager.mFendeNexLogDataCallBack.logDataNoSet(deviceType, engineerMode, size, logDataType);
    }

    // *_______________________________________________________________BLE Activity related Callback___________________________________________________________________________
    @Override
    protected void onCleared() {
        super.onCleared();
        Log.d(TAG, "onCleared");
        // Disconnect is queued while the manager is connected or still connecting.
        if (mRD200Manager.getConnectionState() != BluetoothProfile.STATE_DISCONNECTED) {
            disconnect();
        }
    }

    @Override
    public void onDeviceConnecting(@NonNull final BluetoothDevice device) {
        if (D){
            Log.d(TAG, "onDeviceConnecting :" + device);
        }
        // postValue is used because these callbacks can arrive off the main thread; if several
        // posts land before the main thread runs, observers see only the last one.
        mConnectionState.postValue(getApplication().getString(R.string.state_connecting));
    }

    @Override
    public void onDeviceConnected(@NonNull final BluetoothDevice device) {
        if (D){
            Log.d(TAG,"onDeviceConnected :" + device);
        }
        // The link is up, but the characteristics are not mapped yet, so sends still do nothing
        // until onDeviceReady.
        mIsConnected.postValue(true);
        mConnectionState.postValue(getApplication().getString(R.string.state_discovering_services));
    }

    @Override
    public void onServicesDiscovered(@NonNull final BluetoothDevice device, final boolean optionalServicesFound) {
        if (D){
            Log.i(TAG, "onServicesDiscovered :" + device + ",  optionalServicesFound : " + optionalServicesFound);
        }
        mConnectionState.postValue(getApplication().getString(R.string.state_initializing));
    }

    @Override
    public void onDeviceDisconnecting(@NonNull final BluetoothDevice device) {
        if (D){
            Log.d(TAG, "onDeviceDisconnecting :" + device);
        }
        mIsConnected.postValue(false);
    }

    @Override
    public void onDeviceDisconnected(@NonNull final BluetoothDevice device) {
        if (D){
            Log.d(TAG, "onDeviceDisconnected :" + device);
        }
        mIsConnected.postValue(false);
    }

    @Override
    public void onLinkLossOccurred(@NonNull final BluetoothDevice device) {
        if (D){
            Log.d(TAG, "onLinklossOccur :" + device);
        }
        mIsConnected.postValue(false);
    }

    @Override
    public void onDeviceReady(@NonNull final BluetoothDevice device) {
        if (D){
            Log.d(TAG, "onDeviceReady :" + device);
        }
        // Reached only after the manager found the service, both notify characteristics and a
        // writable control characteristic, and queued the notification setup.
        mIsSupported.postValue(true);
        mConnectionState.postValue(getApplication().getString(R.string.state_discovering_services_completed, device.getName()));
        // The stored value is always null; observers act on the change itself rather than on its
        // content.
        mOnDeviceReady.postValue(null);
    }

    @Override
    public void onBondingRequired(@NonNull final BluetoothDevice device) {  // BLE_BOND_STATE_BONDING
        if (D){
            Log.d(TAG, "onBondingRequired :" + device);
        }
    }

    @Override
    public void onBonded(@NonNull final BluetoothDevice device) {  // BLE_BOND_STATE_BONDED
        if (D){
            Log.d(TAG, "onBonded :" + device);
        }
    }

    @Override
    public void onBondingFailed(@NonNull final BluetoothDevice device) {
        // Do nothing
    }

    @Override
    public void onError(@NonNull final BluetoothDevice device, @NonNull final String message, final int errorCode) {
        if (D){
            Log.d(TAG, "onError` :" + device + ", msg : " + message + ", errorCode : " + errorCode);
        }
    }

    @Override
    public void onDeviceNotSupported(@NonNull final BluetoothDevice device) {
        if (D){
            Log.d(TAG, "onDeviceNotSupported :" + device);
        }
        // The manager rejects the device when the service is missing, the measurement or log
        // characteristic is absent, or the control characteristic cannot be written.
        mIsSupported.postValue(false);
    }

    //  *___________________________________________________________________CallBack related DATAManger*___________________________
    /**
     * BLE Manger Interface 에서 Data Build 과정이 완료되어 callback 으로 데이터를 수신 받았을 때 사용하는 부분
     *
     * @param data_cnt      측정 데이터 개수
     * @param meas_data     측정 데이터
     */
    @Override
    public void onMeasStateChanged(@NonNull final BluetoothDevice device, int meas_type, int position, int data_cnt, int meas_data[]) {
        // Flattens the packet into one list: for position 5, data_cnt 2 and meas_data {10, 20} the
        // posted list is [5, 2, 10, 20].
        List<Integer> measData = new ArrayList<>();
        measData.add(position);
        measData.add(data_cnt);
        // Only the first data_cnt entries are copied, so meas_data must hold at least that many or
        // the loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data_cnt; i++) {
            measData.add(meas_data[i]);
        }
        mRecBleData.postValue(measData);
    }

    @Override
    public void onLogDataReceivePercent(float percent){
        mLogPercent.postValue(percent);
    }

    /**
     * BLE Manger Interface 에서 Data Build 과정이 완료되어 callback 으로 데이터를 수신 받았을 때 사용하는 부분
     *
     * @param log_data      수신된 로그 데이터
     */
    @Override
    public void onLogStateChanged(byte[] log_data) {
        List<Byte> logData = new ArrayList<>();
            // Boxes every byte into a new list, so each post gives observers their own copy rather
            // than the array passed in.
            for(int i = 0; i < log_data.length; i++){
                logData.add(log_data[i]);
            }
        mRecLogData.postValue(logData);
    }




}
