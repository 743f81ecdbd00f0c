package com.evtatro.pptreader.model;

/**
 * Mutable holder for viewer state; info and pageIndex stay null and currentPage stays 0 until they
 * are set.
 */
public class ViewState {

    private int currentPage;
    private SlideInfo info;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setInfo(SlideInfo info) {
        this.info = info;
    }

    public SlideInfo getInfo() {
        return info;
    }

    private PageIndex pageIndex;

    public void setPageIndex(PageIndex pageIndex) {
        this.pageIndex = pageIndex;
    }

    public PageIndex getPageIndex() {
        return pageIndex;
    }


}
