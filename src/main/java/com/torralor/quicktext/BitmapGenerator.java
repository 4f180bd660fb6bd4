/*
 * Turns a string into an ARGB_8888 bitmap 800 px wide. A StaticLayout first wraps and centres the
 * text, and its measured height sets the bitmap height. The canvas is then filled with the
 * background, shifted by the padding, and the layout is drawn on it.
 */
package com.torralor.quicktext;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Renders text into an image of a fixed width. The height grows with the number of wrapped lines.
 */
public class BitmapGenerator {

    private static final int WIDTH = 800;
    private static final int PADDING = 40;
    private static final float TEXT_SIZE = 48;

    /**
     * Draws the text centred in textColor over bgColor, both "#RRGGBB" strings. A null typeface
     * draws with the default one.
     */
    public static Bitmap generateImage(Typeface typeface, String text, String textColor, String bgColor) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(TEXT_SIZE);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
        // colour fails before any bitmap is made.
        paint.setColor(Color.parseColor(textColor));

        // The wrap width is 800 - 2 * 40 = 720 px, so a layout 120 px high gives an 800 x 200
        // bitmap.
        StaticLayout layout = new StaticLayout(text, paint, WIDTH - 2 * PADDING,
                Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, layout.getHeight() + 2 * PADDING,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor(bgColor));
        canvas.translate(PADDING, PADDING);
        layout.draw(canvas);
        return bitmap;
    }
}
