/*
 * The app's start under Robolectric, its host (run with `mvn -q test -Dtest=Start`): turns
 * Bluetooth on, grants the permissions, puts one stand-in detector of each kind in range,
 * launches MainActivity, lets it scan, prints the labels the list shows and saves a screenshot
 * to target/start.png. Not a test: the normal test run leaves it out.
 */
package kr.fendenex.radon_frd.detector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import kr.fendenex.radon_frd.Host;
import kr.fendenex.radon_frd.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Host.prepare();
        Detectors.advertise(new Detector("C0:00:00:00:16:01", "FR:F16-000123"));
        Detectors.advertise(new Detector("C0:00:00:00:08:01", "FR:F08-000456"));
        Detectors.advertise(new Detector("C0:00:00:00:04:01", "FR:F04-000789", "FRD400_V2"));

        MainActivity activity = Host.launch();
        Host.labels(activity).forEach(System.out::println);

        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);

        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
