/*
 * Checks the text layouts FileManager.LogFile_Write produces for the FRD1600, FRD400_A and
 * FRD400_V2 models, and how LogFile_Info_Read and LogFile_Read parse those files back. Each test
 * builds a DataBuffer with buffer(), writes it to a temp file through a write-only
 * ParcelFileDescriptor, then compares the raw US-ASCII text or the parsed fields. Robolectric
 * supplies the application Context and Uri handling the readers need. buffer() is static so
 * FileViewActivityTest can build its files the same way.
 */
package kr.fendenex.radon_frd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The log file's layouts as LogFile_Write makes them, and the readers the viewer uses. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    /**
     * One FileManager serves every write and read in a test; the tests use it only through the
     * calls below.
     */
    private final FileManager files = new FileManager();

    @Test
    public void frd200LayoutHasStartFieldsAndTimeValueRowsInEitherUnit() throws Exception {
        // FRD1600 in pCi/l: the mean of 1.25, 2.5 and 0.75 is 4.5 / 3 = 1.50, the minimum is 0.75
        // and the maximum is 2.50, each printed with two decimals.
        DataBuffer b = buffer("FRD1600", 0, 1.25f, 2.5f, 0.75f);
        assertEquals("FENDENEX RADON DATA FILE\r\nMODEL NAME:\tFRD1600\tV1.0\r\nS/N:\tF162401150123\r\n"
                + "Start Date and Time:\t24\t05\t16\t/\t08\t00\t\r\nUnit:\tpCi/l \r\n"
                + "Duration(min):\t10\t3day Avg:pCi/l:\t1.50\t3day Min:pCi/l:\t0.75\t3day Max:pCi/l:\t2.50\r\n"
                + "Data No :\t3\r\n1\t2024.05.16 08:00:00\t1.25\r\n2\t2024.05.16 09:00:00\t2.50\r\n"
                + "3\t2024.05.16 10:00:00\t0.75\r\n", text(write(b, 0)));

        // Unit 1 switches the same buffer to Bq/m3, so the header and rows are printed as pCi/l
        // times 37 with no decimals.
        b.Config.RecUnit = 1;
        String bq = text(write(b, 0));
        // Worked numbers: 1.50 × 37 = 55.5 prints 56, 0.75 × 37 = 27.75 prints 28, and 2.50 × 37 =
        // 92.5 prints 93.
        assertContains(bq, "Unit:\tBq/m3 \r\nDuration(min):\t10\t3day Avg:Bq/m3:\t56\t3day Min:Bq/m3:\t28\t3day Max:Bq/m3:\t93\r\n");
        // 1.25 × 37 = 46.25 prints as " 46", padded to three characters.
        assertContains(bq, "1\t2024.05.16 08:00:00\t 46\r\n");
    }

    @Test
    public void frd400ALayoutHasNoVersionNoTimeAndStatsOverTheFirst72() throws Exception {
        // 73 records where only the last differs, so the header statistics staying at 1.25 show
        // they cover just the first 72 values.
        float[] v = new float[73];
        java.util.Arrays.fill(v, 1.25f);
        v[72] = 9f;
        String text = text(write(buffer("FRD400_A", 0, v), 1));
        assertContains(text, "FENDENEX RADON DATA FILE\r\nMODEL NAME:\tFRD400\r\nS/N:");
        assertContains(text, "3day Avg:pCi/l:\t1.25\t3day Min:pCi/l:\t1.25\t3day Max:pCi/l:\t1.25\r\nData No :\t73\r\n");
        // FRD400_A rows carry no timestamp: index, radon, temperature, humidity and pressure only.
        assertContains(text, "\r\n1\t1.25\t23.5\t45\t1013\r\n");
        assertContains(text, "\r\n73\t9.00\t23.5\t45\t1013\r\n");
    }

    @Test
    public void frd400V2LayoutHasDatesAndStoresBqShownAsPciOver37() throws Exception {
        // FRD400_V2 values are held in Bq/m3 and written divided by 37: 74, 37 and 111 become
        // 2.00, 1.00 and 3.00.
        String text = text(write(buffer("FRD400_V2", 0, 74f, 37f, 111f), 1));
        assertEquals("FENDENEX RADON DATA FILE\r\nMODEL NAME:\tFRD400\tV2.0\r\nS/N:\tF162401150123\r\n"
                + "Date and Time(Start):\t2024.05.16 08:00:00\r\nDate and Time(Last):\t2024.05.16 10:00:00\r\n"
                + "Unit:\tpCi/l \r\n"
                + "Duration(min):\t60\t3day Avg:pCi/l:\t2.00\t3day Min:pCi/l:\t1.00\t3day Max:pCi/l:\t3.00\r\n"
                + "Data No :\t3\r\n1\t2024.05.16 08:00:00\t2.00\t23.5\t45\t1013\r\n"
                + "2\t2024.05.16 09:00:00\t1.00\t23.5\t45\t1013\r\n3\t2024.05.16 10:00:00\t3.00\t23.5\t45\t1013\r\n", text);
    }

    @Test
    public void infoReadGivesTheHeaderFieldsAndRefusesRd200AndPlusFiles() throws Exception {
        File v2 = write(buffer("FRD400_V2", 0, 74f, 37f, 111f), 1);
        // The info array order is model, S/N, an empty slot, start, duration, record count, unit
        // with its trailing space, version, and last time.
        assertArrayEquals(new String[] {"FRD400", "F162401150123", "", "2024.05.16 08:00:00", "60", "3",
                "pCi/l ", "V2.0", "2024.05.16 10:00:00"}, info(v2));
        assertEquals("V1.0", info(write(buffer("FRD1600", 0, 1f), 0))[7]);
        String[] a = info(write(buffer("FRD400_A", 0, 1f), 1));
        // FRD400_A files carry no version in the header, yet the info array still reports "V1".
        assertEquals("V1", a[7]);
        // Without a full date string, the start is rebuilt from the separate tab-split start
        // fields of the header.
        assertEquals("24 05 16 / 08 00", a[3]);

        // RD200 and "FRD400 Plus" headers are refused by putting "err" in slot 0.
        assertEquals("err", info(file("MODEL NAME:\tRD200\tV1.0\r\nData No :\t1\r\n1\t1.00\r\n"))[0]);
        assertEquals("err", info(file("MODEL NAME:\tFRD400 Plus\r\nData No :\t1\r\n1\t1.00\r\n"))[0]);
    }

    @Test
    public void readTakesColumnTwoFor3DayFilesAndColumnOneOtherwise() throws Exception {
        File v2 = write(buffer("FRD400_V2", 0, 74f, 37f, 111f), 1);
        // With true the value after the date column is read, so the V2 file gives 2, 1, 3 in
        // pCi/l.
        assertArrayEquals(new float[] {2, 1, 3}, files.LogFile_Read(context(), Uri.fromFile(v2), true), 0f);
        File a = write(buffer("FRD400_A", 0, 1.25f, 0.5f), 1);
        // With false the first column after the index is read, matching the date-less FRD400_A
        // rows.
        assertArrayEquals(new float[] {1.25f, 0.5f}, files.LogFile_Read(context(), Uri.fromFile(a), false), 0f);
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** A table 0 of the values, records an hour apart from 2024.05.16 08:00, 23.5 C, 45 %, 1013 hPa. */
    static DataBuffer buffer(String model, int unit, float... values) {
        // Serial number, model and unit are the only Config fields set; everything else keeps
        // DataBuffer's defaults.
        DataBuffer b = new DataBuffer();
        b.Config.Rec_Model_Name = model;
        b.Config.RecUnit = unit;
        b.Config.realSn = "F162401150123";
        DataBuffer._LogData._StermData t = new DataBuffer._LogData._StermData();
        int n = values.length;
        t.Value = values;
        t.Temp = new float[n];
        t.Humi = new int[n];
        t.BaroMeter = new int[n];
        t.dateTimeStr = new String[n];
        for (int i = 0; i < n; i++) {
            t.Temp[i] = 23.5f;
            t.Humi[i] = 45;
            t.BaroMeter[i] = 1013;
            // Stamps i hours after 08:00 on the 16th; for i = 16, (8 + 16) / 24 = 1 moves the day
            // to the 17th and the hour wraps to 0.
            t.dateTimeStr[i] = String.format("2024.05.%02d %02d:00:00", 16 + (8 + i) / 24, (8 + i) % 24);
        }
        // Start fields as year, month, day, hour, minute, second with a two-digit year.
        t.DataTime = new int[] {24, 5, 16, 8, 0, 0};
        // For three records 7 + 3 = 10 gives the 10:00 end that matches the last row's timestamp.
        t.END_DataTime = new int[] {24, 5, 16, 7 + n, 0, 0};
        // Only table slot 0 is filled, which is the slot the writers here are pointed at.
        b.LogData.TableData[0] = t;
        return b;
    }

    private File write(DataBuffer b, int timeIdx) throws Exception {
        File f = File.createTempFile("log", ".txt");
        // The last argument is passed as the time index; the tests run 0 for the FRD1600 files and
        // 1 for both FRD400 models.
        files.LogFile_Write(ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_WRITE_ONLY), b, 0, timeIdx);
        return f;
    }

    private static File file(String header) throws Exception {
        File f = File.createTempFile("log", ".txt");
        // Prepends the signature line so hand-made headers look like written files up to the model
        // line.
        Files.writeString(f.toPath(), "FENDENEX RADON DATA FILE\r\n" + header, StandardCharsets.US_ASCII);
        return f;
    }

    private String[] info(File f) {
        return files.LogFile_Info_Read(context(), Uri.fromFile(f));
    }

    private static String text(File f) throws Exception {
        return Files.readString(f.toPath(), StandardCharsets.US_ASCII);
    }

    private static android.content.Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static void assertContains(String text, String part) {
        // Prints both strings so a failing layout shows exactly which CRLF-separated piece went
        // missing.
        if (!text.contains(part)) throw new AssertionError("no <" + part + "> in <" + text + ">");
    }
}
