/*
 * Callback pair, each given one byte, one for reads and one for writes.
 */
package com.evtatro.pptreader.ppt.render;

public interface ByteHandler {
    public abstract void onByteRead(byte b);

    public abstract void onByteWrite(byte b);

}
