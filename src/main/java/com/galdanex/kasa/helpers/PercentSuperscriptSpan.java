/*
 * Superscript span that draws text at half size and raises it by the ascent lost in shrinking. The
 * fraction can reduce that lift, and measurement uses the same adjustment.
 */
package com.galdanex.kasa.helpers;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.SuperscriptSpan;

public class PercentSuperscriptSpan extends SuperscriptSpan {
    protected int fontScale = 2;
    protected float shiftPercentage = 0f;

    public PercentSuperscriptSpan() {
        super();
    }

    public PercentSuperscriptSpan(float _shiftPercentage) {
        // Only values strictly between 0 and 1 are kept; any other value leaves the fraction at 0,
        // which means the full ascent difference is applied.
        if (_shiftPercentage > 0 && (double) _shiftPercentage < 1.0) {
            this.shiftPercentage = _shiftPercentage;
        }
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        float oldAscent = tp.ascent();
        tp.setTextSize(tp.getTextSize() / this.fontScale);
        // Ascents are negative, and a negative baselineShift raises the text. For example, with an
        // ascent of -20 and a fraction of 0, halving gives an ascent of -10, so baselineShift
        // drops by 10; with a fraction of 0.5 it drops by 5.
        Paint.FontMetrics fontMetrics = tp.getFontMetrics();
        // Shift up by the ascent difference between the original and the shrunk text, reduced by shiftPercentage
        tp.baselineShift = (int) (tp.baselineShift + (oldAscent - oldAscent * this.shiftPercentage - (fontMetrics.ascent - this.shiftPercentage * fontMetrics.ascent)));
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Measuring with the shrunk size and shift keeps the laid-out width matching what
        // updateDrawState draws.
        updateDrawState(paint);
    }
}
