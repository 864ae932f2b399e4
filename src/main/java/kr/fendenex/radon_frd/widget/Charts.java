/*
 * Plots one logged table row of a DataBuffer as a line chart and returns the average, maximum and
 * minimum of the plotted main series. chartDraw averages raw samples in groups through
 * saveTime_Calculator_Process and scales them to the display unit. It then builds entries on an
 * hour-based or index-based x axis, resets the chart through chartInit, styles the axes, and adds
 * one or three series plus a MyMarkerView. On the hour axis, chartDraw fills two parallel hour and
 * minute lists that both the x-axis formatter and the marker read to show minutes.
 * CustomXAxisRenderer draws the two-row date labels the formatter returns.
 */
package kr.fendenex.radon_frd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import kr.fendenex.radon_frd.DataBuffer;
import kr.fendenex.radon_frd.R;

public class Charts {

    private static final String TAG = "Chart";

    //Graph CODE START
    //Graph -- Define
    private static int chartMinData;

    /**
     * Draws each x-axis label on up to two rows by splitting it at the newline the date formatter
     * in chartDraw puts between the date and the time.
     */
    public static class CustomXAxisRenderer extends XAxisRenderer {

        public CustomXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xaxis, Transformer trans) {
            super(viewPortHandler, xaxis, trans);
        }

        @Override
        protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
            // Only the first two lines are drawn and any further line is ignored; the second keeps
            // the same x and rotation and sits one text size lower.
            String[] lines = formattedLabel.split("\n");
            Utils.drawXAxisValue(c, lines[0], x, y, mAxisLabelPaint, anchor, angleDegrees);

