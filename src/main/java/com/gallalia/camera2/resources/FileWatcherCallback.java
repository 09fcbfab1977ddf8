/*
 * Holds one event mask and absolute path for a subclass's run. FileWatcher stamps a clone through
 * setEvent before queuing it, and the helpers test single mask bits.
 */
package com.gallalia.camera2.resources;

import android.os.FileObserver;

public abstract class FileWatcherCallback implements Cloneable {

    /**
     * Volatile because these are written on the observer thread and read on the thread that calls
     * run.
     */
    private volatile String path;
    private volatile int  event;
    
    public void setEvent(int ev, String p) {
        path = p;
        event = ev;
    }
    
    protected String getPath() {
        return path;
    }
    
    protected int getEvent() {
        return event;
    }
    
    protected boolean isFileDeleted() {
        return (event & FileObserver.DELETE) != 0;
    }
    
    protected boolean isFileChanged() {
        return (event & FileObserver.CLOSE_WRITE) != 0;
    }
    
    public abstract void run();

    @Override
    public FileWatcherCallback clone() {
        try {
            return (FileWatcherCallback) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }
}
