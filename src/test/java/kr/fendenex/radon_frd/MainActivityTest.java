package kr.fendenex.radon_frd;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.List;

import kr.fendenex.radon_frd.SCAN.DiscoveredBluetoothDevice;
import kr.fendenex.radon_frd.detector.Detector;
import kr.fendenex.radon_frd.detector.Detectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void listsDetectorsInRangeAndTapOpensOne() {
        Host.prepare();
        MainActivity main = Host.launch();
        Detectors.advertise(new Detector("C0:00:00:00:16:01", "FR:F16-000123"));
        Detectors.advertise(new Detector("C0:00:00:00:04:01", "FR:F04-000789", "FRD400_A"));
        Detectors.advertiseOther("C0:00:00:00:99:01", "FR:F08-000999", -40);
        Host.idle(500);

        assertEquals(List.of("FRD1600/000123", "FRD400/000789"), Host.labels(main));

        Intent intent = Host.tap(main, "FRD400/000789");
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        DiscoveredBluetoothDevice device = intent.getParcelableExtra("Device");
        assertEquals("FR:F04-000789", device.getName());
        assertEquals("C0:00:00:00:04:01", device.getAddress());
    }
}
