package kr.fendenex.radon_frd.BLE;

import kr.fendenex.radon_frd.BLE.callBack.FendeNexLogCallback;
import kr.fendenex.radon_frd.BLE.callBack.FendeNexMeasCallBack;

import no.nordicsemi.android.ble.BleManagerCallbacks;

// Activity 및 Fragment 코드에 연결되야한다.
public interface RD200ManagerCallbacks extends BleManagerCallbacks, FendeNexMeasCallBack, FendeNexLogCallback {
    // 반드시 해야함
// Manger Callback(RD200Manager) 과 연결됨

}
