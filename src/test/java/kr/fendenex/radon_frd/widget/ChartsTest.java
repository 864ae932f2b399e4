package kr.fendenex.radon_frd.widget;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;

import com.github.mikephil.charting.charts.LineChart;

import kr.fendenex.radon_frd.DataBuffer;
import kr.fendenex.radon_frd.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** chartDraw: the points it plots and the {average, max, min} it returns. */
@RunWith(RobolectricTestRunner.class)
public class ChartsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final LineChart chart = new LineChart(context);

    @Test
    public void convertsBetweenPciAndBqBothWaysAndKeepsSameUnitValues() {
        assertArrayEquals(new float[] {259 / 3f, 148, 37}, draw(1, 0, 1, 2, 4, 1), 1e-3f);
        assertArrayEquals(new float[] {74, 148, 37}, Host.chartValues(chart), 1e-3f);
        assertArrayEquals(new float[] {7 / 3f, 4, 1}, draw(1, 1, 0, 74, 148, 37), 1e-4f);
        assertArrayEquals(new float[] {2, 4, 1}, Host.chartValues(chart), 1e-4f);
        assertArrayEquals(new float[] {2, 3.5f, 0.5f}, draw(1, 0, 0, 2, 3.5f, 0.5f), 1e-4f);
        assertArrayEquals(new float[] {60, 111, 32}, draw(1, 1, 1, 37, 111, 32), 1e-4f);
    }

    /** Grouping by n plots the average of each n values (a trailing part group is dropped). */
    @Test
    public void groupingPlotsGroupAveragesAndTheStatsFollowThePoints() {
        float[] stats = draw(3, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13);
        assertArrayEquals(new float[] {2, 5, 8, 11}, Host.chartValues(chart), 1e-4f);
        assertArrayEquals(new float[] {6.5f, 11, 2}, stats, 1e-4f);
    }

    /** Table 0 of the values drawn with flagXaxis false; returns {average, max, min}. */
    private float[] draw(int grouping, int unit, int refUnit, float... values) {
        DataBuffer b = new DataBuffer();
        DataBuffer._LogData._StermData t = new DataBuffer._LogData._StermData();
        t.Value = values;
        b.LogData.TableData[0] = t;
        return Charts.chartDraw(context, false, chart, b, 0, grouping, unit, refUnit);
    }
}
