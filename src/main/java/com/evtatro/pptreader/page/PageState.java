package com.evtatro.pptreader.page;

/**
 * Immutable pair of a permission request code and whether it was granted; neither changes after
 * construction.
 */
public class PageState {

    private int requestCode;
    private boolean granted;

    public PageState(int requestCode, boolean granted) {
        this.requestCode = requestCode;
        this.granted = granted;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public boolean isGranted() {
        return granted;
    }
}
