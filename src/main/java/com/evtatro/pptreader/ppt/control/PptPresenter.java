package com.evtatro.pptreader.ppt.control;

import android.view.View;

import com.evtatro.pptreader.ppt.control.presentation.PresentationView;
import com.evtatro.pptreader.ppt.model.PGModel;
import com.evtatro.pptreader.ppt.model.SlideReader;
import com.evtatro.pptreader.ppt.render.ImageBuffer;

import org.apache.poi.sl.usermodel.SlideShow;
import org.apache.poi.sl.usermodel.SlideShowFactory;

import java.io.File;
import java.io.IOException;

/**
 * Opens a .ppt or .pptx file for a ViewerHost and gives the view that shows it, the page
 * navigator, the text finder and the error handler.
 */
public class PptPresenter {

    private final ViewerHost host;
    private final Toolkit toolkit;
    private ImageBuffer imageBuffer;
    private SlideShow<?, ?> slideShow;
    private PresentationView view;
    private Finder finder;

    public PptPresenter(ViewerHost host) {
        this.host = host;
        toolkit = new Toolkit(new ErrorHandler(host));
    }

    public void setImageBuffer(ImageBuffer imageBuffer) {
        this.imageBuffer = imageBuffer;
    }

    /**
     * Reads the file, then has the host attach the view and shows the first slide, unless the host
     * turned to another while attaching. A file that can't be read goes to the error handler.
     */
    public void openFile(String path) {
        host.setLoading(true);
        PresentationView newView = new PresentationView(host.getActivity(), host, imageBuffer);
        PGModel model;
        try {
            slideShow = SlideShowFactory.create(new File(path), host.getPassword(), true);
            model = SlideReader.read(slideShow, newView);
        } catch (Exception e) {
            dispose();
            host.setLoading(false);
            toolkit.getErrorHandler().handle(e);
            return;
        }
        host.setLoading(false);
        newView.setModel(model);
        view = newView;
        finder = new Finder(model, view);
        host.attachViewer();
        if (view.getCurrentPage() < 0) view.showPage(0);
    }

    public View getView() {
        return view;
    }

    /** The PageNavigator of the open document. */
    public Object getPageController() {
        return view;
    }

    public Finder getFinder() {
        return finder;
    }

    public Toolkit getToolkit() {
        return toolkit;
    }

    /** Closes the slide show and lets go of the view's slides and bitmap. */
    public void dispose() {
        if (slideShow != null) {
            try {
                slideShow.close();
            } catch (IOException ignored) {
            }
            slideShow = null;
        }
        if (view != null) view.dispose();
    }
}
