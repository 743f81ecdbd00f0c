package com.evtatro.pptreader.ppt.resources;

/**
 * Gives the engine's texts in the app's language. No translations ship, so each text is its own.
 */
public class Localizer {

    private static final Localizer instance = new Localizer();

    public static Localizer getInstance() {
        return instance;
    }

    public String translate(String text) {
        return text;
    }
}
