/*
 * Shows one table of a device's logged readings, either as a line chart or as a list of rows that
 * each cover up to 12 records. The host calls uiUpdate to fill the list and chartUpdate to draw
 * the chart; both store the device buffer and the table index that later clicks and radio changes
 * read. bleDataUpdate sets the engineer flag, which adds the M1 and M2 columns to the click output
 * when FRD400Type is 2. Tapping a row prints that row's values, in the configured unit, into the
 * text area below the list.
 */
package kr.fendenex.radon_frd.frgMonitor;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import kr.fendenex.radon_frd.DataBuffer;
import kr.fendenex.radon_frd.R;
import kr.fendenex.radon_frd.widget.Charts;

public class tabData extends Fragment implements OnChartValueSelectedListener {
    private final static String TAG = "tabData";

    /**
     * Starts as an empty buffer so the field is never null before the first update; each of the
     * three update methods replaces it with the caller's buffer.
     */
    DataBuffer mDevice = new DataBuffer();
    boolean flagEngineerMode = false;
    /**
     * Set to true by uiUpdate and chartUpdate and never cleared in this class.
     */
    public boolean flagDataUpdate = false;

    // Chart
    TextView mTvChartUnit, mTvChartXlabel;
    LineChart chart;
    RelativeLayout ChartLayout;

    // List
    LinearLayout layoutList;
    TextView mTextLogInfo, mTextLogData;
    Button mBtnLogLoad, mBtnLogSave;
    RadioButton mRbList10min;
    LogDataAdapter mLogDataAdapter;
    RadioGroup mRgLogDataView, mRgLogListViewTime;
    ListView LogDataList;
    /**
     * Chooses which values a row click reads: the raw records, or the hourly averages in
     * logListView60min_Value.
     */
    boolean logList10minFlag = true;
    /**
     * Stays null until the 60 min option is picked; the click path reads it only when
     * logList10minFlag is false, and that flag is cleared only in the branch that fills this
     * array.
     */
    float[] logListView60min_Value;
    // Data Index
    int nowTableIdx = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views bound below are used by uiUpdate and chartUpdate, so those must not be called
        // before this has run.
        View v = getLayoutInflater().inflate(R.layout.tab_data_load, container, false);

        mTvChartUnit = v.findViewById(R.id.tv_chart_unit);
        mTvChartXlabel = v.findViewById(R.id.tv_chart_x_label);
        chart = v.findViewById(R.id.layout_chart);
        ChartLayout = v.findViewById(R.id.layout_main_chart);

        layoutList = v.findViewById(R.id.layout_main_list);
        mTextLogInfo = v.findViewById(R.id.text_eepromInfo);
        mBtnLogLoad = v.findViewById(R.id.button_info_query);
        mBtnLogSave = v.findViewById(R.id.button_log_save);
        mRbList10min = v.findViewById(R.id.rbList10min);
        // Built here because its constructor asks the attached activity for an inflater and throws
        // if there is none.
        mLogDataAdapter = new LogDataAdapter();
        mRgLogListViewTime = v.findViewById(R.id.rgListViewTime);
        // Hidden until uiUpdate decides from the device type whether the 10/60 min choice applies.
        mRgLogListViewTime.setVisibility(View.INVISIBLE);

        mTextLogData = v.findViewById(R.id.text_logdata);
        LogDataList = v.findViewById(R.id.listview_logdata);
        LogDataList.setAdapter(mLogDataAdapter);
        LogDataList.setOnItemClickListener(logDataListClickEvent);

        // Radio Group View Type
        mRgLogDataView = v.findViewById(R.id.rgLodViewType);
        // Switches between the chart and the list. Showing the list refreshes the adapter so rows
        // built while it was hidden are drawn.
        mRgLogDataView.setOnCheckedChangeListener((group, checkedId) -> {
            if(checkedId == R.id.rbGraph) {
                ChartLayout.setVisibility(View.VISIBLE);
                layoutList.setVisibility(View.GONE);
            } else if(checkedId == R.id.rbList) {
                Log.e(TAG, "rbList");
                ChartLayout.setVisibility(View.GONE);
                layoutList.setVisibility(View.VISIBLE);
                mLogDataAdapter.notifyDataSetChanged();
            }
        });

