package com.evtatro.pptreader.utils;

import com.evtatro.pptreader.ppt.pptx.viewer.slides.pptviwer.reader.presentations.R;

/**
 * Icons shown in the house-ad rows and banner, and the devices that get test ads.
 */
public class AdIconList {

    public static final Integer[] icons = {R.drawable.ad_icon_1, R.drawable.ad_icon_2, R.drawable.ad_icon_3};

    public static final String[] testDevices = {};
}