            if(lines.length > 1)
                Utils.drawXAxisValue(c, lines[1], x, y + mAxisLabelPaint.getTextSize(), mAxisLabelPaint, anchor, angleDegrees);
        }
    }

    /**
     * Resets chart-wide styling before each draw: touch, drag and scaling on, pinch zoom off, x
     * labels at the bottom, only the left y axis, and no legend or description. chartDraw replaces
     * the 0 to 10 left-axis range set here once the data maximum is known.
     */
    private static void chartInit(LineChart mChart) {
        mChart.setDrawGridBackground(false);
        mChart.getDescription().setEnabled(false);

        // enable touch gestures
        mChart.setTouchEnabled(true);

        // enable scaling and dragging
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);

        mChart.setPinchZoom(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.WHITE);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setAxisMaximum(10f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setAxisLineColor(Color.WHITE);
        //중심 축 그리기 설정, 기준 축
        leftAxis.setDrawZeroLine(false);
        mChart.getAxisRight().setEnabled(false);


        mChart.setExtraOffsets(20, 25, 30, 20);
        mChart.invalidate();

        Legend leg = mChart.getLegend();
        leg.setEnabled(false);
    }

    /**
     * getGroupingCount must be positive and sets how many raw samples make one point. Values are
     * multiplied by 37 when unit is 0 and refUnit is 1, divided by 37 when unit is 1 and refUnit
     * is 0, and kept otherwise. MyMarkerView labels refUnit 0 as pCi/ℓ and anything else as Bq/m³.
     * With flagXaxis the x value is whole epoch hours; otherwise it is the point index.
     */
    public static float[] chartDraw(Context mainContext, boolean flagXaxis, LineChart mChart, DataBuffer cData, int getChartLineNo, int getGroupingCount, int unit, int refUnit) {
        // Each point is the average of getGroupingCount raw samples, at the time of the first.
        float[] total = saveTime_Calculator_Process(getGroupingCount, cData.LogData.TableData[getChartLineNo].Value);
        // These are placeholders of length one; only the FRD400 engineer case below replaces them
        // with grouped M1 and M2 values and builds entries from them.
        float[] total_M1 = new float[1], total_M2 = new float[1]; // M1, M2 부분.
        // Min starts above any reading, so the first one sets it.
        float average = 0, MaxValue = 0, MinValue = Float.MAX_VALUE;
        ArrayList<Entry> lineData = new ArrayList<>();
        ArrayList<Entry> lineData_M1 = new ArrayList<>(); // M1, M2 부분.
        ArrayList<Entry> lineData_M2 = new ArrayList<>();
        float[] result = new float[total.length];
        float[] result_M1 = new float[total_M1.length];
        float[] result_M2 = new float[total_M2.length];
        boolean FRD400_EN = false;
        if (cData.FRD400Type == 2 && cData.EngineerMode)
            FRD400_EN = true;
        // M1 and M2 are grouped like the main values and read with the same index k in the loop
        // below.
        if (FRD400_EN) {
            total_M1 = saveTime_Calculator_Process(getGroupingCount, cData.LogData.TableData[getChartLineNo].Value_M1);
            total_M2 = saveTime_Calculator_Process(getGroupingCount, cData.LogData.TableData[getChartLineNo].Value_M2);
            result_M1 = new float[total_M1.length];
            result_M2 = new float[total_M2.length];
        }

        List<Long> arrayLongHourData = new ArrayList<>();
        List<Byte> arrayMinData = new ArrayList<>();

        // For a unit other than 0 or 1, every result stays 0. For example, with unit 0 and refUnit
        // 1, a grouped value of 2.5 becomes 92.5.
        for (int k = 0; k < total.length; k++) {
            if (unit == 0) {
                if (refUnit == 1) {
                    result[k] = total[k] * 37f;
                    if (FRD400_EN) {
                        result_M1[k] = total_M1[k] * 37f;
                        result_M2[k] = total_M2[k] * 37f;
                    }
                } else {
                    result[k] = total[k];
                    if (FRD400_EN) {

                        result_M1[k] = total_M1[k];
                        result_M2[k] = total_M2[k];

                    }
                }
            } else if (unit == 1) {
                if (refUnit == 0) {
                    result[k] = total[k] / 37f;
                    if (FRD400_EN) {

                        result_M1[k] = total_M1[k] / 37f;
                        result_M2[k] = total_M2[k] / 37f;

                    }
                } else {
                    result[k] = total[k];
                    if (FRD400_EN) {
                        result_M1[k] = total_M1[k];
                        result_M2[k] = total_M2[k];
                    }
                }
            }

            // The statistics use only the main series. MaxValue starts at 0, so if every value is
            // negative the returned maximum is 0.
            average = average + result[k];
            if(MinValue >= result[k])
                MinValue = result[k];

            if(MaxValue <= result[k])
                MaxValue = result[k];

            long hourdata = 0;
            byte mindata = 0;

            // The timestamp comes from the first raw sample of group k, at index k *
            // getGroupingCount. Whole hours become the x value, and the minute, which the hour
            // drops, goes into a parallel list. For example, 14:37 stores its epoch hour and 37.
            if (flagXaxis) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
                    SimpleDateFormat sdMin = new SimpleDateFormat("mm", Locale.getDefault());
                    Date d = sdf.parse(cData.LogData.TableData[getChartLineNo].dateTimeStr[k * getGroupingCount]);
                    mindata = Byte.parseByte(sdMin.format(d));
                    hourdata = TimeUnit.MILLISECONDS.toHours(d.getTime());
                    arrayLongHourData.add(hourdata);
                    arrayMinData.add(mindata);
                } catch (Exception e) {
                    Log.e(TAG, "chart" + e.toString());
                }

                lineData.add(new Entry(hourdata, result[k]));
                if (FRD400_EN) {
                    lineData_M1.add(new Entry(hourdata, result_M1[k]));
                    lineData_M2.add(new Entry(hourdata, result_M2[k]));
                }
            } else {
                lineData.add(new Entry(k, result[k]));
                if (FRD400_EN) {
                    lineData_M1.add(new Entry(k, result_M1[k]));
                    lineData_M2.add(new Entry(k, result_M2[k]));
                }
            }
        }

        // With no points this is 0 / 0, so the average is NaN and MinValue stays Float.MAX_VALUE.
        average = average / lineData.size();
        // A null chart skips clear() and then makes requireNonNull throw a NullPointerException.
        if (mChart != null)
            mChart.clear();

        chartInit(Objects.requireNonNull(mChart));

        XAxis xAxis = mChart.getXAxis();
        xAxis.setTextSize(10f);
        xAxis.setAxisLineColor(Color.WHITE);
        // With more than 6 points, the code looks for a divisor of points minus one, from 6 down
        // to 3, and forces that span / divisor + 1 evenly spaced labels, or 5 when that exceeds 6
        // or no divisor exists. For example, 13 points give 12 / 6 + 1 = 3, 61 points give 11 and
        // are cut to 5, and 8 points give 5. Six or fewer points get one label each.
        int labelCount = 5;
        int i = 6;
        boolean bCheck = false;
        if (lineData.size() > 6) {
            for (i = 6; i > 2; i--) {
                int a = (lineData.size() - 1);
                if (a % i == 0) {
                    bCheck = true;
                    break;
                }
            }
            if (bCheck) {
                labelCount = (lineData.size() - 1) / i;
                labelCount++;

                if(labelCount > 6) {
                    labelCount--;
                    labelCount = 5;
                }

                Log.e(TAG, "Chart labelCount, data : " + lineData.size() + ",  labelCount : " + labelCount + ", true");
                xAxis.setLabelCount(labelCount, true);
            } else {
                Log.e(TAG, "Chart labelCount, data : " + lineData.size() + ",  labelCount : " + labelCount + ", flase");
                xAxis.setLabelCount(labelCount, true);
            }
        } else {
            Log.e(TAG, "Chart labelCount, data : " + lineData.size() + ",  labelCount : " + lineData.size() + ", true");
            xAxis.setLabelCount(lineData.size(), true);
        }

        if (flagXaxis) {
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                private SimpleDateFormat mFormat = new SimpleDateFormat("MM/dd/yyyy\nHH", Locale.getDefault());

                // Turns an epoch-hour value into a "date newline hour" label, using a year-first
                // short date in Korean locales, and appends the minute of the list entry whose
                // hour matches. When no hour matches, the minute from the previous call is reused,
                // because chartMinData is a static field shared by every formatter. A minute below
                // 10 is zero-padded, so 7 becomes :07.
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    if (Locale.getDefault().getLanguage().equals("ko")) {
                        mFormat = new SimpleDateFormat("yy-MM-dd\nHH", Locale.getDefault());
                    }

                    // value is an hour count.
                    int ivalue = Math.round(value);
                    long hours = ivalue;

                    String strMin;
                    for(int j = 0; j < arrayLongHourData.size(); j++)
                    {
                        if(ivalue == arrayLongHourData.get(j))
                            chartMinData = arrayMinData.get(j);
                    }

                    strMin = String.format(Locale.getDefault(), ":%d", chartMinData);
                    if (chartMinData < 10)
                        strMin = String.format(Locale.getDefault(), ":0%d", chartMinData);

                    // Hours are turned back into milliseconds for Date and formatted in the
                    // default time zone.
                    return mFormat.format(new Date(hours * 3600000)) + strMin;
                }
            });
        }

        // The renderer uses the left-axis transformer, the only y axis left enabled.
        mChart.setXAxisRenderer(new CustomXAxisRenderer(mChart.getViewPortHandler(), mChart.getXAxis(), mChart.getTransformer(YAxis.AxisDependency.LEFT)));

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTextSize(10f);

        // For refUnit 0 the top is MaxValue rounded up, so 3.2 gives 4. For refUnit 1 it is the
        // next multiple of 5 above the rounded-up maximum: 12.3 gives 13 and then 15, and 20 gives
        // 25. Any other refUnit leaves the top at 0.
        int magnification = 0;
        float axisMaxValue = 0;
        switch (refUnit) {
            case 0:
                axisMaxValue = (float) Math.ceil(MaxValue);
                break;
            case 1:
                // 5 단위로 올림
                magnification = (int) Math.ceil(MaxValue) % 5;

                if(magnification == 0)
                    axisMaxValue = ((int) Math.ceil(MaxValue)) + 5;
                else
                    axisMaxValue = ((int) Math.ceil(MaxValue)) + (5 - magnification);

                break;
        }

        leftAxis.setAxisMaximum(axisMaxValue);
        leftAxis.setAxisMinimum(0);

        // y축 라인 컬러
        leftAxis.setAxisLineColor(Color.WHITE);
        //중심 축 그리기 설정, 기준 축
        leftAxis.setDrawZeroLine(false);

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(lineData, "Data");
        // The main series is white, while M1 and M2 below are light and dark grey. All three are
        // smooth curves with no dots or value labels.
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setColor(Color.WHITE);
        set1.setLineWidth(1f);
        set1.setDrawFilled(false);
        set1.setDrawIcons(false);
        set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        set1.setDrawValues(false);
        set1.setDrawCircles(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the data sets

        if (FRD400_EN) {
            LineDataSet set1_1 = new LineDataSet(lineData_M1, "Data1");
            set1_1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1_1.setColor(Color.rgb(189, 189, 189));
            set1_1.setLineWidth(1f);
            set1_1.setDrawFilled(false);
            set1_1.setDrawIcons(false);
            set1_1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            set1_1.setDrawValues(false);
            set1_1.setDrawCircles(false);

            dataSets.add(set1_1); // add the data sets

            LineDataSet set1_2 = new LineDataSet(lineData_M2, "Data2");
            set1_2.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1_2.setColor(Color.rgb(93, 93, 93));
            set1_2.setLineWidth(1f);
            set1_2.setDrawFilled(false);
            set1_2.setDrawIcons(false);
            set1_2.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            set1_2.setDrawValues(false);
            set1_2.setDrawCircles(false);

            dataSets.add(set1_2); // add the data sets
        }

        // create a data object with the data sets
        LineData data = new LineData(dataSets);

        mChart.setVisibility(View.VISIBLE);
        mChart.setData(data);

        mChart.getAxisLeft().setDrawGridLines(false); // y축 그리드 삭, 해설 = 배경의 가로 선.
        mChart.getXAxis().setDrawGridLines(false); // x축 그리드 삭제, 해설 = 배경의 세로 선.

        // set the marker to the chart
        final MyMarkerView mv = new MyMarkerView(mainContext, flagXaxis, R.layout.custom_marker_view, refUnit, arrayLongHourData, arrayMinData);
        // The marker gets the same hour and minute lists and refUnit, so its pop-up matches the
        // axis labels.
        mv.setChartView(mChart);
        mChart.setMarker(mv);

        return new float[]{average, MaxValue, MinValue};
    }

    //Graph CODE END
    /**
     * getGroupingCount 개씩 묶어서 평균을 구한다.
     *
     * @param getGroupingCount 변수는 그룹 아이템 카운트에서 사용 되어 진다.
     * @param chartValue 평균을 적용할 배열.
     * @return 그룹별 평균이 적용된 배열 값을 리턴 한다.
     */
    private static float[] saveTime_Calculator_Process(int getGroupingCount, float[] chartValue) {
        // Only full groups are kept, and samples after the last full group are dropped. For
        // example, 10 values in groups of 3 give 3 averages and the 10th value is lost. A count of
        // 0 throws ArithmeticException when the array is sized.
        int k = 0;
        float total = 0;

        // (크기 값 / 아이템 카운트)으로 배열 생성.
        float[] result = new float[chartValue.length / getGroupingCount];
        int m = 0;

        // 현재 배열에 값 만큼 for문을 실행 한다.
        // chartValue값에 따라서 total 값에 값을 누적 하게 된다.
        for (float j : chartValue) {
            total += j;
            k++;
            if (k >= getGroupingCount) {
                result[m] = total / k;
                total = 0;
                k = 0;
                m++;
            }
        }
        // 결과값을 추출 했으면 평균값 배열을 리턴 한다.
        return result;
    }
}
