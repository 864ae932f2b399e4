/*
 * Shows one device's radon readings, elapsed time, pulse counts and status icons in a tab
 * fragment. onCreateView inflates the layout and caches its text views. The hosting code then
 * passes a DataBuffer to uiUpdate, which converts the readings to the configured unit, picks a
 * decimal format for each one, and fills, shows or hides rows by DeviceType, device status and
 * elapsed time. uiUpdate also builds the time and count strings kept in fields, and uiUpdateStatus
 * later writes one of them to the header view along with the connection icon. Both update methods
 * write to views assigned in onCreateView, so that method must run first.
 */
package kr.fendenex.radon_frd.frgMonitor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import kr.fendenex.radon_frd.DataBuffer;
import kr.fendenex.radon_frd.R;
import kr.fendenex.radon_frd.Utils;

public class tabRadon extends Fragment {
    /**
     * Built by uiUpdate and shown later by uiUpdateStatus. It stays empty until the first
     * uiUpdate, so calling uiUpdateStatus before then shows a blank header.
     */
    String  ProcTime = "";
    String  AlphaCnt = "";
    /**
     * Holds the ADC and CPM text. It is rebuilt only when frdAdcShow is set for DeviceType 0 or 1.
     */
    String avdValue = "";

    /**
     * Whether a DeviceType 0 unit has run long enough to show its averaged and long-term results.
     * A setting outside the handled cases leaves the value from the previous call in place.
     */
    boolean frdAvgTermView = false;
    boolean frdLongTermView = false;

    TextView mTextProcessTime;
    TextView mText_S_Result;
    TextView mText_S_Unit;
    TextView mText_M_L_Result;
    TextView mText_M_L_Name;

    TextView mTextPeakName;
    TextView mTextPeakResult;

    TextView mTextM2Name;
    TextView mTextM2Result;

    TextView mTextLName;
    TextView mTextLResult;

    TextView mIconConnected;

    TextView mIconSave;
    TextView mSensor;

    TextView mIconVib;
    TextView mIconStartStop;

    /**
     * Replaced by the caller's buffer on each uiUpdate, so the format strings uiUpdate writes into
     * it also land in the caller's object.
     */
    public DataBuffer mDevice = new DataBuffer();

    /**
     * Converted values used for DeviceType 0 when the average and long-term rows are filled.
     */
    float Rec_Avg_pCi, Rec_FRD_L_pCi;
    /**
     * Converted values for DeviceType 1 and 2. If RecUnit or DeviceType matches no case, the
     * values from the last call remain and are shown again.
     */
    float recPci;
    float recMTerm1DpCi;
    float recMTerm2DpCi;
    float recLTermPci;
    float recPeakPci;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Inflates tab_detail without attaching it to the container, because the fragment framework
     * adds the returned view itself. It keeps every view that uiUpdate and uiUpdateStatus write
     * to.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = getLayoutInflater().inflate(R.layout.tab_detail, container, false);

        mTextProcessTime = rootView.findViewById(R.id.textView_protime);
        mText_S_Result = rootView.findViewById(R.id.textView_sresult);
        mText_S_Unit = rootView.findViewById(R.id.textView_sresult_unit);
        mText_M_L_Result = rootView.findViewById(R.id.textView_mresult);
        mText_M_L_Name = rootView.findViewById(R.id.textView_mresult_name);

        mIconConnected = rootView.findViewById(R.id.textView_conn_status);

        mSensor = rootView.findViewById(R.id.textView_TempHumi);
        mIconSave = rootView.findViewById(R.id.icon_LogSaveStatus);
        mIconVib = rootView.findViewById(R.id.textView_vib_status);
        mIconStartStop = rootView.findViewById(R.id.icon_startStop);

        mTextPeakName = rootView.findViewById(R.id.textView_peak_name);
        mTextPeakResult = rootView.findViewById(R.id.textView_peak_result);

        mTextM2Name = rootView.findViewById(R.id.textView_m2result_name);
        mTextM2Result = rootView.findViewById(R.id.textView_m2result);

        mTextLName = rootView.findViewById(R.id.textView_long_name);
        mTextLResult = rootView.findViewById(R.id.textView_lresult);

