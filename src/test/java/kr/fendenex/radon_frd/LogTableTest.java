/*
 * Drives DetailActivity's log-table jobs against a Detector advertised through Host: listing the
 * tables, downloading one, deleting one, browsing the records, and saving through the
 * create-document picker. Each test opens a detector, records how many commands it had received,
 * performs taps, lets the main looper run in simulated time, and then checks both the command
 * bytes sent and what the dialogs, chart and lists show. Expected values are computed from the
 * detector's own tables, so the checks follow whatever data the Detector holds. det and act are
 * set by open() and shared by the helpers, so open must run before any other helper.
 */
package kr.fendenex.radon_frd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kr.fendenex.radon_frd.detector.Detector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The log-table jobs of DetailActivity (load, download, delete, list view, save) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LogTableTest {
    /**
     * The timestamp format the app uses in list rows and record times, reused to build expected
     * strings.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm:ss");
    private Detector det;
    private DetailActivity act;

    @Before
    public void setUp() {
        // Resets detectors and enables Bluetooth with its permissions before any activity is
        // built.
        Host.prepare();
    }

    // ---- jobs --------------------------------------------------------------------------------

    @Test
    public void loadListsEveryTableWithCountStartEndAndMarksTheOneRecording() {
        open(frd1600());
        // Counting received commands first lets the check ignore everything the start-up exchange
        // sent.
        int from = det.received.size();
        AlertDialog list = load();
        // FRD1600 lists its tables with command 181 followed by two 49s; polling commands are
        // filtered out by commandsSince.
        assertEquals(List.of(181, 49, 49), commandsSince(from));
        assertEquals("Log List (4)", shadowOf(list).getTitle().toString());
        assertEquals(expectedRows(), rows(list));
    }

    @Test
    public void downloadType0ShowsTheTableAsChartAndList() {
        open(frd1600());
        download(1);
        assertEquals(act.getString(R.string.log_down_comp), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // FRD1600 readings are kept scaled by 100, so the chart shows radon / 100.
        assertArrayEquals(radon(1, 100f), Host.chartValues((LineChart) act.findViewById(R.id.layout_chart)), 1e-4f);
        // 21 records are grouped twelve per list row, giving 1 ~ 12 and 13 ~ 21.
        assertEquals(List.of("1 ~ 12", "13 ~ 21"), dataRows());
        // The end time follows from 21 records ten minutes apart: 20 × 10 = 200 minutes after
        // 08:00 is 11:20.
        assertEquals("Data No : 21\nDate&time : 2024.05.16 08:00:00 ~ 2024.05.16 11:20:00",
                Host.text(act, R.id.text_eepromInfo));
    }

    /** Types 1 and 2 read the list through 224/225 and download through 229/226. */
    @Test
    public void loadAndDownloadType1GoThroughItsOwnCommands() {
        // An FRD800 detector, a model that lists and downloads with its own command set.
        open(new Detector("C0:00:00:00:08:01", "FR:F08-000456"), "FRD800/000456");
        int from = det.received.size();
        assertEquals(expectedRows(), rows(load()));
        // One 224 then four 225s, one per table the detector returns.
        assertEquals(List.of(224, 225, 225, 225, 225), commandsSince(from));
        from = det.received.size();
        downloadFromList(2);
        // Only the first two commands are fixed; whatever follows depends on the download's
        // length.
        assertEquals(List.of(229, 226), commandsSince(from).subList(0, 2));
        assertArrayEquals(radon(2, 100f), Host.chartValues((LineChart) act.findViewById(R.id.layout_chart)), 1e-4f);
        // Table 2 has 30 records, so the third row holds 25 ~ 30.
        assertEquals(List.of("1 ~ 12", "13 ~ 24", "25 ~ 30"), dataRows());
    }

    @Test
    public void downloadFrd400ATakesThreePassesIntoTheTable() {
        open(frd400("FRD400_A"));
        // FRD400_A readings are scaled by 100 in the chart and table buffer.
        assertMultiPassDownload(100f);
    }

    @Test
    public void downloadFrd400V2TakesThreePassesIntoTheTable() {
        open(frd400("FRD400_V2"));
        // FRD400_V2 readings are taken unscaled.
        assertMultiPassDownload(1f);
    }

    @Test
    public void deleteRemovesTheTableAndListsTheRestAgain() {
        Detector d = frd1600();
        // The detector is stopped before the activity opens, and in that state the first row's
        // delete button is asserted visible.
        d.stop();
        open(d);
        View first = row(load(), 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.button_log_delete).getVisibility());
        first.findViewById(R.id.button_log_delete).performClick();
        confirm();
        // After deleting, the app re-lists the tables, which needs its own simulated time.
        Host.idle(3000);
        assertEquals(3, det.tables.size());
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Log List (3)", shadowOf(list).getTitle().toString());
        assertEquals(expectedRows(), rows(list));
    }

    @Test
    public void listViewShowsARowsRecordsAndHourlyAveragesAt60Min() {
        open(frd1600());
        // Table 2 has 30 records, enough for five complete hourly groups.
        download(2);
        act.findViewById(R.id.rbList).performClick();
        assertEquals(View.VISIBLE, act.findViewById(R.id.layout_main_list).getVisibility());
        tapDataRow(1);
        float[] v = radon(2, 100f);
        StringBuilder raw = new StringBuilder();
        // Row 1 covers records 13 to 24, printed one-based with two decimals.
        for (int i = 12; i < 24; i++) raw.append(String.format(Locale.US, "%d : %3.2f\n", i + 1, v[i]));
        assertEquals(raw.toString(), Host.text(act, R.id.text_logdata));

        act.mDevice.LogData.TableRecIndex = 0; // as a later request's echo leaves it: the shown table counts
        act.findViewById(R.id.rbList60min).performClick();
        assertEquals(List.of("1 ~ 5"), dataRows());
        tapDataRow(0);
        StringBuilder hourly = new StringBuilder();
        // Each hourly line is the mean of six consecutive ten-minute records: records 1 to 6 give
        // hour 1, and so on up to hour 5.
        for (int h = 0; h < 5; h++) {
            float sum = 0;
            for (int k = 0; k < 6; k++) sum += v[h * 6 + k];
            hourly.append(String.format(Locale.US, "%d : %3.2f\n", h + 1, sum / 6));
        }
        assertEquals(hourly.toString(), Host.text(act, R.id.text_logdata));

        // Loading another table puts the list back to the 10 min mode and its record grouping.
        download(1); // a newly loaded table is listed by record again
        assertTrue(((RadioButton) act.findViewById(R.id.rbList10min)).isChecked());
        assertEquals(List.of("1 ~ 12", "13 ~ 21"), dataRows());
        tapDataRow(1);
        // Row 1 of table 1 starts at record 13, the first of the second group of twelve.
        assertTrue(Host.text(act, R.id.text_logdata).startsWith(String.format(Locale.US, "13 : %3.2f\n", radon(1, 100f)[12])));
    }

    @Test
    public void saveWritesTheDownloadedTableThroughThePicker() throws Exception {
        open(frd1600());
        download(0);
        // The default 10 min save of table 0 is compared below byte for byte with a direct
        // LogFile_Write of the activity's buffer.
        File file = save(false);
        assertEquals(act.getString(R.string.filesave_complete), ShadowToast.getTextOfLatestToast());
        File expected = File.createTempFile("expected", ".txt");
        new FileManager().LogFile_Write(ParcelFileDescriptor.open(expected, ParcelFileDescriptor.MODE_WRITE_ONLY),
                act.mDevice, 0, 0);
        String text = Files.readString(file.toPath());
        assertEquals(Files.readString(expected.toPath()), text);
        String[] lines = text.split("\r\n");
        // Table 0 has 12 records, so the Data No line sits 13 lines from the end, followed by the
        // 12 record lines.
        assertEquals("Data No :\t12", lines[lines.length - 13]);
        // The last line is record 12 with its stored time and radon / 100 to two decimals.
        assertEquals(String.format(Locale.US, "12\t%s\t%3.2f", act.mDevice.LogData.TableData[0].dateTimeStr[11],
                det.tables.get(0).readings.get(11).radon / 100f), lines[lines.length - 1]);

        // At 60 min, each row is six records' average at the first one's time; saving again gives the same.
        String hourly = Files.readString(save(true).toPath());
        // Saving at 60 min twice must give identical text, so the averaging leaves the held table
        // as it was.
        assertEquals(hourly, Files.readString(save(true).toPath()));
        float[] v = radon(0, 100f);
        // Twelve records make two hourly rows, each stamped with the time of the first of its six
        // records (records 0 and 6).
        assertTrue(hourly, hourly.endsWith(String.format(Locale.US, "Data No :\t2\r\n1\t%s\t%3.2f\r\n2\t%s\t%3.2f\r\n",
                act.mDevice.LogData.TableData[0].dateTimeStr[0], (v[0] + v[1] + v[2] + v[3] + v[4] + v[5]) / 6,
                act.mDevice.LogData.TableData[0].dateTimeStr[6], (v[6] + v[7] + v[8] + v[9] + v[10] + v[11]) / 6)));
    }

    @Test
    public void saveAt60MinRefusesAType0TableUnderSixRecords() throws Exception {
        Detector d = frd1600();
        // Clearing readings 5 to 11 leaves five records, one short of a single hourly group.
        d.tables.get(0).readings.subList(5, 12).clear();
        open(d);
        download(0);
        File file = save(true);
        assertEquals(act.getString(R.string.savetime60min), ShadowToast.getTextOfLatestToast());
        // The refused save writes nothing to the file the picker returned.
        assertEquals(0, file.length());
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static Detector frd1600() { return new Detector("C0:00:00:00:16:01", "FR:F16-000123"); }

    private static Detector frd400(String model) {
        return new Detector("C0:00:00:00:04:01", "FR:F04-000789", model);
    }

    private void open(Detector d) {
        // Type 0 detectors are listed as FRD1600 and the others here as FRD400, each with its
        // serial suffix.
        open(d, d.type == 0 ? "FRD1600/000123" : "FRD400/000789");
    }

    private void open(Detector d, String label) {
        det = d;
        // Host.open advertises, taps the scan row and runs eight seconds so start-up is over
        // before the test acts.
        act = Host.open(d, label).get();
    }

    private void assertMultiPassDownload(float scale) {
        int from = det.received.size();
        download(1);
        List<byte[]> sent = det.received.subList(from, det.received.size());
        List<Integer> types = new ArrayList<>();
        // Byte 3 of each 229 command is the pass type; three passes numbered 0, 1, 2 are expected
        // in order.
        for (byte[] c : sent) if ((c[0] & 255) == 229) types.add((int) c[3]);
        assertEquals(List.of(0, 1, 2), types);
        DataBuffer._LogData._StermData t = act.mDevice.LogData.TableData[1];
        List<Detector.Reading> r = det.tables.get(1).readings;
        assertEquals(r.size(), t.Value.length);
        for (int i = 0; i < r.size(); i++) {
            // The table buffer holds every field of every reading, with radon divided by scale.
            assertEquals(r.get(i).radon / scale, t.Value[i], 1e-4f);
            assertEquals(r.get(i).temperature, t.Temp[i], 0f);
            assertEquals(r.get(i).humidity, t.Humi[i]);
            assertEquals(r.get(i).pressure, t.BaroMeter[i]);
        }
        // Both models stamp the records an hour apart from the start, and the chart's x is in hours.
        LocalDateTime start = det.tables.get(1).start;
        ILineDataSet set = ((LineChart) act.findViewById(R.id.layout_chart)).getData().getDataSets().get(0);
        assertEquals(r.size(), set.getEntryCount());
        for (int i = 0; i < r.size(); i++) {
            assertEquals(TIME.format(start.plusHours(i)), t.dateTimeStr[i]);
            // Chart x is the start in epoch seconds / 3600 plus the record index, so one unit per
            // hour, in the device's default zone.
            assertEquals(start.atZone(ZoneId.systemDefault()).toEpochSecond() / 3600 + i, set.getEntryForIndex(i).getX(), 0f);
        }
        // Table 1 in both FRD400 detectors holds 21 records.
        assertEquals(List.of("1 ~ 12", "13 ~ 21"), dataRows());
    }

    private AlertDialog load() {
        act.findViewById(R.id.button_info_query).performClick();
        // Three seconds of simulated time lets the list exchange finish before the dialog is read.
        Host.idle(3000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void download(int table) {
        load();
        downloadFromList(table);
    }

    /** Download on a row of the list shown, confirm, and check the progress dialog comes and goes. */
    private void downloadFromList(int table) {
        // Row views come from the dialog's adapter rather than the laid-out list, so no measure or
        // layout is needed.
        row(ShadowAlertDialog.getLatestAlertDialog(), table).findViewById(R.id.button_log_down).performClick();
        confirm();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(progress.findViewById(R.id.progress_down));
        // The progress dialog must be showing right after confirming and closed once the
        // download's time has run.
        assertTrue(progress.isShowing());
        Host.idle(3000);
        assertFalse(progress.isShowing());
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static View row(AlertDialog list, int i) {
        ListView lv = list.findViewById(R.id.dialog_flielist_item);
        // getView with a null convertView builds a fresh row for position i.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static List<String> rows(AlertDialog list) {
        ListView lv = list.findViewById(R.id.dialog_flielist_item);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            out.add(((TextView) row(list, i).findViewById(R.id.log_name)).getText().toString());
        return out;
    }

    /** The list rows the detector's tables should give: "n. No:count, start ~ \nend", recording marked. */
    private List<String> expectedRows() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < det.tables.size(); i++) {
            Detector.Table t = det.tables.get(i);
            int n = t.readings.size();
            // The end time is the start plus (n - 1) intervals in seconds; 21 records at 600 s end
            // 12000 s, or 3 h 20 min, later.
            String row = (i + 1) + ". No:" + n + ", " + TIME.format(t.start) + " ~ \n"
                    + TIME.format(t.start.plusSeconds((long) (n - 1) * det.interval()));
            // The table the detector is currently writing is wrapped in the text_meas_data format
            // string.
            out.add(t == det.writing ? String.format(act.getString(R.string.text_meas_data), row) : row);
        }
        return out;
    }

    /** The log commands (not the polling) the app wrote since from. */
    private List<Integer> commandsSince(int from) {
        // Only these command codes count as log commands; all others are treated as polling and
        // dropped.
        List<Integer> log = List.of(49, 50, 51, 52, 181, 224, 225, 226, 227, 229);
        return Host.commands(det, from).stream().filter(log::contains).toList();
    }

    private float[] radon(int table, float scale) {
        List<Detector.Reading> r = det.tables.get(table).readings;
        float[] v = new float[r.size()];
        for (int i = 0; i < v.length; i++) v[i] = r.get(i).radon / scale;
        return v;
    }

    private List<String> dataRows() {
        ListAdapter a = ((ListView) act.findViewById(R.id.listview_logdata)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) out.add((String) a.getItem(i));
        return out;
    }

    private void tapDataRow(int i) {
        ListView lv = act.findViewById(R.id.listview_logdata);
        // Clicks the item through the ListView so its item-click listener runs as for a real tap.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
    }

    /** Log save, the file dialog (60 min if asked), Save, the create-document picker returning a temp file. */
    private File save(boolean sixtyMin) throws Exception {
        act.findViewById(R.id.button_log_save).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The 60 min choice is a radio button in the save dialog; without the click the default
        // mode is saved.
        if (sixtyMin) dialog.findViewById(R.id.rb60min).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The picker starts after a short posted delay, so the looper runs before the intent is
        // read.
        Host.idle(100);
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.getAction());
        assertEquals("text/plain", pick.getType());
        // The title is serial, underscore, start time with ':' and '.' removed, then the mode;
        // 2024.05.16 08:00:00 becomes 20240516 080000.
        String name = act.mDevice.Config.realSn + "_" + act.mDevice.LogData.TableData[act.mDevice.LogData.TableSendIndex].StartDateTimeString
                .replace(":", "").replace(".", "") + (sixtyMin ? "_60min" : "_10min");
        assertEquals(name, pick.getStringExtra(Intent.EXTRA_TITLE));
        File file = File.createTempFile("log", ".txt");
        // Returning the temp file's Uri lets the app write the log into it.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Writing happens after the result arrives, so the looper runs again before the file is
        // read.
        Host.idle(100);
        return file;
    }
}
