package kr.fendenex.radon_frd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import kr.fendenex.radon_frd.detector.Detector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    @Before
    public void setUp() {
        Host.prepare();
    }

    @Test
    public void startUpShowsSerialAndModelForEachKind() {
        DetailActivity a = Host.open(new Detector("C0:00:00:00:16:01", "FR:F16-000123"), "FRD1600/000123").get();
        TextView title = Host.view(a, R.id.tv_title);
        assertEquals("F162401150123 (FRD1600)", title.getText().toString());
    }
}
