/*
 * Hands every caller the same Paint from an eagerly built singleton and resets it on each request.
 */
package com.evtatro.pptreader.ppt.render;

import android.graphics.Paint;
import android.graphics.Typeface;

public class PaintPool {

    private static PaintPool instance = new PaintPool();

    public static PaintPool getInstance() {
        return instance;
    }

    private Paint paint = null;

    private PaintPool() {
        paint = new Paint();
        paint.setTextSize(16f);
        paint.setTypeface(Typeface.SERIF);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public Paint getPaint() {
        // Reset drops every setting, including the constructor's text size, typeface and stroke
        // cap, and only anti-aliasing is turned back on.
        paint.reset();
        paint.setAntiAlias(true);
        return paint;
    }
}
