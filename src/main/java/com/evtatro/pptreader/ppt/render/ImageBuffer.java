/*
 * Declares single-byte writes and reads, bitmap creation at a given width and height, bitmap
 * assignment and clearing.
 */
package com.evtatro.pptreader.ppt.render;

import android.graphics.Bitmap;

public interface ImageBuffer {

    public abstract void writeByte(byte b);

    public abstract byte readByte();

    public abstract Bitmap createBitmap(int w, int h);

    public abstract void setBitmap(Bitmap i);

    public abstract void clear();
}
