/*
 * Defines command codes as int constants, grouped by name prefix, for wherever a command byte is
 * built or matched; the class holds nothing else. Many values are shared by two or more constants,
 * both inside a prefix group and across groups, so a code alone does not show which constant
 * produced it.
 */
package kr.fendenex.radon_frd;

/**
 * Every field is a static final int set from a literal, so each is a compile-time constant that
 * javac copies into the classes that use it; a changed value takes effect there only after those
 * classes are recompiled.
 */
public class Command {
    /**
     * 0x10 is also the value of cmd_BASIC_INFO_QUERY and cmd_FRD_START_STOP; two of them cannot be
     * case labels in one switch, because duplicate case values do not compile.
     */
    public static final int cmd_START_STOP = 0x10;
    public static final int cmd_Parameter_Setup = 0x12;
    public static final int cmd_Parameter_Query = 0x13;
    /**
     * Same values as cmd_Parameter_Setup and cmd_Parameter_Query just above, so either spelling
     * yields the identical code.
     */
    public static final int cmd_PARAMETER_SETUP = 0x12;
    public static final int cmd_PARAMETER_QUERY = 0x13;
    public static final int cmd_SENSOR_QUERY = 0x15;
    /**
     * Every value here lies between 0x10 and 0xF3 and fits one unsigned byte. Codes of 0x80 and
     * above turn negative when cast to a Java byte: 0xDB becomes -37, so a received byte b must be
     * compared as (b & 0xFF) == cmd_MOD_CORRECTION_FACTOR_QUERY.
     */
    public static final int cmd_MOD_CORRECTION_FACTOR_QUERY = 0xDB;
    public static final int cmd_MOD_CORRECTION_FACTOR_SET = 0xDA;
    public static final int cmd_DC_LEVEL = 0x22;
    public static final int cmd_FRD_MEAS_STATUS_QUERY = 0x20;
    /**
     * 0xA3 is also cmd_FRD_MODEL_NAME_RETURN, and 0xA4 on the next line is also
     * cmd_FRD_BLE_NOTI_SET.
     */
    public static final int cmd_SN_Set = 0xA3;
    public static final int cmd_SN_QUERY = 0xA4;
    public static final int cmd_MODEL_NAME_SET = 0xA7;
    public static final int cmd_MODEL_NAME_RETURN = 0xA8;
    public static final int cmd_VIB_LEVEL = 0xA6;
    public static final int cmd_CONFIG_QUERY = 0xAC;
    public static final int cmd_FRD_MODEL_NAME_SET = 0xA1;
    public static final int cmd_MEAS_QUERY = 0x50;
    public static final int cmd_BASIC_INFO_QUERY = 0x10;
    public static final int cmd_RESULT_ALL_QUERY = 0x92;
    public static final int cmdE_CONFIG_DATA_CLEAR = 0x97;
    public static final int cmdE_Module_Information = 0x98;
    public static final int cmdE_PROTECT_QUERY=0x94;

    /**
     * Holds 0xB4, the same code as cmd_BLE_PROCESS_TIME_QUERY, while cmd_BLE_BASIC_INFOR_QUERY
     * uses 0xBF.
     */
    public static final int cmdB_BLE_BASIC_INFOR_QUERY = 0xB4;

    public static final int cmd_BLE_BASIC_INFOR_QUERY = 0xBF;
    public static final int cmd_BLE_VERSION_QUERY = 0xAF;
    public static final int cmd_BLE_MODEL_NAME_QUERY = 0xB1;
    public static final int cmd_BLE_PROCESS_TIME_QUERY = 0xB4;
    public static final int cmd_BLE_CONFIG_QUERY = 0xB2;
    public static final int cmd_BLE_STATUS_QUERY = 0x51;
    public static final int cmd_BLE_LOG_ONOFF = 0xE4;
    public static final int cmd_BLE_LOG_DATA_READY = 0xE5;
    public static final int cmd_BLE_LOG_DATA_QUERY = 0xE2;
    public static final int cmd_BLE_LOG_INFOR_QUERY = 0xE0;
    public static final int cmd_BLE_LOG_TABLE_QUERY = 0xE1;
    public static final int cmd_BLE_LOG_TABLE_Delete = 0xE3;
    public static final int cmd_BLE_CORRECT_FACTOR_QUERY = 0xD3;
    public static final int cmd_BLE_RESET = 0xC1;
    public static final int cmd_BLE_MEASUREMENT_QUERY = 0xB3;
    public static final int cmd_BLE_START_STOP = 0xC0;

