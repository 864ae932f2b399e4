/*
 * Feeds DetailActivity.recDataParse replies built as int arrays. setUp opens the screen from a
 * real launcher tap and then resets the detectors, so every reply comes from the tests. Helpers
 * build the bytes: le writes a float low byte first, chars gives character codes, join
 * concatenates, and tablePairs sends the table list. The tests check when start-up counts as
 * finished, how replies fill DataBuffer, which Radon tab rows show, and which packets
 * FendeNexMeasDataCallBack accepts.
 */
package kr.fendenex.radon_frd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kr.fendenex.radon_frd.BLE.callBack.FendeNexMeasDataCallBack;
import kr.fendenex.radon_frd.detector.Detector;
import kr.fendenex.radon_frd.detector.Detectors;
import kr.fendenex.radon_frd.frgMonitor.frg_monitor;
import kr.fendenex.radon_frd.frgMonitor.tabRadon;

import no.nordicsemi.android.ble.data.Data;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules under the detail screen, with the test playing the detector's replies. */
@RunWith(RobolectricTestRunner.class)
public class DetailRulesTest {
    private DetailActivity a;

    @Before
    public void setUp() {
        Host.prepare();
        Detectors.advertise(new Detector("C0:00:00:00:16:01", "FR:F16-000123"));
        // The Intent comes from a tap in the launcher list, so it carries whatever
        // MainActivity.onItemClick puts in it.
        MainActivity main = Host.launch();
        android.content.Intent intent = Host.tap(main, "FRD1600/000123");
        Detectors.reset(); // nothing answers the connection: the replies come from the test
        a = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // Two seconds of idle let the screen settle before a test sends its replies.
        Host.idle(2000);
    }

    private static int[] bytes(int... values) {
        // Varargs already produce the array, so this is only a short way to write int[] literals.
        return values;
    }

    /** A float as the device sends it: its bits, least significant byte first. */
    private static int[] le(float value) {
        int bits = Float.floatToIntBits(value);
        // 4.5f is 0x40900000, so le gives {0x00, 0x00, 0x90, 0x40}. The top byte uses >>>, which
        // leaves it in 0-255 without a mask even for negative floats.
        return bytes(bits & 0xFF, bits >> 8 & 0xFF, bits >> 16 & 0xFF, bits >>> 24);
    }

    private static int[] join(int[]... parts) {
        List<Integer> all = new ArrayList<>();
        for (int[] part : parts)
            for (int v : part) all.add(v);
        return all.stream().mapToInt(Integer::intValue).toArray();
    }

    private static int[] chars(String s) {
        // Each character becomes its code: "FRD1600" gives 70, 82, 68, 49, 54, 48, 48.
        return s.chars().toArray();
    }

    private void tablePairs() {
        // Five replies for n = 0, 2, 4, 6 and 8, each with two 9-byte entries: an index byte with
        // the table number in its high nibble, a two-byte record count (12 or 7), then yy MM dd HH
        // mm ss. Table 3 therefore gets 7 records from 2024.05.21 23:55:00.
        for (int n = 0; n < 10; n += 2)
            a.recDataParse(49, bytes(n * 16, 0, 12, 24, 5, 20, 9, 0, 0, (n + 1) * 16 + 1, 0, 7, 24, 5, 21, 23, 55, 0));
    }

