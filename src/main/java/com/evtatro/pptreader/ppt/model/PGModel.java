/*
 * Holds one page size shared by all slides and the slides in order; PresentationView fits every
 * slide using this one size and fetches slides by index.
 */
package com.evtatro.pptreader.ppt.model;

import com.evtatro.pptreader.ppt.model.geom.Dimension;

import java.util.List;

/**
 * An open presentation: its page size and its slides.
 */
public class PGModel {

    private final Dimension pageSize;
    private final List<PGSlide> slides;

    public PGModel(Dimension pageSize, List<PGSlide> slides) {
        this.pageSize = pageSize;
        this.slides = slides;
    }

    public Dimension getPageSize() {
        return pageSize;
    }

    public int getSlideCount() {
        return slides.size();
    }

    /**
     * The index is 0-based, and one outside 0 to getSlideCount() - 1 throws from List.get.
     */
    public PGSlide getSlide(int index) {
        return slides.get(index);
    }
}
