/*
 * Robolectric tests of DetailActivity against simulated detectors. Host.prepare runs before each
 * test. Host.open takes a Detector and the name the launcher lists it under, and returns the
 * activity's controller. The tests cover the start-up title per model, polled readings on the
 * Radon tab, start/stop and logging behind confirmed dialogs, polling halted while the file viewer
 * covers the screen, and Back needing two presses.
 */
package kr.fendenex.radon_frd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;

import kr.fendenex.radon_frd.detector.Detector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    /**
     * Address of the FRD1600 detector used by most tests.
     */
    private static final String F16 = "C0:00:00:00:16:01";

    @Before
    public void setUp() {
        Host.prepare();
    }

    private static int background(DetailActivity a, int id) {
        // The icons show state only through their background, so tests compare the drawable
        // resource it was created from.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static void confirm() {
        // Presses OK on the newest dialog, then idles 1000 ms so what the button starts can finish
        // before the next assertion.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(1000);
    }

    @Test
    public void startUpShowsSerialAndModelForEachKind() {
        // Each row holds an address, the advertised name, a model string or null, the name tapped
        // in the list, and the expected title: a code, the serial digits and the model in
        // brackets.
        String[][] kinds = {
                {F16, "FR:F16-000123", null, "FRD1600/000123", "F162401150123 (FRD1600)"},
                {"C0:00:00:00:08:01", "FR:F08-000456", null, "FRD800/000456", "F8N2401150456 (FRD800)"},
                {"C0:00:00:00:04:01", "FR:F04-000789", "FRD400_V2", "FRD400/000789", "F4N2401150789 (FRD400)"}};
        for (String[] kind : kinds) {
            Detector d = new Detector(kind[0], kind[1], kind[2]);
            DetailActivity a = Host.open(d, kind[3]).get();
            assertEquals(kind[4], a.mTvTitle.getText().toString());
            // The connection toast and a closed progress dialog together mark start-up as
            // finished.
            assertTrue(ShadowToast.showedToast(a.getString(R.string.connection_ok)));
            assertFalse(a.progress.isShowing());
            // The model name the detector reports must end up in Config.Rec_Model_Name.
            assertEquals(d.modelName, a.mDevice.Config.Rec_Model_Name);
        }
    }

    @Test
    public void radonTabShowsPolledReadings() {
        Detector d = new Detector(F16, "FR:F16-000123");
        DetailActivity a = Host.open(d, "FRD1600/000123").get();
        // Readings are changed after connecting, and the 20-second idle lets polling fetch them.
        d.temperature = 19.5f;
        d.humidity = 61;
        Host.idle(20000);
        // 19.5 appears as 19, with no decimals. The humidity and a fixed 1013 mbar follow on the
        // same line.
        assertEquals("19\u2103   61%    1013mbar", Host.text(a, R.id.textView_TempHumi));
        assertEquals(String.format("%1.2f ", a.mDevice.MeasData.FRD_Avg_pCi), Host.text(a, R.id.textView_sresult));
        assertEquals("pCi/\u2113", Host.text(a, R.id.textView_sresult_unit));
        assertEquals(R.drawable.ic_frd_meas_stop, background(a, R.id.icon_startStop));
        assertEquals(R.drawable.ic_save_on, background(a, R.id.icon_LogSaveStatus));
        // The status line shows the process time and the pulse count in turn.
        String first = Host.text(a, R.id.textView_protime);
        Host.idle(3000);
        String second = Host.text(a, R.id.textView_protime);
        // The line is read twice, 3 seconds apart, and either order passes, because the test does
        // not fix which message is shown first.
        assertTrue(first + " / " + second, (first + second).contains("Time(hh:mm:ss) : 0D 03:")
                && (first + second).contains("C : " + a.mDevice.MeasData.PulseCount));
    }

    @Test
    public void startStopAndLoggingReachTheDetector() {
        Detector d = new Detector(F16, "FR:F16-000123");
        DetailActivity a = Host.open(d, "FRD1600/000123").get();
        a.findViewById(R.id.icon_startStop).performClick();
        // Tapping start/stop while measuring only asks; nothing reaches the detector until confirm
        // presses OK.
        assertEquals(a.getString(R.string.measurement_stop), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        confirm();
        assertFalse(d.measuring);

        a.findViewById(R.id.icon_LogSaveStatus).performClick();
        // Turning logging off takes two confirmations in a row.
        confirm();
        confirm();
        assertFalse(d.logging);
        // The icons follow the detector only after polling reads its state back, hence the idle
        // before checking them.
        Host.idle(20000);
        assertEquals(R.drawable.ic_frd_stop, background(a, R.id.icon_startStop));
        assertEquals(R.drawable.ic_save_off, background(a, R.id.icon_LogSaveStatus));

        a.findViewById(R.id.icon_startStop).performClick();
        confirm();
        assertTrue(d.measuring);
    }

    @Test
    public void sideMenuShowsFirmwareVersion() {
        Detector d = new Detector("C0:00:00:00:08:01", "FR:F08-000456");
        DetailActivity a = Host.open(d, "FRD800/000456").get();
        assertEquals(a.getString(R.string.fw) + d.firmware, Host.text(a, R.id.tv_menu_fw_version));
    }

    @Test
    public void fileViewerOpensFromTheSideMenuAndPollingResumesOnReturn() {
        Detector d = new Detector(F16, "FR:F16-000123");
        ActivityController<DetailActivity> detail = Host.open(d, "FRD1600/000123");
        detail.get().findViewById(R.id.side_menu_file_load).performClick();
        assertEquals(FileViewActivity.class.getName(),
                shadowOf(detail.get()).getNextStartedActivity().getComponent().getClassName());
        // The file viewer covers the screen, so the test pauses and stops the activity; over 10
        // seconds no new command may reach the detector.
        detail.pause().stop();
        int sent = d.received.size();
        Host.idle(10000);
        assertEquals(sent, d.received.size());
        // After the return, 4 seconds must be enough for at least one new command.
        detail.restart().resume();
        Host.idle(4000);
        assertTrue(d.received.size() > sent);
    }

    @Test
    public void backTwiceLeaves() {
        DetailActivity a = Host.open(new Detector(F16, "FR:F16-000123"), "FRD1600/000123").get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // onKeyUp is called directly with an ACTION_UP event, so no key dispatch is involved. The
        // first press only shows the toast.
        a.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertEquals(a.getString(R.string.btnBackFileView), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
    }
}