    @Test
    public void startUpFinishesOnlyWhenEveryReplyIsIn() throws Exception {
        // Marks start-up as in progress; the test then checks that the flag clears only once every
        // reply, including 163, has arrived.
        a.mDevice.InitFlag = true;
        // The expected title F162401150123 takes 240115 and 0123 from these 14 characters.
        a.recDataParse(162, chars("20240115000123"));
        // Ends with 4.5 in le form, which the test later expects in Config.RecAlarmValue.
        a.recDataParse(19, join(bytes(1, 2, 1, 0, 1), le(4.5f)));
        // 0x01, 0x51, 0x80 make 0x15180 = 86400 seconds for Status.ProcTime. Two le floats follow,
        // of which 2.25 is FRD_Avg_pCi. The last four bytes, 0x0000012C, give 300 pulses.
        a.recDataParse(32, join(bytes(1, 0, 1, 0x51, 0x80), le(2.25f), le(1.5f), bytes(0, 0, 0x01, 0x2C)));
        a.recDataParse(181, bytes(3, 2, 1));
        tablePairs();
        a.recDataParse(81, bytes(1, 0, 0, 1, 0x51, 0x80)); // the status reply asks to finish too
        Host.idle(500);
        assertTrue(a.mDevice.InitFlag); // the model name (163) never came
        // Without the model name the title stays empty.
        assertEquals("", a.mTvTitle.getText().toString());
        assertFalse(a.mBLE_Status); // so the buttons stay off

        // Reply 163 is a length byte of 7 followed by the seven characters of FRD1600. Once the
        // table list is sent again, start-up completes.
        a.recDataParse(163, join(bytes(7), chars("FRD1600")));
        tablePairs();
        Host.idle(500);
        assertFalse(a.mDevice.InitFlag);
        assertTrue(a.mBLE_Status);
        assertEquals("F162401150123 (FRD1600)", a.mTvTitle.getText().toString());
        assertEquals("FRD1600", a.mDevice.Config.Rec_Model_Name);
        assertEquals(1, a.mDevice.Config.RecUnit);
        assertEquals(4.5f, a.mDevice.Config.RecAlarmValue, 0f);
        assertEquals(86400, a.mDevice.Status.ProcTime);
        assertEquals(2.25f, a.mDevice.MeasData.FRD_Avg_pCi, 0f);
        assertEquals(300, a.mDevice.MeasData.PulseCount);
        assertEquals(3, a.mDevice.LogData.TableTotalIndex);
        DataBuffer._LogData._StermData table = a.mDevice.LogData.TableData[3];
        assertEquals(7, table.DataNo);
        // The end time is the start plus (7 - 1) × 10 minutes: 23:55 plus 60 minutes crosses
        // midnight to 00:55 on the 22nd.
        assertEquals("2024.05.21 23:55:00", table.StartDateTimeString);
        assertEquals("2024.05.22 00:55:00", table.EndDateTimeString);
        // Writing the whole DataBuffer fails the test with an exception if any object it holds is
        // not Serializable.
        new java.io.ObjectOutputStream(new java.io.ByteArrayOutputStream()).writeObject(a.mDevice);
    }

    @Test
    public void tableReplySkipsAnEntryOutsideTheTenTables() {
        // Entry 0xA1 has 10 in its high nibble, outside tables 0 to 9, and is passed over. Entry
        // 0x92 still lands in TableData[9] with 5 records.
        a.recDataParse(49, bytes(0xA1, 0, 99, 24, 1, 1, 0, 0, 0, 0x92, 0, 5, 24, 2, 3, 4, 5, 6));
        assertEquals(5, a.mDevice.LogData.TableData[9].DataNo);
        assertEquals("2024.02.03 04:05:06", a.mDevice.LogData.TableData[9].StartDateTimeString);
    }

