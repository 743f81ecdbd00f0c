package com.evtatro.pptreader.model;

/**
 * Immutable wrapper around the drawable resource id of an ad row's icon; no check is made on it.
 */
public class PageIndex {

    private int drawableId;

    public PageIndex(int drawableId) {
        this.drawableId = drawableId;
    }

    public int getDrawableId() {
        return drawableId;
    }
}
