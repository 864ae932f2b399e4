/*
 * Holds a device session's mutable state in one serializable object: flags, fixed-size arrays,
 * four inner-class instances and one static nested log container, each created once by field
 * initializers. It has no methods; code in the same package reads and writes the package-private
 * fields directly, and other packages reach only the public ones. _ProcessTime, _MeasData, _Status
 * and _Config are inner classes, so each instance refers back to its DataBuffer, and serializing
 * the buffer writes them with it.
 */
package kr.fendenex.radon_frd;

import java.io.Serializable;

public final class DataBuffer implements Serializable {
    /**
     * Fixed stream identifier for DataBuffer; data written under a different value fails to
     * deserialize with InvalidClassException. The nested classes declare none, so theirs is
     * computed from their structure and changes whenever their members change.
     */
    private static final long serialVersionUID = 21;
    boolean FileActivityView = false;
    boolean InitFlag = false;
    boolean InitFirstRecCMDFlag = false;
    /**
     * Fixed lengths of 9 and 10; an index outside 0-8 or 0-9 throws
     * ArrayIndexOutOfBoundsException, and every element starts false.
     */
    boolean[] InitRecCMDFlag = new boolean[9];
    boolean[] InitFRDRecCMDFlag = new boolean[10];
    int[] RecData = new int[20];
    int InitFRDTableCnt;
    boolean BasicData_Query_Status = false;
    boolean Rec_Data_Flog = false;
    boolean UserSet = false;
    boolean UserSetUnit = false;
    boolean UserSetWarning = false;
    boolean UserSetModelName = false;
    boolean UserSetSN = false;
    boolean UserSetBuzzer = false;
    boolean UserSetLogSave = false;
    boolean engMode;
    public int FRD400Type;
    public String Unit_str;
    public String Unit_Point;

    public String Unit_MPoint;
    public String Unit_LPoint;

    public String Unit_M2Point;
    public String Unit_PeakPoint;

    public int DeviceType;
    public boolean EngineerMode = false;

    /**
     * Each object is built once per DataBuffer; the inner ones are created through this buffer and
     * belong to it.
     */
    public _ProcessTime ProcessTime = new _ProcessTime();
    public _MeasData MeasData = new _MeasData();
    public _Status Status = new _Status();
    public _Config Config = new _Config();

    public _LogData LogData = new _LogData();


    public static class _LogData implements Serializable {
        int TableProcessCnt;
        public int TableRecIndex;
        int TableSendIndex;
        int TableTotalIndex;
        public int TableSave;
        int SendTableSave;
        public int recLogType;
        public int sendLogType;
        /**
         * Ten slots that stay null until a _StermData is assigned, so readers must check for null;
         * LogRawData is a fixed 3000-byte area.
         */
        public _StermData[] TableData = new _StermData[10];
        byte[] LogRawData = new byte[3000];
        int TableNowIndex,LogRecByte,RecByteSize,sendLogIdx,Rec_CheckSum,Cal_CheckSum,LogDataRecCnt;
        float RecBytePercent,OldRecBytePercent;
        boolean flagStart = false;

        /**
         * Static nested, so a _StermData holds no link to an outer object; its Value, Value_M1,
         * Value_M2, dateTimeStr, BaroMeter, Humi and Temp arrays start null, while DataTime and
         * END_DataTime get six entries each.
         */
        public static class _StermData implements Serializable {
            public int DataNo;
            public String StartDateTimeString;
            public String EndDateTimeString;
            String StartDateTimeTabString;
            String EndDateTimeTabString;
            int Year,Mon,Day,Hour,Min,Sec;
            int[] DataTime = new int[6];
            int[] END_DataTime = new int[6];
            int Save_Status;
            public float[] Value,Value_M1,Value_M2;
            public String[] dateTimeStr;
            int[] BaroMeter,Humi;
            float[] Temp;
            String Name;
            int checkSum;
            float peakpCi;

        }
    }




    /**
     * Non-static inner class: each _ProcessTime keeps a hidden reference to its DataBuffer, so
     * serializing one on its own also writes the whole enclosing buffer.
     */
    public class _ProcessTime implements Serializable {

        public int clockDayCount;
        public int clockHour;
        public int clockMin;
        public int clockSec;
        int sTimeDay,sTimeMon,sTimeYear,sTimeMin,sTimeHour,sTimeSec;
    }

    public class _MeasData implements Serializable {
        public int flagResultOK;
        public float measValue;
        public float FRD_Avg_pCi;
        public float FRD_L_pCi;
        public float peakpCi;
        public int Barometer;
        public int Humi;
        public int Temp;
        public int MeasStatus;
        int SendMeasStatus;
        public int pulseCount10min;
        public int pulseCount60min;
        String frdAvgStr;
        public String frdLongStr;
        public int PulseCount;
        public float m1dValue,m1monthValue,m2dValue;
        float m1dValue_forM1,m1dValue_forM2;
    }

    public class _Status implements Serializable {

        public int ProcTime;
        public int DeviceStatus;
        public int VibStatus;
    }

    public class _Config implements Serializable {


        /**
         * Rec and Send fields are separate values; setting one of a pair leaves the other
         * unchanged.
         */
        int RecBuzzerStatsus,
                SendBuzzerStatsus,
                RecSLogSaveStatus,
                SendSLogSaveStatus;

        int RecAlramStatus;
        int SendAlramStatus;
        public int RecUnit;
        public int RecAvgTimeSet;
        public int RecLongSetpSet;
        int SendUnit;
        int SendAvgTimeSet;
        int SendLongSetpSet;
        int VibLevel = 1250;
        String Rec_SN_SN;
        String Rec_SN_Date;
        String Rec_Model_Name;
        String Send_SN_SN;
        String Send_SN_Date;
        String Send_Model_Name;
        float RecAlarmValue = 0;
        /**
         * These starting values apply only to newly constructed objects; a deserialized _Config
         * takes its values from the stream instead.
         */
        float RecCalibrationFactor = 0.50f,
                RecModuleFactor = 0.50f;
        String realSn = "";
        boolean Correction_Factor = false;
        /**
         * Five entries, all zero until written.
         */
        public int[] adcValue = new int[5];
        int MOD_Rec_CH;
        int MOD_Rec_Protection_Cnt;
        int MOD_Rec_Operation_Cnt;
        float MOD_Send_Factor = 0.50f,MOD_Rec_Factor = 0.50f;
        boolean MOD_Rec_Factor_Flag = false;

        String bleFW_Version;
        int SendCnt = 0,modConfigQueryCheckCnt = 0;
        boolean MOD_RecModConfig_Flag = false;

        public float avgCPM;


        int MOD_Rec_DeviceType,MOD_Send_DeviceType;
        int MOD_Rec_SN_SN,MOD_Send_SN_SN;
        int MOD_Rec_SN_Date,MOD_Send_SN_Date;

    }


}
