/*
 * Draws a full grey ring, then a primary-colour arc clockwise from the top for the stored
 * percentage, then the number in the centre. setProgress clamps its value and calls invalidate so
 * onDraw repaints. Stroke, text size and radius are recomputed on every draw from the view's
 * shorter side.
 */
package kr.fendenex.radon_frd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import kr.fendenex.radon_frd.R;

/**
 * A ring filled to the download's share (0 to 100) with the percentage in its middle.
 */
public class DonutProgress extends View {
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDonePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(Color.LTGRAY);
        mDonePaint.setStyle(Paint.Style.STROKE);
        mDonePaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped, not rejected: -5 stores 0 and 150 stores 100.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // A 200×300 view gives size 200, stroke 20, text 40 and radius (200-20)/2 = 90, so the
        // stroke's outer edge reaches the shorter sides without being clipped.
        float stroke = size / 10f;
        mRingPaint.setStrokeWidth(stroke);
        mDonePaint.setStrokeWidth(stroke);
        mTextPaint.setTextSize(size / 5f);
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = (size - stroke) / 2f;
        mOval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(mOval, 0, 360, false, mRingPaint);
        // -90 degrees is twelve o'clock. At 25 percent the arc sweeps 90 degrees clockwise, to
        // three o'clock.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100f, false, mDonePaint);
        // ascent is negative and descent is positive, so subtracting half their sum moves the
        // baseline down and centres the digits on cy.
        canvas.drawText(mProgress + "%", cx, cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2f, mTextPaint);
    }
}
