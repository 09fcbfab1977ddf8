package com.gallalia.camera2.resources;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * One string resource drawn into a bitmap in a typeface and colour, at one of a few text sizes.
 * With a second colour the text gets an outline in it and the texture is built as RGBA.
 */
public class StringTexture {

    /**
     * Text size in pixels for each size class: 0 is the default, 1 the effect family labels, 2
     * the settings labels and 3 the effect names.
     */
    private static final float[] TEXT_SIZES = { 32, 24, 28, 22 };
    /**
     * Stroke width in pixels. A stroke is centred on the glyph edge, so the outline reaches 1.5 px
     * outside it, within the 3 px margin.
     */
    private static final int OUTLINE_WIDTH = 3;

    private int mId; // string resource id
    private Typeface mTypeface;
    private int mColor;
    private int mColor2;
    private int mSize;
    private boolean mLuminance;

    public StringTexture(int id, Typeface typeface, int color) {
        this(id, typeface, color, 0);
    }

    public StringTexture(int id, Typeface typeface, int color, int size) {
        this(id, typeface, color, color, size);
        // Set after the shared constructor has cleared it, so only the one-colour forms are
        // luminance.
        mLuminance = true;
    }

    /**
     * Fills the text with color and outlines it in color2. The other constructors pass color
     * twice.
     */
    public StringTexture(int id, Typeface typeface, int color, int color2, int size) {
        mId = id;
        mTypeface = typeface;
        mColor = color;
        mColor2 = color2;
        mSize = size;
        mLuminance = false;
    }

    public Bitmap createBitmap(Resources resources) {
        String text = resources.getString(mId);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(mTypeface);
        // Size must be from 0 to 3. Any other value throws ArrayIndexOutOfBoundsException.
        paint.setTextSize(TEXT_SIZES[mSize]);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();

        // The outline width is kept as a margin on every side, also for one colour.
        int width = (int) Math.ceil(paint.measureText(text)) + 2 * OUTLINE_WIDTH;
        // For example, ascent -30 and descent 8 give a height of 38 + 6 = 44 px.
        int height = metrics.descent - metrics.ascent + 2 * OUTLINE_WIDTH;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float x = OUTLINE_WIDTH;
        // The ascent is negative, so with -30 the baseline sits at y = 33 and the tallest glyph
        // top at the margin.
        float y = OUTLINE_WIDTH - metrics.ascent;

        if (!mLuminance) {
            // The outline is drawn first so the fill covers its inner half.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(OUTLINE_WIDTH);
            paint.setColor(mColor2);
            canvas.drawText(text, x, y, paint);
            paint.setStyle(Paint.Style.FILL);
        }

        paint.setColor(mColor);
        canvas.drawText(text, x, y, paint);

        return bitmap;
    }

    public boolean isLuminance() {
        return mLuminance;
    }

    public int getId() {
        return mId;
    }
}
