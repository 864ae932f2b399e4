/*
 * Collects a log download that arrives as a run of BLE packets of up to 20 bytes into one buffer,
 * reports progress after each packet, and hands the buffer up once enough bytes have come in.
 * logDataNoSet must be called first to set the device type, mode, phase index and expected size.
 * Until then RecByteSize stays 0, so every non-empty packet is ignored. Subclasses supply the two
 * FendeNexLogCallback methods and parse the buffer themselves.
 */
package kr.fendenex.radon_frd.BLE.callBack;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.callback.profile.ProfileDataCallback;
import no.nordicsemi.android.ble.data.Data;

public abstract class FendeNexLogDataCallBack implements ProfileDataCallback, FendeNexLogCallback {
    private int deviceType = 0;
    private int logDataType = 0;
    private boolean engineerMode;
    private boolean flagLogData = false;
    private byte[] LogRawData;
    private int LogRecByte = 0;
    private int RecByteSize = 0;


    /**
     * Resets the receive state for a new log phase: a fresh 80000-byte buffer, a zero write
     * position, and an expected byte count of twice size.
     */
    public void logDataNoSet(int deviceType, boolean engineerMode, int size, int logDataType)
    {
        this.engineerMode = engineerMode;
        this.deviceType = deviceType;
        this.logDataType = logDataType;

        //LOG Data 수신하기위한 Buffer 할당
        LogRawData = new byte[80000];
        flagLogData = true;
        LogRecByte = 0;
        RecByteSize = size * 2;
        RecPacketSize = RecByteSize;
        // Rounds up to whole 20-byte packets, e.g. 2010 becomes 2020 and 2006 becomes 2020.
        RecPacketSize = (RecPacketSize + 19) / 20 * 20;   //최대 mtu가 20 byte이기때문에 요구

    }

    /**
     * The expected byte count rounded up to whole 20-byte packets, used only as the progress
     * denominator. It can be 0 only when RecByteSize is 0, and then the receive branch never runs.
     */
    private int RecPacketSize;

    @Override
    public void onDataReceived(BluetoothDevice device, Data data) {
        if(data.size() == 0)
        {
            onInvalidDataReceived(device, data);
            return;
        }

        {
            //Log Data 수신시
            if(0 < RecByteSize)
            {
                //명의Data 만큼 별도의 버퍼에 저장한다.
                final byte[] value = data.getValue();
                // Copies at most 20 bytes and never past the end of the 80000-byte buffer. Once
                // the buffer is full, further packets go to onInvalidDataReceived.
                final int length = Math.min(Math.min(value.length, 20), LogRawData.length - LogRecByte);
                if(length <= 0)
                {
                    onInvalidDataReceived(device, data);
                    return;
                }
                System.arraycopy(value, 0, LogRawData, LogRecByte, length );
                // Advances by a full 20-byte slot whatever the packet length, which matches the
                // packet rounding of RecPacketSize.
                LogRecByte = LogRecByte + 20;

                float per = 0.0f;
                // Works out to LogRecByte * 100 / RecPacketSize. For example, with size 1005 the
                // expected count is 2010 and RecPacketSize is 2020, so after 101 packets recPer is
                // 100.
                float recPer = LogRecByte * 1000.0f / (RecPacketSize * 100.0f) * 10.0f;

                // Maps this phase's progress into its share of the whole download. Type 1 has
                // three thirds offset by logDataType, so phase 1 at recPer 50 gives 16.67 + 33.3 =
                // 49.97. A logDataType with no branch leaves per at 0.
                if(deviceType == 1)
                {
                    if(logDataType == 0)
                        per = recPer / 3.0f;
                    else if(logDataType == 1)
                        per = recPer / 3.0f + 33.3f;
                    else if(logDataType == 2)
                        per = recPer / 3.0f + 66.6f;
                }
                else if(deviceType == 2)
                {
                    // In engineer mode, type 2 splits progress into five phases of 20 percent
                    // each.
                    if(engineerMode == true)
                    {
                        if(logDataType == 0)
                            per = recPer / 5.0f;
                        else if(logDataType == 1)
                            per = 20.0f + recPer / 5.0f;
                        else if(logDataType == 2)
                            per = 40.0f + recPer / 5.0f;
                        else if(logDataType == 3)
                            per = 60.0f + recPer / 5.0f;
                        else if(logDataType == 4)
                            per = 80.0f + recPer / 5.0f;
                    }
                    else
                    {
                        if(logDataType == 0)
                            per = recPer / 3.0f;
                        else if(logDataType == 1)
                            per = recPer / 3.0f + 33.3f;
                        else if(logDataType == 2)
                            per = recPer / 3.0f + 66.6f;
                    }
                }
                else
                {
                    // Any other device type reports this phase's progress unscaled.
                    per = recPer;
                }

                onLogDataReceivePercent(per);


                //명의 Data가 모두 업데이트되면 Event 발생
                if(RecByteSize <= LogRecByte)
                {
                    // Passes the whole 80000-byte buffer, and bytes past the received data stay
                    // zero. Because LogRecByte is not reset here, this fires again on every later
                    // packet until logDataNoSet is called.
                    onLogStateChanged(LogRawData);

                }
            }


            //Data Parse는 상위 클래스(앱)에서 구현한다.(onLogStateChanged)
        }
    }
}
