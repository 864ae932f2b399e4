package kr.fendenex.radon_frd;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kr.fendenex.radon_frd.detector.Detector;
import kr.fendenex.radon_frd.detector.Detectors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the host does for the tests: Bluetooth, permissions, detectors in range, time. */
public final class Host {
    private Host() {}

    public static void prepare() {
        Detectors.reset();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Runs the main looper for ms of simulated time, in small steps so answers keep their order. */
    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** A detector in DFU mode at address: it advertises the DFU service under the name "DfuTarg". */
    public static void advertiseDfu(String address) {
        BluetoothDevice dfu = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(dfu).setName("DfuTarg");
        byte[] adv = {2, 1, 6, 8, 9, 'D', 'f', 'u', 'T', 'a', 'r', 'g', 3, 3, 0x59, (byte) 0xFE};
        Detectors.addScanResult(new ScanResult(dfu, ScanRecord.parseFromBytes(adv), -50, 0));
    }

    public static MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        return main;
    }

    /** The scan list, laid out, with the label each row shows. */
    public static List<String> labels(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.recycler_view_ble_device);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.device_name)).getText().toString());
        return labels;
    }

    /** Taps the row of the scan list showing label; returns the intent the tap started. */
    public static Intent tap(MainActivity main, String label) {
        int row = labels(main).indexOf(label);
        if (row < 0) throw new AssertionError("no row " + label);
        RecyclerView list = main.findViewById(R.id.recycler_view_ble_device);
        list.getChildAt(row).findViewById(R.id.device_container).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Advertises d, opens it from the scan list and runs until the start-up has finished. */
    public static ActivityController<DetailActivity> open(Detector d, String label) {
        Detectors.advertise(d);
        Intent intent = tap(launch(), label);
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        idle(8000);
        return detail;
    }

    /** The y values of the chart's first data set. */
    public static float[] chartValues(LineChart chart) {
        ILineDataSet set = chart.getData().getDataSets().get(0);
        float[] v = new float[set.getEntryCount()];
        for (int i = 0; i < v.length; i++) v[i] = set.getEntryForIndex(i).getY();
        return v;
    }

    /** The command bytes the app wrote to d since its from-th command. */
    public static List<Integer> commands(Detector d, int from) {
        List<Integer> out = new ArrayList<>();
        synchronized (d.received) {
            for (byte[] c : d.received.subList(from, d.received.size())) out.add(c[0] & 255);
        }
        return out;
    }

    /** The text the TextView id of activity shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
