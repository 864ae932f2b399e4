/*
 * Parses each measurement notification and passes the result to onMeasStateChanged. Byte 0 is a
 * count, byte 1 is the number of readings, and from byte 2 on each byte is one unsigned reading.
 * Empty packets and packets whose count is 0 go to onInvalidDataReceived.
 */
package kr.fendenex.radon_frd.BLE.callBack;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.callback.profile.ProfileDataCallback;
import no.nordicsemi.android.ble.data.Data;

public abstract class FendeNexMeasDataCallBack implements ProfileDataCallback, FendeNexMeasCallBack {
    private static final String TAG = "FendeNexMeasDataCallBack";
    private static final boolean D = false;


    @Override
    public void onDataReceived(final BluetoothDevice device, final Data data) {
        parse(device, data);
    }

    private void parse(final BluetoothDevice device, final Data data)
    {
        if(data.size() == 0)
        {
            onInvalidDataReceived(device, data);
            return;
        }

        //데이터의 첫번째 바이트는 DownCount값이다
        int event = 0;
        int count = data.getIntValue(Data.FORMAT_UINT8, 0);

        //데이터의 두번째 바이트는 Current Adc값의 수량이다.
        int size = data.getIntValue(Data.FORMAT_UINT8, 1);

        // Caps the readings at 18 so that 2 header bytes plus the readings fit in 20 bytes.
        if(size >= 18 )
            size = 18;

        //Down Count값이 0이면 유효하지 않은 데이터로 처리한다.
        if(count == 0) {
            onInvalidDataReceived(device, data);
            return;
        }

        int buffer[] = new int[size];

        if(size > 0) {
            for (int i = 0; i < size; i++)
                buffer[i] = data.getIntValue(Data.FORMAT_UINT8, i + 2);   //Current Adc값을 읽어들인다.

        }


        // The event id is always 0 here, and the count from byte 0 is passed in the model
        // argument.
        onMeasStateChanged(device, event, count, size, buffer);

    }
}