        // Radio Group List Time Type
        mRgLogListViewTime.setOnCheckedChangeListener((group, checkedId) -> {
            // Both options read the table shown, at nowTableIdx.
            if(checkedId == R.id.rbList10min) {
                logList10minFlag = true;
                LogDataListView_Process(mDevice.LogData.TableData[nowTableIdx].DataNo);
                mLogDataAdapter.notifyDataSetChanged();
                mTextLogData.setText("");
            } else if(checkedId == R.id.rbList60min) {
                logList10minFlag = false;
                // In hourly mode each list entry stands for six records, so the number of entries
                // is DataNo / 6 (integer division). For example, DataNo 150 gives 25 entries and
                // rows "1 ~ 12", "13 ~ 24", "25 ~ 25".
                LogDataListView_Process(mDevice.LogData.TableData[nowTableIdx].DataNo/6);
                // Recomputed on every switch to 60 min, so the averages always match the table at
                // nowTableIdx.
                logListView60min_Value = saveTime_Calculator_Process(mDevice.LogData.TableData[nowTableIdx].Value);
                mLogDataAdapter.notifyDataSetChanged();
                mTextLogData.setText("");
            }
        });

        return v;
    }

    /**
     * Only stores the values. The list is not rebuilt, so a new engineer flag shows on the next
     * row click.
     */
    public void bleDataUpdate(DataBuffer device, boolean flag) {
        mDevice = device;
        flagEngineerMode = flag;
    }

    /**
     * Fills the list and the info text for table Index. The fragment's views must already exist.
     */
    public void uiUpdate(DataBuffer device, int Index) {
        mDevice = device;
        // The 10/60 min choice is hidden for DeviceType 2 and shown for every other type.
        mRgLogListViewTime.setVisibility(mDevice.DeviceType != 2 ? View.VISIBLE : View.INVISIBLE);
        flagDataUpdate = true;
        // Data Index Update
        nowTableIdx = Index;
        // A newly loaded table is listed record by record, so the choice goes back to 10 min.
        mRbList10min.setChecked(true);

        // UI Update
        String info, st;

        // For example, "Data No : 30" followed by the table's start and end times on the next
        // line.
        info = "Data No : " + String.format(Locale.getDefault(), "%d", mDevice.LogData.TableData[Index].DataNo);
        st = info + "\nDate&time : " + mDevice.LogData.TableData[Index].StartDateTimeString + " ~ " + mDevice.LogData.TableData[Index].EndDateTimeString;
        mTextLogInfo.setText(st);
        mTextLogData.setText("");
        // Rebuilt here even when the radio change above has already rebuilt it, so the list is
        // refreshed whether or not the checked button changed.
        LogDataListView_Process(mDevice.LogData.TableData[Index].DataNo);
        mLogDataAdapter.notifyDataSetChanged();
    }

    /**
     * Picks the x-axis label and the grouping arguments from the device settings, sets the unit
     * label, then hands the drawing to Charts.chartDraw. A DeviceType other than 0, 1 or 2 leaves
     * dataSet at 0 and the title empty.
     */
    public void chartUpdate(Context context, DataBuffer device, int Index) {
        mDevice = device;
        flagDataUpdate = true;
        // Data Index Update
        nowTableIdx = Index;

        String title = "";
        int dataSet = 0, dataMode = 0;

        // Chart Scale Update
        switch(mDevice.DeviceType) {
            case 1:
                dataSet = 1;
                title = "time (60min)";
                break;
            case 2:
                // dataMode is 1 only for DeviceType 2 with FRD400Type 2; every DeviceType 2 gets
                // dataSet 1.
                if(mDevice.FRD400Type == 2)
                {
                    dataSet = 1;
                    dataMode = 1;
                }
                else dataSet = 1;
                title = "time (60min)";
                break;
            case 0:
                // RecAvgTimeSet 0 to 3 maps to dataSet 1, 2, 3 and 6, which is the title's minutes
                // divided by ten. Any other value leaves dataSet 0 and the title empty.
                int time = mDevice.Config.RecAvgTimeSet;
                switch(time) {
                    case 0:
                        dataSet = 1;
                        title = "time (10min)";
                        break;
                    case 1:
                        dataSet = 2;
                        title = "time (20min)";
                        break;
                    case 2:
                        dataSet = 3;
                        title = "time (30min)";
                        break;
                    case 3:
                        dataSet = 6;
                        title = "time (60min)";
                        break;
                }
                break;
        }

        // Unit and Title Update
        String unit = "(" + getString(R.string.unit_pico) + ")";
        // RecUnit 1 selects the Bq label. Every other value, including 0, keeps the pico label.
        if(mDevice.Config.RecUnit == 1) unit = "(" + getString(R.string.unit_bq) + ")";
        mTvChartUnit.setText(unit);
        mTvChartXlabel.setText(title);

        // Chart Draw
        Charts.chartDraw(context, true, chart, mDevice, Index, dataSet, dataMode, mDevice.Config.RecUnit);
    }

    /**
     * Fills the adapter with labels for consecutive 1-based blocks of up to 12 entries, where the
     * last block ends at time. For time 30, cnt goes 1→12, then 13→24, then 25→30, giving three
     * rows. time 0 gives an empty list and time 1 gives "1 ~ 1".
     */
    private void LogDataListView_Process(int time) {
        mLogDataAdapter.clear();
        String[] buf = {"", ""};
        for (int i = 0, cnt = 1; i < time; i++) {
            buf[0] = String.format(Locale.getDefault(), "%d", cnt);
            // Adds at most 11, so one row spans 12 numbers, and stops early once cnt reaches time
            // so the last row ends exactly at time.
            for (int j = 0; j < 12 && cnt < time; j++) {
                if(j != 11) cnt ++;
            }
            buf[1] = String.format(Locale.getDefault(), "%d", cnt);
            mLogDataAdapter.addItem(buf[0] + " ~ " + buf[1]);
            // Stops after the row that reaches time. Otherwise the next row would start past the
            // end.
            if (cnt >= time) break;
            cnt++;
        }
    }

    /**
     * Averages each full group of six values and drops a shorter leftover group. For 13 values,
     * the result has 2 entries: the mean of values 1–6 and the mean of values 7–12. Value 13 is
     * ignored. The length comes from the array length, not DataNo.
     */
    private float[] saveTime_Calculator_Process(float[] data) {
        float[] buf = new float[data.length/6];

        int temp = 0;
        int bufIdx = 0;
        float sum = 0;
        for(float element : data) {
            sum += element;
            temp += 1;
            if(temp>=6) {
                buf[bufIdx] = sum/temp;
                bufIdx++;
                sum = 0;
                temp = 0;
            }
        }

        return buf;
    }

    private class LogDataAdapter extends BaseAdapter {
        private ArrayList<String> mItem = new ArrayList<>();
        private LayoutInflater mInflator;

        LogDataAdapter() {
            super();
            // Depends on the fragment being attached. It is called from onCreateView, where
            // getActivity is expected to be non-null.
            mInflator = Objects.requireNonNull(getActivity()).getLayoutInflater();
        }

        void addItem(String item) {
            mItem.add(item);
        }

        void clear() {
            mItem.clear();
        }

        public void remove(int position) {
            mItem.remove(position);
        }

        @Override
        public int getCount() {
            return mItem.size();
        }

        @Override
        public Object getItem(int position) {
            return mItem.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Inflates a new row only when no recycled view is given. Either way the text view is
            // looked up again and set to this position's label.
            if (view == null) {
                view = mInflator.inflate(R.layout.listitem_logdata, null);

                ViewItemHolder viewHolder = new ViewItemHolder();
                viewHolder.fileName = view.findViewById(R.id.logdatano_name);
                view.setTag(viewHolder);

                viewHolder.fileName.setText(mItem.get(position));

            } else {
                ViewItemHolder viewHolder = new ViewItemHolder();
                viewHolder.fileName = view.findViewById(R.id.logdatano_name);
                view.setTag(viewHolder);

                viewHolder.fileName.setText(mItem.get(position));
            }
            return view;
        }
    }

    static class ViewItemHolder {
        TextView fileName;
    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    /**
     * Prints the records for the tapped row. Row p starts at record p*12, so row 2 shows records
     * 25 to 36. The loop stops early at the end of the table.
     */
    AdapterView.OnItemClickListener logDataListClickEvent = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            StringBuilder st = new StringBuilder();
            // Lines up with LogDataListView_Process, where every row but the last covers exactly
            // 12 entries.
            int index = position * 12;
            switch (mDevice.DeviceType) {
                case 1:
                case 2:
                    // This check covers both DeviceType 1 and 2, because the two cases share one
                    // branch.
                    if (mDevice.FRD400Type == 2) {
                        for (int i = 0; i < 12; i++) {
                            if (flagEngineerMode) {
                                if (mDevice.Config.RecUnit == 1) {
                                    st.append(String.format(Locale.getDefault(), "%d", index + 1)).append(" : ").append(String.format(Locale.getDefault(), "%3.0f", mDevice.LogData.TableData[nowTableIdx].Value[index])).append(", M1 : ").append(String.format(Locale.getDefault(), "%3.0f", mDevice.LogData.TableData[nowTableIdx].Value_M1[index])).append(", M2 : ").append(String.format(Locale.getDefault(), "%3.0f", mDevice.LogData.TableData[nowTableIdx].Value_M2[index])).append("\n");
                                } else {
                                    // Here the stored values are in the Bq unit, so pico output
                                    // divides by 37. The factor is the standard one: 1 pCi/L is 37
                                    // Bq/m³. For example, 185 prints as 5.00.
                                    st.append(String.format(Locale.getDefault(), "%d", index + 1)).append(" : ").append(String.format(Locale.getDefault(), "%3.2f", mDevice.LogData.TableData[nowTableIdx].Value[index] / 37)).append(", M1 : ").append(String.format(Locale.getDefault(), "%3.2f", mDevice.LogData.TableData[nowTableIdx].Value_M1[index] / 37)).append(", M2 : ").append(String.format(Locale.getDefault(), "%3.2f", mDevice.LogData.TableData[nowTableIdx].Value_M2[index] / 37)).append("\n");
                                }
                                index += 1;
                                // Uses DataNo, not the array length, as the end of valid records.
                                if (index >= mDevice.LogData.TableData[nowTableIdx].DataNo) break;
                            } else {
                                if (mDevice.Config.RecUnit == 1) {
                                    st.append(String.format(Locale.getDefault(), "%d", index + 1)).append(" : ").append(String.format(Locale.getDefault(), "%3.0f", mDevice.LogData.TableData[nowTableIdx].Value[index])).append("\n");
                                } else {
                                    st.append(String.format(Locale.getDefault(), "%d", index + 1)).append(" : ").append(String.format(Locale.getDefault(), "%3.2f", mDevice.LogData.TableData[nowTableIdx].Value[index] / 37)).append("\n");
                                }
                                index += 1;
                                if (index >= mDevice.LogData.TableData[nowTableIdx].DataNo) break;
                            }
                        }
                    } else {
                        // In this branch the stored values are in pCi/L. RecUnit 0 prints them as
                        // they are; any other RecUnit multiplies by 37 and floors. For example,
                        // 1.50 becomes 55.
                        for (int i = 0; i < 12; i++) {
                            // pCi/L
                            if (mDevice.Config.RecUnit == 0)
                                st.append(String.format(Locale.getDefault(), "%d", index + 1)).append(" : ").append(String.format(Locale.getDefault(), "%3.2f", mDevice.LogData.TableData[nowTableIdx].Value[index])).append("\n");
                                // Bq/m^3
                            else
                                st.append(String.format(Locale.getDefault(), "%d", index + 1)).append(" : ").append(String.format(Locale.getDefault(), "%3.0f", Math.floor(mDevice.LogData.TableData[nowTableIdx].Value[index] * 37))).append("\n");
                            index += 1;
                            if (index >= mDevice.LogData.TableData[nowTableIdx].DataNo) break;
                        }
                    }
                    break;
                case 0:
                    for (int i = 0; i < 12; i++) {
                        // Branches on which list mode the 10/60 min radio group last set.
                        if (logList10minFlag) {
                            // pCi/L
                            if (mDevice.Config.RecUnit == 0)
                                st.append(String.format(Locale.getDefault(), "%d", index + 1)).append(" : ").append(String.format(Locale.getDefault(), "%3.2f", mDevice.LogData.TableData[nowTableIdx].Value[index])).append("\n");
                                // Bq/m^3
                            else
                                st.append(String.format(Locale.getDefault(), "%d", index + 1)).append(" : ").append(String.format(Locale.getDefault(), "%3.0f", Math.floor(mDevice.LogData.TableData[nowTableIdx].Value[index] * 37))).append("\n");
                            index += 1;
                            if (index >= mDevice.LogData.TableData[nowTableIdx].DataNo) break;
                        } else {
                            // pCi/L
                            if (mDevice.Config.RecUnit == 0)
                                st.append(String.format(Locale.getDefault(), "%d", index + 1)).append(" : ").append(String.format(Locale.getDefault(), "%3.2f", logListView60min_Value[index])).append("\n");
                                // Bq/m^3
                            else
                                st.append(String.format(Locale.getDefault(), "%d", index + 1)).append(" : ").append(String.format(Locale.getDefault(), "%3.0f", Math.floor(logListView60min_Value[index] * 37))).append("\n");
                            index += 1;
                            // In hourly mode the limit is DataNo / 6, the same count the hourly
                            // list was built from.
                            if (index >= (mDevice.LogData.TableData[nowTableIdx].DataNo / 6)) break;
                        }
                    }
                    break;
                default:
                    break;
            }
            // Replaces any earlier output. Radio changes and uiUpdate clear this text so it never
            // shows values from another mode or table.
            mTextLogData.setText(st);
        }
    };
}
