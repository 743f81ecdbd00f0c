package com.evtatro.pptreader.model;

/**
 * Immutable wrapper around a single int index; no range check is made on it.
 */
public class PageIndex {

    private int index;

    public PageIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
