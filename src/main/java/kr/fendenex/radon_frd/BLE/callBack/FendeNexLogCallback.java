/*
 * Callbacks that receive a finished log buffer and the download progress as a percentage.
 */
package kr.fendenex.radon_frd.BLE.callBack;

public interface FendeNexLogCallback {
    void onLogStateChanged(byte[] data);

    void onLogDataReceivePercent(float per);

}
