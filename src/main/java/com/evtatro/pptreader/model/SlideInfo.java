/*
 * Plain mutable holder for a title, a path, a size and a modification value. Title and path start
 * null and both longs start at 0 until set, and no setter checks its input.
 */
package com.evtatro.pptreader.model;

public class SlideInfo {

    private String title;
    private String path;
    private long size;
    private long modified;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }


    public void setModified(long modified) {
        this.modified = modified;
    }

    public long getSize() {
        return size;
    }

    public long getModified() {
        return modified;
    }
}
