package com.evtatro.pptreader.ppt.slides.view;

/**
 * Turns to a page of the open document.
 */
public interface PageNavigator {

    /** index is 0-based and clamped to the document. */
    void showPage(int index);
}
