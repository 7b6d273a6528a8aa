/*
 * An ImageSpan whose draw centres the drawable vertically on the text's own ascent–descent band,
 * instead of the default placement.
 */
package com.selrerel.party.building.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Context context, final int drawableRes) {
        super(context, drawableRes);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, @NonNull Paint paint) {
        Drawable b = getDrawable();

        // 让图片在文字行内垂直居中
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // The text centre is y + (ascent + descent) / 2. For example, with baseline y = 100,
        // ascent = -40, descent = 10 and a 40 px tall drawable: (−40 + 10 + 200) / 2 − 20 = 65, so
        // the image spans 65 to 105 and is centred at 85.
        int transY = (fontMetricsInt.ascent + fontMetricsInt.descent + y + y) / 2 - b.getBounds().bottom / 2;

        // save and restore keep the translation from shifting later drawing on the same canvas.
        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
