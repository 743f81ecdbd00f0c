package com.evtatro.pptreader.model;

/**
 * Mutable holder for one row of the file list; info and adIcon stay null and viewType stays 0 until
 * they are set.
 */
public class ViewState {

    private int viewType;
    private SlideInfo info;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setInfo(SlideInfo info) {
        this.info = info;
    }

    public SlideInfo getInfo() {
        return info;
    }

    private PageIndex adIcon;

    public void setAdIcon(PageIndex adIcon) {
        this.adIcon = adIcon;
    }

    public PageIndex getAdIcon() {
        return adIcon;
    }


}
