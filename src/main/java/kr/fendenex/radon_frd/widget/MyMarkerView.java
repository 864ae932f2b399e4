/*
 * Pop-up shown at a highlighted chart point, with text in the tvContent view of its layout.
 * refreshContent fills the text before each draw, and getOffset centres the view above the point.
 * The hour and minute lists and the unit come from chartDraw, so the pop-up matches the axis.
 */
package kr.fendenex.radon_frd.widget;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kr.fendenex.radon_frd.R;

public class MyMarkerView extends MarkerView {

    private final TextView tvContent;
    private final int refUnit;
    private boolean flagDtView = false;
    /**
     * This holds the minute of the last matched hour and is kept between calls, so an unmatched
     * point shows the previous minute, or 0 at first.
     */
    private int chartMinData;
    /**
     * These are parallel lists from chartDraw: entry j holds the epoch hour and the minute of the
     * same point.
     */
    List<Long> arrayLongHourData;
    List<Byte> arrayMinData;

    public MyMarkerView(Context context, boolean flagXaxis, int layoutResource, int unit, List<Long> arrayLongHourData, List<Byte> arrayMinData) {
        super(context, layoutResource);
        tvContent = findViewById(R.id.tvContent);

        refUnit = unit;
        flagDtView = flagXaxis;
        this.arrayLongHourData = arrayLongHourData;
        this.arrayMinData = arrayMinData;
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        if (e instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) e;
            tvContent.setText(Utils.formatNumber(ce.getHigh(), 0, true));
        } else {
            SimpleDateFormat mFormat = new SimpleDateFormat("MM/dd/yyyy HH", Locale.getDefault());
            if (Locale.getDefault().getLanguage().equals("ko")) {
                mFormat = new SimpleDateFormat("yy-MM-dd HH", Locale.getDefault());
            }

            // x is an epoch hour on the time axis and a point index otherwise; in the index case
            // the date part is left out below.
            long hours = (long) e.getX();
            for(int j = 0; j < arrayLongHourData.size(); j++)
            {
                if(hours == arrayLongHourData.get(j))
                    chartMinData = arrayMinData.get(j);
            }

            String strMin;
            String viewResult;

            strMin = String.format(Locale.getDefault(), ":%d", chartMinData);
            if (chartMinData < 10)
                strMin = String.format(Locale.getDefault(), ":0%d", chartMinData);

            if (flagDtView)
                viewResult = mFormat.format(new Date(hours * 3600000)) + strMin;
            else
                viewResult = "";

            // refUnit 0 shows two decimals in pCi/ℓ and any other value shows none in Bq/m³, so
            // 3.456 becomes 3.46pCi/ℓ or 3Bq/m³.
            if (refUnit == 0) {
                viewResult += String.format(Locale.getDefault(), "\n%.2fpCi/ℓ", e.getY());
            } else {
                viewResult += String.format(Locale.getDefault(), "\n%.0fBq/m³", e.getY());
            }
            tvContent.setText(viewResult);
        }
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Shifting left by half the width and up by the full height puts the point at the bottom
        // centre of the pop-up.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
