/*
 * Opens DetailActivity on a Detector through Host, then drives the settings dialog and the
 * engineer dialogs by clicking views and pressing dialog buttons. Each test checks both what the
 * Detector received and what the activity's DataBuffer config holds afterwards. The step helpers
 * share the fields d and a, which open sets, and they share the latest Robolectric dialog: showing
 * finds it, press fills a field and presses OK, and applyConfirmed also accepts the confirmation.
 * refused checks that a bad entry gives a toast, a fresh dialog and no command from SETTERS.
 * Commands are compared as int command numbers among the packets received after a count m taken
 * beforehand.
 */
package kr.fendenex.radon_frd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import java.util.List;

import kr.fendenex.radon_frd.detector.Detector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings dialog and the engineer dialogs (reached through code), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingDialogsTest {
    /** Commands that change a setting on the detector. */
    private static final List<Integer> SETTERS = List.of(18, 196, 182, 210, 160, 209, 161, 214, 218);

    /**
     * open sets d and a together, and every step helper reads them, so each test must call open
     * before any other step.
     */
    private Detector d;
    private DetailActivity a;

    @Before
    public void setUp() {
        Host.prepare();
    }

    @Test
    public void settingsDialogAppliesAndReadsBackOnFrd1600() {
        open(new Detector("C0:00:00:00:16:01", "FR:F16-000123"), "FRD1600/000123");
        a.findViewById(R.id.side_menu_config).performClick();
        // The config dialog is recognised by its alarm field.
        AlertDialog dlg = showing(R.id.edit_alram);
        for (int id : new int[] {R.id.rbUnitBq, R.id.rbAvg120, R.id.rb2day, R.id.rbBuzzerOff})
            dlg.findViewById(id).performClick();
        assertEquals("148", field(dlg, R.id.edit_alram).getText().toString()); // 4.0 pCi/L shown in Bq/m3
        // 370 Bq/m3 reaches the FRD1600 as 10.0 pCi/L (370 / 37), so this model stores the alarm
        // in pCi/L whatever unit is chosen.
        applyConfirmed(dlg, R.id.edit_alram, "370");
        // The four clicks arrive as unit 1 (Bq), average index 2, long step 1 and buzzer 0.
        assertEquals(List.of(1, 2, 1, 0), List.of(d.unit, d.avgTime, d.longStep, d.buzzer));
        assertEquals(10.0f, d.alarm, 1e-4f);
        DataBuffer._Config c = a.mDevice.Config;
        assertEquals(List.of(1, 2, 1, 0), List.of(c.RecUnit, c.RecAvgTimeSet, c.RecLongSetpSet, c.RecBuzzerStatsus));
        assertEquals(10.0f, c.RecAlarmValue, 1e-4f);
    }

    @Test
    public void settingsDialogOpensOn178AndSendsTwoByteAlarmOnFrd400V2() {
        openFrd400V2();
        // m counts the packets received before the menu click, so only commands sent later are
        // inspected.
        int m = d.received.size();
        openConfigFromSideMenu();
        // Opening the config dialog on this model sends command 178, the settings query.
        assertTrue(Host.commands(d, m).contains(178));
        AlertDialog dlg = showing(R.id.edit_alram);
        assertEquals("4.0", field(dlg, R.id.edit_alram).getText().toString()); // 148 Bq/m3 in pCi/L
        dlg.findViewById(R.id.rbAvg60).performClick(); // second choice: 10 min, index 1
        // 10.0 pCi/L is stored as 370 (10.0 × 37), so FRD400_V2 keeps the alarm in Bq/m3, unlike
        // the FRD1600 above.
        applyConfirmed(dlg, R.id.edit_alram, "10.0");
        assertEquals(370f, d.alarm, 0f);
        assertEquals(1, d.avgTime);
        assertEquals(370f, a.mDevice.Config.RecAlarmValue, 0f);
        assertEquals(1, a.mDevice.Config.RecAvgTimeSet);
    }

    @Test
    public void alarmOutOfRangeIsRefusedInBothUnitsOnFrd400V2() {
        openFrd400V2();
        openConfigFromSideMenu();
        refused(R.id.edit_alram, "270.1", false, a.getString(R.string.warning_value_pci_error_v2)); // 9993.7 Bq/m3
        refused(R.id.edit_alram, "9991", true, a.getString(R.string.warning_value_bq_error_v2));
        // Both refusals left the stored 148 Bq/m3 untouched.
        assertEquals(148f, d.alarm, 0f);
    }

    @Test
    public void alarmEntriesAreCheckedOnFrd800AndTheReopenedDialogStillApplies() {
        open(new Detector("C0:00:00:00:08:01", "FR:F08-000456"), "FRD800/000456");
        openConfigFromSideMenu();
        // On FRD800 an entry above the range gets one message in pCi/L and another in Bq/m3. 3700
        // Bq/m3 / 37 gives 100 pCi/L, so 100.5 lies above it.
        refused(R.id.edit_alram, "100.5", false, a.getString(R.string.warning_value_error));
        refused(R.id.edit_alram, "3800", true, a.getString(R.string.warning_value_error2)); // range 37..3700 Bq/m3
        refused(R.id.edit_alram, "12.55", false, "Please enter up to the first decimal place");
        refused(R.id.edit_alram, "abc", false, a.getString(R.string.invalid_input));
        assertEquals(4.0f, d.alarm, 0f);
        // The dialog reopened by the last refusal, which is still in pCi/L, must still apply: 5.5
        // is stored unchanged in both the detector and the config.
        applyConfirmed(showing(R.id.edit_alram), R.id.edit_alram, "5.5");
        assertEquals(5.5f, d.alarm, 0f);
        assertEquals(5.5f, a.mDevice.Config.RecAlarmValue, 0f);
    }

    @Test
    public void settingsQueryIsAskedAgainWhileTheDetectorIsSilent() {
        boolean[] silent = {false};
        // This subclass answers every command normally except 178 while silent[0] is set, when it
        // returns no packets. The one-element array lets the test flip the flag after the
        // anonymous class captures it.
        open(new Detector("C0:00:00:00:08:01", "FR:F08-000456") {
            @Override
            public synchronized List<Packet> receive(byte[] command) {
                List<Packet> out = super.receive(command);
                return silent[0] && (command[0] & 255) == 178 ? List.of() : out;
            }
        }, "FRD800/000456");
        // silent is set only after open, so the detector answers normally while the screen opens.
        silent[0] = true;
        int m = d.received.size();
        openConfigFromSideMenu();
        Host.idle(3000);
        List<Integer> sent = Host.commands(d, m);
        assertEquals(5, sent.stream().filter(c -> c == 178).count()); // the query, then four retries
        // Without a reply to 178, command 219 is never sent.
        assertFalse(sent.contains(219));
    }

    @Test
    public void engineerDialogsReachTheDetectorAndReadBackOnFrd1600() {
        open(new Detector("C0:00:00:00:16:01", "FR:F16-000123"), "FRD1600/000123");
        a.mDevice.engMode = true; // what EngineerMode sets at start-up; the factor read needs it
        a.dialogViewFactor();
        // Factor entries are checked before anything is sent: an out-of-range number and text that
        // is not a number are each refused with their own toast.
        refused(R.id.edit_eng_factor, "1.6", false, a.getString(R.string.factor_value_error));
        refused(R.id.edit_eng_factor, "x", false, a.getString(R.string.invalid_input));
        // FRD1600 sets the factor with 182 and reads it with 183, while FRD800 below uses 210 and
        // 211.
        factorAppliedAndReadBack(182, 183);
        snAndModelNameAppliedAndReadBack("FRD1600S");
    }

    @Test
    public void engineerDialogsAndModuleReachTheDetectorAndReadBackOnFrd800() {
        open(new Detector("C0:00:00:00:08:01", "FR:F08-000456"), "FRD800/000456");
        a.mDevice.engMode = true;
        a.dialogViewFactor();
        factorAppliedAndReadBack(210, 211);
        snAndModelNameAppliedAndReadBack("FRD800S");

        // The module factor is set with 218, which SETTERS lists, so the refusals below also prove
        // that 218 was not sent for bad entries.
        a.dialogViewModuleSetting();
        refused(R.id.edit_sub_factor, "1.6", false, a.getString(R.string.factor_value_error));
        refused(R.id.edit_sub_factor, "x", false, a.getString(R.string.invalid_input));
        int m = d.received.size();
        applyConfirmed(showing(R.id.edit_sub_factor), R.id.edit_sub_factor, "0.8");
        assertTrue(Host.commands(d, m).contains(218));
        assertEquals(0.8f, d.moduleFactor, 1e-6f);
        assertEquals(0.8f, a.mDevice.Config.RecModuleFactor, 1e-6f);
    }

    // ---- steps -------------------------------------------------------------------------------

    private void open(Detector detector, String label) {
        d = detector;
        a = Host.open(detector, label).get();
    }

    private void openFrd400V2() {
        open(new Detector("C0:00:00:00:04:01", "FR:F04-000789", "FRD400_V2"), "FRD400/000789");
    }

    private void openConfigFromSideMenu() {
        a.findViewById(R.id.side_menu_config).performClick();
        Host.idle(1000);
    }

    /** With the factor dialog showing: 1.25 goes out with setCmd; the side menu's read shows it. */
    private void factorAppliedAndReadBack(int setCmd, int readCmd) {
        int m = d.received.size();
        applyConfirmed(showing(R.id.edit_eng_factor), R.id.edit_eng_factor, "1.25");
        assertTrue(Host.commands(d, m).contains(setCmd));
        assertEquals(1.25f, d.factor, 0f);
        // m is taken again so that the read triggered by the side menu is counted on its own.
        m = d.received.size();
        a.findViewById(R.id.side_menu_factor).performClick();
        Host.idle(1000);
        // Exactly one readCmd must follow the click: the filter keeps only readCmd, and the list
        // must hold a single element.
        assertEquals(List.of(readCmd), Host.commands(d, m).stream().filter(c -> c == readCmd).toList());
        // The factor dialog that the side menu opens shows the value read back, 1.25.
        assertEquals("1.25", field(showing(R.id.edit_eng_factor), R.id.edit_eng_factor).getText().toString());
    }

    private void snAndModelNameAppliedAndReadBack(String model) {
        a.dialogViewSnSetting();
        AlertDialog sn = showing(R.id.edit_sn);
        // The date is typed directly and the serial goes in through press. There is no
        // confirmation step here, unlike applyConfirmed.
        field(sn, R.id.edit_sn_date).setText("20240601");
        press(sn, R.id.edit_sn, "654321");
        Host.idle(1000);
        assertEquals(List.of("20240601", "654321"), List.of(d.snDate, d.serial));
        assertEquals(List.of("20240601", "654321"), List.of(a.mDevice.Config.Rec_SN_Date, a.mDevice.Config.Rec_SN_SN));

        a.dialogViewModelNameSetting();
        press(showing(R.id.edit_modelname), R.id.edit_modelname, model);
        Host.idle(1000);
        assertEquals(model, d.modelName);
        assertEquals(model, a.mDevice.Config.Rec_Model_Name);
        // Neither the serial nor the model-name write showed its error toast.
        assertFalse(ShadowToast.showedToast(a.getString(R.string.error_sn_set)));
        assertFalse(ShadowToast.showedToast(a.getString(R.string.error_model_name_set)));
    }

    /** Enters text, presses OK, then OK on "Do you want to apply the changes?", and waits. */
    private void applyConfirmed(AlertDialog dlg, int id, String text) {
        press(dlg, id, text);
        // The confirmation is the newest dialog, opened by the OK press on dlg.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to apply the changes?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Gives 1500 ms for the set command to go out and the config to be read back before the
        // caller asserts.
        Host.idle(1500);
    }

    /**
     * In the showing dialog with field id: entry (after switching to Bq/m3 if bq) is refused with
     * toast, a fresh dialog of the same kind opens and nothing is sent.
     */
    private void refused(int id, String entry, boolean bq, String toast) {
        AlertDialog dlg = showing(id);
        // Switching to Bq/m3 first makes the entry be read in that unit, which chooses the other
        // error message.
        if (bq) dlg.findViewById(R.id.rbUnitBq).performClick();
        int m = d.received.size();
        press(dlg, id, entry);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // A refusal replaces the dialog, so the latest dialog holding id must be a different
        // object.
        assertNotSame(dlg, showing(id));
        // Queries may still be sent, but no command that changes a setting.
        assertTrue(Host.commands(d, m).stream().noneMatch(SETTERS::contains));
    }

    private void press(AlertDialog dlg, int id, String text) {
        field(dlg, id).setText(text);
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(100); // the dialog's button handler runs on the looper
    }

    /** The latest dialog, which must be showing and hold the view id. */
    private static AlertDialog showing(int id) {
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dlg);
        assertTrue("dialog not showing", dlg.isShowing());
        // Checking for the id tells dialogs apart, because the latest dialog may be a confirmation
        // or another dialog.
        assertNotNull("latest dialog is another one", dlg.findViewById(id));
        return dlg;
    }

    /**
     * findViewById returns a generic type, so a view with this id that is not an EditText fails
     * here with ClassCastException.
     */
    private static EditText field(AlertDialog dlg, int id) {
        return dlg.findViewById(id);
    }
}