        return rootView;
    }

    /**
     * Refreshes the tab from dev in three passes: unit conversion with format choice, then the
     * time and count strings, then the views. frdAdcShow adds raw ADC text to the sensor line. The
     * view pass reads back the format strings chosen in the first pass from dev, so the first pass
     * must stay ahead of the formatting.
     */
    public void uiUpdate(DataBuffer dev, boolean frdAdcShow) {
        mDevice = dev;
        // RecUnit 0 keeps values at their base scale and picks decimals by size. RecUnit 1 scales
        // by 37 and always shows whole numbers.
        switch (mDevice.Config.RecUnit) {
            case 0: {
                switch (mDevice.DeviceType) {
                    case 0: {
                        // The number of decimals shrinks as the value grows: 9.99 formats as 9.99,
                        // 45.678 as 45.7 and 123.4 as 123.
                        if (mDevice.MeasData.FRD_Avg_pCi < 10.00f)
                            mDevice.Unit_Point = "%1.2f";
                        else if (mDevice.MeasData.FRD_Avg_pCi < 100.0f)
                            mDevice.Unit_Point = "%1.1f";
                        else
                            mDevice.Unit_Point = "%1.0f";

                        if (mDevice.MeasData.FRD_L_pCi < 10.00f)
                            mDevice.Unit_MPoint = "%1.2f";
                        else if (mDevice.MeasData.FRD_L_pCi < 100.0f)
                            mDevice.Unit_MPoint = "%1.1f";
                        else
                            mDevice.Unit_MPoint = "%1.0f";

                        Rec_Avg_pCi = mDevice.MeasData.FRD_Avg_pCi;
                        Rec_FRD_L_pCi = mDevice.MeasData.FRD_L_pCi;
                        break;
                    }
                    case 1:
                    case 2: {
                        // Under RecUnit 0, FRD400Type 2 readings are divided by 37 while other
                        // types pass through unchanged. Under RecUnit 1 the roles flip. For
                        // example, a type 2 measValue of 370 becomes 10.0, which is not below 10,
                        // so it gets "%1.1f" and shows as 10.0.
                        if (mDevice.FRD400Type == 2) {
                            recPci = mDevice.MeasData.measValue / 37.0f;
                            recMTerm1DpCi = mDevice.MeasData.m1dValue / 37.0f;
                            recMTerm2DpCi = mDevice.MeasData.m2dValue / 37.0f;
                            recLTermPci = mDevice.MeasData.m1monthValue / 37.0f;
                            recPeakPci = mDevice.MeasData.peakpCi / 37.0f;
                        } else {
                            recPci = mDevice.MeasData.measValue;
                            recMTerm1DpCi = mDevice.MeasData.m1dValue;
                            recMTerm2DpCi = mDevice.MeasData.m2dValue;
                            recLTermPci = mDevice.MeasData.m1monthValue;
                            recPeakPci = mDevice.MeasData.peakpCi;
                        }
                        // The same three-step size rule runs for each of the five values. Each one
                        // writes its own format field, so a large peak does not change the
                        // decimals of the current reading.
                        if (recPci < 10.00f)
                            mDevice.Unit_Point = "%1.2f";
                        else if (recPci < 100.0f)
                            mDevice.Unit_Point = "%1.1f";
                        else
                            mDevice.Unit_Point = "%1.0f";

                        if (recMTerm1DpCi < 10.00f)
                            mDevice.Unit_MPoint = "%1.2f";
                        else if (recMTerm1DpCi < 100.0f)
                            mDevice.Unit_MPoint = "%1.1f";
                        else
                            mDevice.Unit_MPoint = "%1.0f";

                        if (recMTerm2DpCi < 10.00f)
                            mDevice.Unit_M2Point = "%1.2f";
                        else if (recMTerm2DpCi < 100.0f)
                            mDevice.Unit_M2Point = "%1.1f";
                        else
                            mDevice.Unit_M2Point = "%1.0f";

                        if (recLTermPci < 10.00f)
                            mDevice.Unit_LPoint = "%1.2f";
                        else if (recLTermPci < 100.0f)
                            mDevice.Unit_LPoint = "%1.1f";
                        else
                            mDevice.Unit_LPoint = "%1.0f";

                        if (recPeakPci < 10.00f)
                            mDevice.Unit_PeakPoint = "%1.2f";
                        else if (recPeakPci < 100.0f)
                            mDevice.Unit_PeakPoint = "%1.1f";
                        else
                            mDevice.Unit_PeakPoint = "%1.0f";
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 1: {
                switch (mDevice.DeviceType) {
                    case 0: {
                        // Multiplied by 37 without flooring. %1.0f then rounds, so a reading of
                        // 2.5 becomes 92.5 and shows as 93.
                        Rec_Avg_pCi = mDevice.MeasData.FRD_Avg_pCi * 37.0f;
                        Rec_FRD_L_pCi = mDevice.MeasData.FRD_L_pCi * 37.0f;
                        mDevice.Unit_Point = "%1.0f";
                        mDevice.Unit_MPoint = "%1.0f";
                        break;
                    }
                    case 1:
                    case 2: {
                        if (mDevice.FRD400Type != 2) {
                            // Floored before formatting, so 2.5 gives floor(92.5) = 92. That is
                            // one less than DeviceType 0 shows for the same reading.
                            recPci = (float) Math.floor(mDevice.MeasData.measValue * 37.0f);
                            recMTerm1DpCi = (float) Math.floor(mDevice.MeasData.m1dValue * 37.0f);
                            recMTerm2DpCi = (float) Math.floor(mDevice.MeasData.m2dValue * 37.0f);
                            recLTermPci = (float) Math.floor(mDevice.MeasData.m1monthValue * 37.0f);
                            recPeakPci = (float) Math.floor(mDevice.MeasData.peakpCi * 37.0f);
                        } else {
                            recPci = mDevice.MeasData.measValue;
                            recMTerm1DpCi = mDevice.MeasData.m1dValue;
                            recMTerm2DpCi = mDevice.MeasData.m2dValue;
                            recLTermPci = mDevice.MeasData.m1monthValue;
                            recPeakPci = mDevice.MeasData.peakpCi;
                        }

                        mDevice.Unit_Point = "%1.0f";
                        mDevice.Unit_MPoint = "%1.0f";
                        mDevice.Unit_M2Point = "%1.0f";
                        mDevice.Unit_LPoint = "%1.0f";
                        mDevice.Unit_PeakPoint = "%1.0f";
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }

        switch (mDevice.DeviceType) {
            case 0: {
                // DeviceType 0 takes its time text from Utils on Status.ProcTime, and its count
                // text is the pulse count alone.
                ProcTime = Utils.Display_Process_Time_From_Sec(mDevice.DeviceType, mDevice.Status.ProcTime);
                AlphaCnt = "C : " + String.format("%d", mDevice.MeasData.PulseCount);
                break;
            }
            case 1:
            case 2: {
                // Builds the time text from ProcessTime's day, hour, minute and second counters.
                // For example, 3 days, 5 h, 7 min and 42 s give "Time(hh:mm:ss) : 3D 05:07:42".
                ProcTime = "Time(hh:mm:ss) : " + String.format("%d", mDevice.ProcessTime.clockDayCount) + "D ";
                // Values 0 to 9 get a leading zero by hand, which gives the same result as %02d
                // for that range.
                if (mDevice.ProcessTime.clockHour < 10)
                    ProcTime = ProcTime + String.format("0%d", mDevice.ProcessTime.clockHour) + ":";
                else
                    ProcTime = ProcTime + String.format("%d", mDevice.ProcessTime.clockHour) + ":";
                if (mDevice.ProcessTime.clockMin < 10)
                    ProcTime = ProcTime + String.format("0%d", mDevice.ProcessTime.clockMin) + ":";
                else
                    ProcTime = ProcTime + String.format("%d", mDevice.ProcessTime.clockMin) + ":";
                if (mDevice.ProcessTime.clockSec < 10)
                    ProcTime = ProcTime + String.format("0%d", mDevice.ProcessTime.clockSec);
                else
                    ProcTime = ProcTime + String.format("%d", mDevice.ProcessTime.clockSec);
                // RecAvgTimeSet 0 pairs the pulse count with pulseCount60min, and any other
                // setting pairs it with pulseCount10min. For example, 120 and 45 give "C :
                // 120/45".
                if (mDevice.Config.RecAvgTimeSet == 0)
                    AlphaCnt = "C : " + String.format("%d", mDevice.MeasData.PulseCount) + "/" + String.format("%d", mDevice.MeasData.pulseCount60min);
                else
                    AlphaCnt = "C : " + String.format("%d", mDevice.MeasData.PulseCount) + "/" + String.format("%d", mDevice.MeasData.pulseCount10min);
                break;
            }
            default:
                break;
        }

        // Any VibStatus other than 1 clears the vibration icon.
        if (mDevice.Status.VibStatus == 1)
            mIconVib.setBackgroundResource(R.drawable.ic_vib_on);
        else
            mIconVib.setBackgroundResource(android.R.color.transparent);

        // A DeviceStatus of 0 hides only the first middle/long row. The peak, second middle and
        // long rows keep whatever visibility an earlier call gave them.
        if (mDevice.Status.DeviceStatus == 0) {
            mText_S_Result.setText("Waiting...");
            mText_S_Unit.setText("");

            mText_M_L_Name.setVisibility(View.INVISIBLE);
            mText_M_L_Result.setVisibility(View.INVISIBLE);
        } else {
            switch (mDevice.DeviceType) {
                case 0: {
                    // averaged value is shown only after the selected averaging time has passed
                    switch (mDevice.Config.RecAvgTimeSet) {
                        case 0: {
                            // The thresholds for settings 0 to 3 are 600, 1200, 1800 and 3600
                            // ProcTime units. For example, setting 2 with ProcTime 1799 shows
                            // "--", and at 1800 the average appears.
                            if (mDevice.Status.ProcTime < 600)
                                frdAvgTermView = false;
                            else
                                frdAvgTermView = true;
                            break;
                        }
                        case 1: {
                            if (mDevice.Status.ProcTime < 1200)
                                frdAvgTermView = false;
                            else
                                frdAvgTermView = true;
                            break;
                        }
                        case 2: {
                            if (mDevice.Status.ProcTime < 1800)
                                frdAvgTermView = false;
                            else
                                frdAvgTermView = true;
                            break;
                        }
                        case 3: {
                            if (mDevice.Status.ProcTime < 3600)
                                frdAvgTermView = false;
                            else
                                frdAvgTermView = true;
                            break;
                        }
                        default:
                            break;
                    }

                    // The long-term row needs ProcTime 86400 for setting 0 or 172800 for setting
                    // 1. Other settings keep the previous flag.
                    switch (mDevice.Config.RecLongSetpSet) {
                        case 0:
                            if (mDevice.Status.ProcTime < 86400)
                                frdLongTermView = false;
                            else
                                frdLongTermView = true;
                            break;
                        case 1:
                            if (mDevice.Status.ProcTime < 172800)
                                frdLongTermView = false;
                            else
                                frdLongTermView = true;
                            break;
                        default:
                            break;
                    }

                    // Unit_str is set in both branches, so the unit label stays next to the "--"
                    // placeholder while the value is pending.
                    if (frdAvgTermView) {
                        mText_S_Result.setText(String.format(mDevice.Unit_Point, Rec_Avg_pCi) + " ");
                        mText_S_Unit.setText(mDevice.Unit_str);
                    } else {
                        mText_S_Result.setText("-- ");
                        mText_S_Unit.setText(mDevice.Unit_str);
                    }

                    // On DeviceType 0 the save icon follows LogData.TableSave.
                    if (mDevice.LogData.TableSave == 1)
                        mIconSave.setBackgroundResource(R.drawable.ic_save_on);
                    else
                        mIconSave.setBackgroundResource(R.drawable.ic_save_off);

                    // MeasStatus values other than 0 and 1 leave the start/stop icon as the last
                    // call set it.
                    switch (mDevice.MeasData.MeasStatus) {
                        case 1: {
                            mIconStartStop.setBackgroundResource(R.drawable.ic_frd_meas_stop);
                            break;
                        }
                        case 0: {
                            mIconStartStop.setBackgroundResource(R.drawable.ic_frd_stop);
                            break;
                        }
                        default:
                            break;
                    }

                    if (frdLongTermView) {
                        mText_M_L_Name.setVisibility(View.VISIBLE);
                        mText_M_L_Result.setVisibility(View.VISIBLE);
                        // frdLongStr is appended right after "Long Term" with no separator added
                        // here.
                        mText_M_L_Name.setText("Long Term" + mDevice.MeasData.frdLongStr);
                        mText_M_L_Result.setText(String.format(mDevice.Unit_MPoint, Rec_FRD_L_pCi) + " " + mDevice.Unit_str);
                    } else {
                        mText_M_L_Name.setVisibility(View.INVISIBLE);
                        mText_M_L_Result.setVisibility(View.INVISIBLE);
                    }

                    // For example, Temp 23, Humi 45 and Barometer 1013 give "23℃   45%
                    // 1013mbar".
                    String senStr = String.format("%d", mDevice.MeasData.Temp) + "\u2103   " + String.format("%d", mDevice.MeasData.Humi) + "%    " + String.format("%d", mDevice.MeasData.Barometer) + "mbar";
                    if (frdAdcShow) {
                        avdValue = "DC:";
                        // Joins the first five adcValue entries with slashes and labels the fifth
                        // as the average. For example, 10, 11, 12, 13, 11 give
                        // "DC:10/11/12/13/11(Avg)".
                        for (int i = 0; i < 5; i++) {
                            if (i == 4)
                                avdValue = avdValue + String.format("%d", mDevice.Config.adcValue[i]) + "(Avg)";
                            else
                                avdValue = avdValue + String.format("%d", mDevice.Config.adcValue[i]) + "/";
                        }
                        // avgCPM is shown with two decimals on its own line under the DC values.
                        avdValue = avdValue + "\nCPM : " + String.format("%1.2f", mDevice.Config.avgCPM);
                        mSensor.setText(senStr + "\n" + avdValue);
                    } else {
                        mSensor.setText(senStr);
                    }
                    break;
                }
                case 1:
                case 2: {
                    // The label is reset on every call, even while its row is hidden further down.
                    mText_M_L_Name.setText("Middle Term 1day :");

                    // The current reading appears only when flagResultOK is 1. Any other value
                    // shows "--" with the unit.
                    if (mDevice.MeasData.flagResultOK == 1)
                        mText_S_Result.setText(String.format(mDevice.Unit_Point, recPci) + " ");
                    else
                        mText_S_Result.setText("-- ");
                    mText_S_Unit.setText(mDevice.Unit_str);

                    // The peak row appears once an hour or a day has passed. This method never
                    // hides it again, so it stays visible for later calls even if the counters go
                    // back to zero.
                    if ((mDevice.ProcessTime.clockDayCount >= 1) || (mDevice.ProcessTime.clockHour >= 1)) {
                        mTextPeakName.setVisibility(View.VISIBLE);
                        mTextPeakResult.setVisibility(View.VISIBLE);
                        mTextPeakResult.setText(String.format(mDevice.Unit_PeakPoint, recPeakPci) + " " + mDevice.Unit_str);
                    }

                    // Rows appear by elapsed days. Day 0 shows none. Day 1 shows the first middle
                    // row. Days 2 to 29 add the second middle row. Day 30 and later add the long
                    // row.
                    if (mDevice.ProcessTime.clockDayCount == 0) {
                        mText_M_L_Name.setVisibility(View.GONE);
                        mText_M_L_Result.setVisibility(View.GONE);

                        mTextM2Name.setVisibility(View.GONE);
                        mTextM2Result.setVisibility(View.GONE);

                        mTextLName.setVisibility(View.GONE);
                        mTextLResult.setVisibility(View.GONE);
                    } else if (mDevice.ProcessTime.clockDayCount == 1) {
                        mTextLName.setVisibility(View.GONE);
                        mTextLResult.setVisibility(View.GONE);

                        mTextM2Name.setVisibility(View.GONE);
                        mTextM2Result.setVisibility(View.GONE);

                        mText_M_L_Name.setVisibility(View.VISIBLE);
                        mText_M_L_Result.setVisibility(View.VISIBLE);
                        mText_M_L_Result.setText(String.format(mDevice.Unit_MPoint, recMTerm1DpCi) + " " + mDevice.Unit_str);
                    } else if (mDevice.ProcessTime.clockDayCount >= 30) {
                        mText_M_L_Name.setVisibility(View.VISIBLE);
                        mText_M_L_Result.setVisibility(View.VISIBLE);
                        mTextM2Name.setVisibility(View.VISIBLE);
                        mTextM2Result.setVisibility(View.VISIBLE);
                        mText_M_L_Result.setText(String.format(mDevice.Unit_MPoint, recMTerm1DpCi) + " " + mDevice.Unit_str);
                        mTextM2Result.setText(String.format(mDevice.Unit_M2Point, recMTerm2DpCi) + " " + mDevice.Unit_str);
                        mTextLName.setVisibility(View.VISIBLE);
                        mTextLResult.setVisibility(View.VISIBLE);
                        mTextLResult.setText(String.format(mDevice.Unit_LPoint, recLTermPci) + " " + mDevice.Unit_str);
                    } else {
                        mTextLName.setVisibility(View.GONE);
                        mTextLResult.setVisibility(View.GONE);
                        mText_M_L_Name.setVisibility(View.VISIBLE);
                        mText_M_L_Result.setVisibility(View.VISIBLE);
                        mTextM2Name.setVisibility(View.VISIBLE);
                        mTextM2Result.setVisibility(View.VISIBLE);
                        mText_M_L_Result.setText(String.format(mDevice.Unit_MPoint, recMTerm1DpCi) + " " + mDevice.Unit_str);
                        mTextM2Result.setText(String.format(mDevice.Unit_M2Point, recMTerm2DpCi) + " " + mDevice.Unit_str);
                    }

                    // The save icon comes from LogData.TableSave on DeviceType 1, but from
                    // MeasStatus on DeviceType 2.
                    if (mDevice.DeviceType == 1) {
                        if (mDevice.LogData.TableSave == 1)
                            mIconSave.setBackgroundResource(R.drawable.ic_save_on);
                        else
                            mIconSave.setBackgroundResource(R.drawable.ic_save_off);
                    } else {
                        if (mDevice.MeasData.MeasStatus == 1)
                            mIconSave.setBackgroundResource(R.drawable.ic_save_on);
                        else
                            mIconSave.setBackgroundResource(R.drawable.ic_save_off);
                    }

                    // As on DeviceType 0, only MeasStatus 0 and 1 change the icon.
                    switch (mDevice.MeasData.MeasStatus) {
                        case 1: {
                            mIconStartStop.setBackgroundResource(R.drawable.ic_frd_meas_stop);
                            break;
                        }
                        case 0: {
                            mIconStartStop.setBackgroundResource(R.drawable.ic_frd_stop);
                            break;
                        }
                        default:
                            break;
                    }

                    // Set visible on every call, so a line hidden by an earlier DeviceType 2 call
                    // comes back when its conditions change.
                    mSensor.setVisibility(View.VISIBLE);
                    if (mDevice.DeviceType == 1) {
                        String senStr = String.format("%d", mDevice.MeasData.Temp) + "\u2103   " + String.format("%d", mDevice.MeasData.Humi) + "%    " + String.format("%d", mDevice.MeasData.Barometer) + "mbar";
                        if (frdAdcShow) {
                            // DeviceType 1 shows only adcValue[0] as the DC sum, without the CPM
                            // line.
                            avdValue = "DC Sum : ";
                            avdValue = avdValue + String.format("%d", mDevice.Config.adcValue[0]);
                            mSensor.setText(senStr + "\n" + avdValue);
                        } else
                            mSensor.setText(senStr);
                    } else {
                        String senStr = String.format("%d", mDevice.MeasData.Temp) + "\u2103   " + String.format("%d", mDevice.MeasData.Humi) + "%    " + String.format("%d", mDevice.MeasData.Barometer) + "mbar";
                        // On DeviceType 2, frdAdcShow shows the plain sensor line whatever
                        // FRD400Type is, with no ADC text.
                        if (frdAdcShow)
                            mSensor.setText(senStr);
                        else {
                            // Without frdAdcShow, only FRD400Type 1 or 2 keeps the sensor line
                            // visible.
                            switch (mDevice.FRD400Type) {
                                case 1:
                                case 2:
                                    mSensor.setText(senStr);
                                    break;
                                default: {
                                    // The sensor line is hidden with GONE here, until a later
                                    // call shows it again.
                                    mSensor.setVisibility(View.GONE);
                                    break;
                                }
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * alp_opt chooses between the count text and the time text, both built by the last uiUpdate
     * call. So the header lags behind until uiUpdate has run with fresh data.
     */
    public void uiUpdateStatus(boolean alp_opt, boolean isConnected) {
        if (alp_opt)
            mTextProcessTime.setText(AlphaCnt);
        else
            mTextProcessTime.setText(ProcTime);

        // A disconnected state clears the icon to transparent rather than showing a separate icon.
        if (isConnected)
            mIconConnected.setBackgroundResource(R.drawable.ic_connect);
        else
            mIconConnected.setBackgroundResource(android.R.color.transparent);
    }
}