    @Test
    public void typeOneAndTwoRepliesFollowTheModel() {
        a.mDevice.DeviceType = 2;
        a.mDevice.UserSet = true;
        // Reply 177 is a length byte of 9 and "FRD400_V2", from which the test expects FRD400Type
        // 2.
        a.recDataParse(177, join(bytes(9), chars("FRD400_V2")));
        assertEquals(2, a.mDevice.FRD400Type);
        a.mDevice.UserSet = true;
        // Under type 2, 0x01, 0x72 read as 370 for the alarm value, and the unit string becomes
        // Bq/m³.
        a.recDataParse(178, bytes(1, 0, 1, 0, 1, 0x01, 0x72));
        assertEquals(370f, a.mDevice.Config.RecAlarmValue, 0f);
        assertEquals("Bq/m\u00b3", a.mDevice.Unit_str);
        // The same 17-byte term reply is read under two types. In type 2, 0x012C = 300 is the
        // measured value and 0x0258 = 600 the peak. In type 0, the value is 300/100 = 3.0, and
        // 0x0094 = 148 gives m1dValue 1.48.
        int[] terms = bytes(1, 0x01, 0x2C, 0, 0x94, 0, 0, 0, 0, 0x02, 0x58, 0, 7, 0, 3, 0, 5);
        a.recDataParse(179, terms);
        assertEquals(300f, a.mDevice.MeasData.measValue, 0f);
        assertEquals(600f, a.mDevice.MeasData.peakpCi, 0f);

        a.mDevice.FRD400Type = 0;
        a.mDevice.UserSet = true;
        // Under type 0, reply 178 ends in an le float, 4.0, instead of a two-byte number.
        a.recDataParse(178, join(bytes(0, 1, 0, 1, 1), le(4.0f)));
        assertEquals(4.0f, a.mDevice.Config.RecAlarmValue, 0f);
        a.recDataParse(179, terms);
        assertEquals(3.0f, a.mDevice.MeasData.measValue, 0f);
        assertEquals(1.48f, a.mDevice.MeasData.m1dValue, 1e-6f);

        // The test expects a day count of 2 and hour 5, the values at positions 8 and 9 of this
        // reply.
        a.recDataParse(180, bytes(1, 24, 5, 20, 9, 0, 0, 0, 2, 5, 3, 9));
        assertEquals(2, a.mDevice.ProcessTime.clockDayCount);
        assertEquals(5, a.mDevice.ProcessTime.clockHour);
        // TableProcessCnt decides which table reply 225 fills, here TableData[1].
        a.mDevice.LogData.TableProcessCnt = 1;
        // 0, 30 is a count of 30 records. 0x01F4 = 500 becomes peakpCi 5 after division by 100.
        // The last six bytes give the end 2024.05.19 15:00:00.
        a.recDataParse(225, bytes(0, 30, 0x01, 0xF4, 0, 0x2A, 24, 5, 18, 10, 0, 0, 24, 5, 19, 15, 0, 0));
        assertEquals(30, a.mDevice.LogData.TableData[1].DataNo);
        assertEquals(5f, a.mDevice.LogData.TableData[1].peakpCi, 0f);
        assertEquals("2024.05.19 15:00:00", a.mDevice.LogData.TableData[1].EndDateTimeString);
    }

