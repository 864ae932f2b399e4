package kr.fendenex.radon_frd;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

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

    public static MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        return main;
    }

    /** Taps the row of the scan list showing label; returns the intent the tap started. */
    public static Intent tap(MainActivity main, String label) {
        RecyclerView list = main.findViewById(R.id.recycler_view_ble_device);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.contentEquals(((android.widget.TextView) row.findViewById(R.id.device_name)).getText())) {
                row.findViewById(R.id.device_container).performClick();
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Advertises d, opens it from the scan list and runs until the start-up has finished. */
    public static ActivityController<DetailActivity> open(Detector d, String label) {
        Detectors.advertise(d);
        Intent intent = tap(launch(), label);
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        idle(8000);
        return detail;
    }

    public static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }
}
