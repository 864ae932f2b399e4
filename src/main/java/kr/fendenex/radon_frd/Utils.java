package kr.fendenex.radon_frd;

import android.os.SystemClock;

import java.util.Calendar;
import java.util.Locale;

/**
 * Delays and the byte, number and date conversions used by the device protocol.
 */
public class Utils {

    public static void ms100_delay() {
        SystemClock.sleep(100);
    }

    /** A short pause between two commands. */
    public static void ms_delay() {
        SystemClock.sleep(50);
    }

    public static void s_delay() {
        SystemClock.sleep(1000);
    }

    /** Two bytes, most significant first, each taken as unsigned: {0x83, 0xE8} gives 33768. */
    public static int int2_To_Int(int[] buf) {
        return ((buf[0] & 0xFF) << 8) | (buf[1] & 0xFF);
    }

    /** Four bytes, most significant first, each taken as unsigned. */
    public static int int4_To_Int(int[] buf) {
        return ((buf[0] & 0xFF) << 24) | ((buf[1] & 0xFF) << 16) | ((buf[2] & 0xFF) << 8) | (buf[3] & 0xFF);
    }

    /** The inverse of int2_To_Int: the low two bytes, most significant first. */
    public static byte[] intToByte_new2byte(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /** The float's four bytes, most significant first. */
    public static byte[] float2ByteArray(float value) {
        int bits = Float.floatToIntBits(value);
        return new byte[]{(byte) (bits >> 24), (byte) (bits >> 16), (byte) (bits >> 8), (byte) bits};
    }

    /**
     * Four bytes from offset, least significant first: the order a float is sent in after
     * reversing float2ByteArray, so a value sent and read back is the same.
     */
    public static float arr2float(int[] buf, int offset) {
        int bits = (buf[offset] & 0xFF) | ((buf[offset + 1] & 0xFF) << 8)
                | ((buf[offset + 2] & 0xFF) << 16) | ((buf[offset + 3] & 0xFF) << 24);
        return Float.intBitsToFloat(bits);
    }

    /** The characters of data[from..to). */
    public static String Array_to_String(int from, int to, int[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to; i++)
            sb.append((char) (data[i] & 0xFF));
        return sb.toString();
    }

    /**
     * dt is {yy, MM, dd, HH, mm, ss}. Mode 1 gives "yyyy.MM.dd HH:mm:ss"; mode 0 the tab-separated
     * form LogFile_Write uses, "yy\tMM\tdd\t/\tHH\tmm\t".
     */
    public static String DataTime_Convert_To_String(int mode, int[] dt) {
        String[] sep = mode == 1 ? new String[]{".", ".", " ", ":", ":", ""} : new String[]{"\t", "\t", "\t/\t", "\t", "\t"};
        StringBuilder sb = new StringBuilder(mode == 1 ? "20" : "");
        for (int idx = 0; idx < sep.length; idx++)
            sb.append(FileManager.DataTime_Length_Check(dt[idx])).append(sep[idx]);
        return sb.toString();
    }

    /**
     * The time of a table's last record as "yyyy.MM.dd HH:mm:ss": mode 0 (type 0 tables) has
     * records 10 minutes apart, any other mode 60 minutes.
     */
    public static String EndDataTime_Calculator(int mode, int count, int[] dt) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2000 + dt[0], dt[1] - 1, dt[2], dt[3], dt[4], dt[5]);
        calendar.add(Calendar.MINUTE, Math.max(0, count - 1) * (mode == 0 ? 10 : 60));
        return String.format(Locale.US, "%1$tY.%1$tm.%1$td %1$tH:%1$tM:%1$tS", calendar);
    }

    /** "Time(hh:mm:ss) : 1D 05:03:09" for 104589 seconds. */
    public static String Display_Process_Time_From_Sec(int type, int seconds) {
        return String.format(Locale.US, "Time(hh:mm:ss) : %dD %02d:%02d:%02d",
                seconds / 86400, seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
