// Stand-in for the app's chart library (plain renderer, not the real library).
package com.github.mikephil.charting.utils;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class Utils {

    private Utils() {
    }

    /**
     * Draws text placed by the anchor in fractions of its size (anchor.x 0.5 centers it on x,
     * anchor.y 0 puts its top at y), rotated around (x, y).
     */
    public static void drawXAxisValue(Canvas c, String text, float x, float y, Paint paint,
            MPPointF anchor, float angleDegrees) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        Paint.Align align = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.LEFT);
        c.save();
        c.rotate(angleDegrees, x, y);
        c.drawText(text, x - paint.measureText(text) * anchor.x,
                y - (fm.descent - fm.ascent) * anchor.y - fm.ascent, paint);
        c.restore();
        paint.setTextAlign(align);
    }

    /** Rounds half up to digitCount decimals, e.g. (12345.678f, 2, true) gives "12,345.68". */
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        if (Float.isNaN(number) || Float.isInfinite(number)) {
            return String.valueOf(number);
        }
        BigDecimal rounded = new BigDecimal(Float.toString(number))
                .setScale(Math.max(digitCount, 0), RoundingMode.HALF_UP);
        String plain = rounded.abs().toPlainString();
        int dot = plain.indexOf('.');
        StringBuilder sb = new StringBuilder(dot < 0 ? plain : plain.substring(0, dot));
        for (int i = sb.length() - 3; separateThousands && i > 0; i -= 3) {
            sb.insert(i, ',');
        }
        if (dot >= 0) {
            sb.append(plain.substring(dot));
        }
        return rounded.signum() < 0 ? "-" + sb : sb.toString();
    }
}
