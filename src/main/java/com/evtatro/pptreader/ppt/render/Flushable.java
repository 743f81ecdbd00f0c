/*
 * Declares a single no-argument flush method that returns nothing.
 */
package com.evtatro.pptreader.ppt.render;

public interface Flushable {

    public abstract void flush();

}
