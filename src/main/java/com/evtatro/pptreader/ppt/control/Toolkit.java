package com.evtatro.pptreader.ppt.control;

/**
 * The engine's shared services: its error handler.
 */
public class Toolkit {

    private final ErrorHandler errorHandler;

    Toolkit(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }
}
