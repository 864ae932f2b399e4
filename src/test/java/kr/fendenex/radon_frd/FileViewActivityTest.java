/*
 * Runs FileViewActivity end to end under Robolectric: the open button's document picker is
 * answered with a file LogFile_Write produced, then the file list, the info text and the chart are
 * checked. A second check blanks the info text and chart and taps the listed file, showing the tap
 * rebuilds both from the file. A separate test feeds an RD200 file and expects a toast and nothing
 * shown. The activity is built and set up fresh for each test instance.
 */
package kr.fendenex.radon_frd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The log file viewer: open through the picker, list, info text and chart; tap to show again. */
@RunWith(RobolectricTestRunner.class)
public class FileViewActivityTest {
    private final FileViewActivity act = Robolectric.buildActivity(FileViewActivity.class).setup().get();

    @Test
    public void openListsTheFileAndShowsItsHeaderStatsAndChart() throws Exception {
        // Bq/m3 values 74, 148, 37, 111 become 2, 4, 1, 3 pCi/l in the written file.
        File file = v2File(new float[] {74, 148, 37, 111});
        open(file);

        RecyclerView list = act.findViewById(R.id.recycler_view_file);
        assertEquals(1, list.getAdapter().getItemCount());
        // Measuring and laying out the RecyclerView is what creates its child rows; without it
        // getChildAt(0) has nothing to return.
        list.measure(0, 0);
        list.layout(0, 0, 480, 400);
        TextView name = list.getChildAt(0).findViewById(R.id.log_file_name);
        assertEquals(file.getName(), name.getText().toString());

        // 2.5 is the mean of 2, 4, 1 and 3, with 4 and 1 as its extremes; the unit is given
        // without the trailing space the file header carries.
        String expected = act.getString(R.string.file_info, "FRD400", "F4N2401150789",
                "2024.05.16 08:00:00", "4", "pCi/l", 2.5f, 4f, 1f);
        assertEquals(expected, info());
        // The chart holds the pCi/l values in file order, compared with a small tolerance for
        // float division.
        assertArrayEquals(new float[] {2, 4, 1, 3}, Host.chartValues((LineChart) act.findViewById(R.id.chart_file)), 1e-4f);

        ((TextView) act.findViewById(R.id.text_file_info)).setText("");
        ((LineChart) act.findViewById(R.id.chart_file)).clear();
        // Clearing both views first means the second round of checks can only pass if the tap
        // reloads the file.
        list.getChildAt(0).findViewById(R.id.device_container).performClick();
        assertEquals(expected, info());
        assertArrayEquals(new float[] {2, 4, 1, 3}, Host.chartValues((LineChart) act.findViewById(R.id.chart_file)), 1e-4f);
    }

    @Test
    public void anRd200FileIsRefused() throws Exception {
        File file = File.createTempFile("rd200", ".txt");
        // Hand-written because LogFile_Write is not used to produce an RD200 layout here.
        Files.writeString(file.toPath(), "FENDENEX RADON DATA FILE\r\nMODEL NAME:\tRD200\tV1.0\r\n"
                + "S/N:\tR2000001\r\nUnit:\tpCi/l \r\nData No :\t2\r\n1\t2024.05.16 08:00:00\t1.00\r\n"
                + "2\t2024.05.16 09:00:00\t2.00\r\n", StandardCharsets.US_ASCII);
        open(file);
        assertEquals(act.getString(R.string.file_model_error), ShadowToast.getTextOfLatestToast());
        // A refused file leaves the info text empty and the chart without data.
        assertEquals("", info());
        assertEquals(null, ((LineChart) act.findViewById(R.id.chart_file)).getData());
    }

    /** Open, check the picker's intent, and have the picker return the file. */
    private void open(File file) {
        act.findViewById(R.id.button_file_open).performClick();
        // The click must have started an activity for result; its intent is reused so
        // receiveResult matches the pending request.
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("text/plain", pick.getType());
        // Returns the file's Uri as if the user had picked it, which drives the activity's result
        // handling.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** A FRD400_V2 table (values in Bq/m3, saved in pCi/l) written by LogFile_Write. */
    private static File v2File(float[] bq) throws Exception {
        DataBuffer b = FileManagerTest.buffer("FRD400_V2", 0, bq);
        b.Config.realSn = "F4N2401150789";
        // The prefix mirrors the serial_start naming the app gives saved logs; createTempFile adds
        // digits, so the list check compares getName().
        File file = File.createTempFile("F4N2401150789_20240516 080000", ".txt");
        // Written with time index 1, as the FRD400 writes in FileManagerTest are.
        new FileManager().LogFile_Write(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_WRITE_ONLY), b, 0, 1);
        return file;
    }

    private String info() {
        return Host.text(act, R.id.text_file_info);
    }
}
