package com.evtatro.pptreader.ppt.sheet.bar;

/**
 * Keeps which sheet button has the focus.
 */
public class SheetController {

    private int focusedSheet;

    public void setFocusSheetButton(int index) {
        focusedSheet = index;
    }
}