    public static final int cmd_BLE_DC_LEVEL_QUERY = 0xD4;
    public static final int cmd_BLE_SERIAL_No_QUERY = 0xB0;
    public static final int cmd_BLE_CORRECT_FACTOR_SET = 0xD2;
    public static final int cmd_BLE_SERIAL_NO_SET = 0xD1;
    public static final int cmd_BLE_MODEL_NAME_SET = 0xD6;

    public static final int cmd_BLE_PROTECT_RESET = 0xD7;
    public static final int cmd_BLE_CALIBRATION_FACTOR = 0xB6;
    public static final int cmd_BLE_SENSOR_QUERY = 0xB5;

    public static final int cmd_BLE_COM_STATUS = 0xBA;
    public static final int cmd_BLE_CONFIGURE_SET = 0xC4;
    public static final int cmd_BLE_UNIT_SET = 0xC2;
    public static final int cmd_BLE_DATE_TIME_SET = 0xC3;


     public static final int cmd_BLE_BUZZER_SET = 0xA9;
    public static final int cmd_BLE_WARNING_SET = 0xAA;

    /**
     * cmd_FRD_SN_Set (0xA0) and cmd_FRD_SN_QUERY (0xA2) share their values with
     * cmd_BLE_RD200_RESET and cmd_BLE_RD200_UNIT_Set, and cmd_FRD_MODEL_NAME_SET (0xA1) shares its
     * value with cmd_BLE_RD200_Date_Time_Set.
     */
    public static final int cmd_FRD_SN_Set = 0xA0;
    public static final int cmd_FRD_SN_QUERY = 0xA2;

    public static final int cmd_FRD_MODEL_NAME_RETURN = 0xA3;

    public static final int cmd_FRD_SENSOR_QUERY = 0x15;

    public static final int cmd_FRD_CORRECTION_QUERY = 0xB7;//183

    public static final int cmd_FRD_START_STOP = 0x10;//16
    public static final int cmd_FRD_LOG_ONOFF = 0x14;//20
    public static final int cmd_FRD_LOG_DATA_QUERY = 0x32;//50
    public static final int cmd_FRD_LOG_TABLE_QUERY = 0x31;//49
    public static final int cmd_FRD_LOG_DATA_DELETE = 0x33;//51
    public static final int cmd_FRD_LOG_DATA_READY = 0x34;//52

    public static final int cmd_FRD_BLE_NOTI_SET = 0xA4;//164

    /**
     * 0xB6, 0xB5 and 0xB2 here equal cmd_BLE_CALIBRATION_FACTOR, cmd_BLE_SENSOR_QUERY and
     * cmd_BLE_CONFIG_QUERY.
     */
    public static final int cmd_FRD_CORRECTION_SET = 0xB6;//182
    public static final int cmd_FRD_LOG_BASIC_INFO_QUERY = 0xB5;//181
    public static final int cmd_FRD_Date_Time_Set = 0xB2;//178

    public static final int cmd_BLE_RD200_RESET= 0xA0;
    public static final int cmd_BLE_RD200_Date_Time_Set= 0xA1;
    public static final int cmd_BLE_RD200_UNIT_Set= 0xA2;

    /**
     * 0xE0 through 0xE5 in this group repeat the six cmd_BLE_LOG_ codes, which span the same
     * range.
     */
    public static final int cmd_EEPROM_SAVE_ONOFF = 0xE0;//224

    public static final int cmd_EEPROM_SHORT_INFO_QUERY = 0xE1;
    public static final int cmd_EEPROM_sDATA_SEND_QUERY = 0xE2;
    public static final int cmd_EEPROM_LRAGE_SHORT_DATA_QUERY = 0xE3;

    public static final int cmd_EEPROM_LONG_INFO_QUERY = 0xE4;
    public static final int cmd_EEPROM_LONG_DATA_SEND_QUERY = 0xE5;
    public static final int cmd_EEPROM_LRAGE_LONG_DATA_QUERY = 0xE6;

    public static final int cmd_EEPROM_BASIC_INFO_QUERY = 0xE8;//232
    public static final int cmd_EEPROM_LONG_DATA_CLEAR = 0xE7;//231

    /**
     * 0xE8 is also cmd_EEPROM_BASIC_INFO_QUERY.
     */
    public static final int cmd_RD200_SHORT_INFO_QUERY = 0xE8;//232
    public static final int cmd_RD200_LONG_INFO_QUERY = 0xE9;//233



    /**
     * 0xF1 to 0xF3 are the only codes above 0xE9, and no other constant shares them.
     */
    public static final int cmd_MODULE_1DAY_AVG_QUERY = 0xf1;//241
    public static final int cmd_BLE_LOG_DATA_QUERY_FOR_M1 = 0xf2;//242
    public static final int cmd_BLE_LOG_DATA_QUERY_FOR_M2 = 0xf3;//243


}
