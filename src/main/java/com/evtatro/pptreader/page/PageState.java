package com.evtatro.pptreader.page;

/**
 * Immutable pair of a page number and its hidden flag; neither changes after construction.
 */
public class PageState {

    private int page;
    private boolean hidden;

    public PageState(int page, boolean hidden) {
        this.page = page;
        this.hidden = hidden;
    }

    public int getPage() {
        return page;
    }

    public boolean isHidden() {
        return hidden;
    }
}