    private tabRadon radonTab() {
        // Reaches the live Radon tab through frg_monitor's public pager adapter; the pager keeps
        // both pages created.
        return ((frg_monitor) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container_main)).pagerAdapter.mTabRadon;
    }

    private int visibility(int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void radonTabShowsAveragesOnlyOnceTheirTimeHasPassed() {
        DataBuffer dev = new DataBuffer();
        dev.Unit_str = "pCi/\u2113";
        dev.Status.DeviceStatus = 1;
        dev.MeasData.FRD_Avg_pCi = 12.345f;
        // 599 seconds still shows "-- ", while a full day shows the average.
        dev.Status.ProcTime = 599;
        radonTab().uiUpdate(dev, false);
        assertEquals("-- ", Host.text(a, R.id.textView_sresult));
        dev.Status.ProcTime = 86400;
        radonTab().uiUpdate(dev, false);
        // 12.345 shows as 12.3, with one decimal.
        assertEquals("12.3 ", Host.text(a, R.id.textView_sresult));
        assertEquals(View.VISIBLE, visibility(R.id.textView_mresult));
        dev.Config.RecUnit = 1;
        dev.Config.RecLongSetpSet = 1;
        radonTab().uiUpdate(dev, false);
        // RecUnit 1 converts to Bq/m³: 12.345 × 37 = 456.8, shown as 457 with no decimals. With
        // RecLongSetpSet 1, the mresult row is hidden.
        assertEquals("457 ", Host.text(a, R.id.textView_sresult));
        assertEquals(View.INVISIBLE, visibility(R.id.textView_mresult));
        dev.Status.DeviceStatus = 0;
        radonTab().uiUpdate(dev, false);
        // DeviceStatus 0 replaces the value with Waiting....
        assertEquals("Waiting...", Host.text(a, R.id.textView_sresult));
    }

    @Test
    public void radonTabAddsTermRowsByDayCount() {
        DataBuffer dev = new DataBuffer();
        dev.DeviceType = 1;
        dev.Unit_str = "pCi/\u2113";
        dev.Status.DeviceStatus = 1;
        dev.MeasData.flagResultOK = 1;
        dev.MeasData.measValue = 2.5f;
        dev.MeasData.m1dValue = 150f;
        // With day count 0 only the measured value shows, 2.50 with two decimals; the term rows
        // stay hidden.
        radonTab().uiUpdate(dev, false);
        assertEquals("2.50 ", Host.text(a, R.id.textView_sresult));
        assertEquals(View.GONE, visibility(R.id.textView_mresult));
        assertEquals(View.GONE, visibility(R.id.textView_peak_result));
        // One day brings in the 1-day and peak rows, while the m2result row waits for 30 days.
        dev.ProcessTime.clockDayCount = 1;
        radonTab().uiUpdate(dev, false);
        assertEquals(View.VISIBLE, visibility(R.id.textView_mresult));
        assertEquals(View.VISIBLE, visibility(R.id.textView_peak_result));
        assertEquals(View.GONE, visibility(R.id.textView_m2result));
        assertEquals("150 pCi/\u2113", Host.text(a, R.id.textView_mresult)); // its own precision, not 2.50's
        dev.ProcessTime.clockDayCount = 30;
        radonTab().uiUpdate(dev, false);
        assertEquals(View.VISIBLE, visibility(R.id.textView_m2result));
        assertEquals(View.VISIBLE, visibility(R.id.textView_lresult));
        dev.DeviceType = 2;
        radonTab().uiUpdate(dev, false);
        assertEquals(View.GONE, visibility(R.id.textView_TempHumi)); // plain FRD400: no sensors
    }

    @Test
    public void measurementPacketsNeedACommandAndCarryAtMost18Values() {
        List<int[]> parsed = new ArrayList<>();
        int[] invalid = {0};
        FendeNexMeasDataCallBack callBack = new FendeNexMeasDataCallBack() {
            @Override
            public void onMeasStateChanged(BluetoothDevice device, int eventId, int model, int size, int[] data) {
                parsed.add(join(bytes(model, size), data));
            }

            @Override
            public void onInvalidDataReceived(BluetoothDevice device, Data data) {
                invalid[0]++;
            }
        };
        // Command 32 with size 3 and three data bytes. 200 comes back as 200, not -56, so bytes
        // are read unsigned.
        callBack.onDataReceived(null, new Data(new byte[]{32, 3, 1, 2, (byte) 200}));
        // A first byte of 0 is not accepted as a command, so this packet goes to
        // onInvalidDataReceived, and so does the empty one.
        callBack.onDataReceived(null, new Data(new byte[]{0, 1, 5}));
        callBack.onDataReceived(null, new Data(new byte[0]));
        byte[] full = new byte[20];
        full[0] = (byte) 179;
        // Even with a size byte of 25 the callback delivers 18 data values, all that a 20-byte
        // packet holds after the command and size bytes.
        full[1] = 25;
        full[19] = 9;
        callBack.onDataReceived(null, new Data(full));
        assertEquals(2, invalid[0]);
        assertEquals(2, parsed.size());
        assertEquals(List.of(32, 3, 1, 2, 200), boxed(parsed.get(0)));
        assertEquals(20, parsed.get(1).length);
        assertEquals(179, parsed.get(1)[0]);
        assertEquals(9, parsed.get(1)[19]);
    }

    private static List<Integer> boxed(int[] values) {
        List<Integer> list = new ArrayList<>();
        for (int v : values) list.add(v);
        return list;
    }
}
