package com.evtatro.pptreader.ppt.control;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.List;

/**
 * What the presentation engine asks of the screen that shows it. The host is told when the viewer
 * is ready (attachViewer), while a file loads and which page shows, and answers the engine's
 * questions about its settings.
 */
public interface ViewerHost {

    void attachViewer();

    boolean supportsZoom();

    boolean hasSaveState();

    boolean isPrintable();

    void setLoading(boolean loading);

    /** current is 1-based. */
    void setPageInfo(int current, int total);

    void refreshLayout();

    void onStatusChanged(int status);

    void onSlideShowEnd();

    void onSlidesUpdated(List<Integer> pageResult);

    void onZoomChanged();

    /** The colour (an Integer) drawn around the slide. */
    Object getViewBackground();

    void onFocusChanged(boolean focused);

    boolean handleMessage(int code, Object msg);

    /** Returns true when the host took the fling; the viewer then turns no page. */
    boolean onGestureFling(View view, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, byte e);

    String getEncoding();

    void setScrollLock(boolean locked);

    int getRotation();

    String getPassword();

    boolean isEditable();

    boolean isAnnotatable();

    boolean isScrollable();

    boolean isPageTurnEnabled();

    byte getOrientation();

    byte getDisplayMode();

    boolean isSearchable();

    boolean getAdaptiveBannerSize();

    boolean isBookmarkable();

    boolean isExportable();

    File getCacheDirectory();

    boolean isFullscreenAllowed();

    void setPresentationMode(boolean enable);

    boolean isPresentationMode();

    Activity getActivity();

    String translateText(String text);

    void onPageDrawn();
}
