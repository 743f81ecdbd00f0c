package com.evtatro.pptreader.ppt.control;

import com.evtatro.pptreader.ppt.control.presentation.PresentationView;
import com.evtatro.pptreader.ppt.model.PGModel;

import java.util.Locale;

/**
 * Finds text in the slides, ignoring case, and turns to the slide that holds it.
 */
public class Finder {

    private final PGModel model;
    private final PresentationView view;
    private String text;

    Finder(PGModel model, PresentationView view) {
        this.model = model;
        this.view = view;
    }

    /** Shows the first slide, from the current one on, that holds the text. */
    public boolean find(String text) {
        this.text = text.toLowerCase(Locale.ROOT);
        return search(view.getCurrentPage(), 1);
    }

    /** Shows the next slide that holds the last text found. */
    public boolean findForward() {
        return text != null && search(view.getCurrentPage() + 1, 1);
    }

    /** Shows the previous slide that holds the last text found. */
    public boolean findBackward() {
        return text != null && search(view.getCurrentPage() - 1, -1);
    }

    private boolean search(int from, int step) {
        for (int i = Math.max(0, from); i >= 0 && i < model.getSlideCount(); i += step) {
            if (model.getSlide(i).getText().toLowerCase(Locale.ROOT).contains(text)) {
                view.showPage(i);
                return true;
            }
        }
        return false;
    }
}
