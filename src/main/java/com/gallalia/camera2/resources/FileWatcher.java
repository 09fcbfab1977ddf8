/*
 * Bridges file-system events to whichever thread calls checkChanges. FileObserver delivers onEvent
 * on its own thread. Each event for a file that still exists gets a fresh clone of the prototype
 * callback, stamped with the event mask and absolute path, and the clone is added to a concurrent
 * queue. checkChanges then removes and runs one callback per call, so the owner must keep calling
 * it to drain a backlog. An event whose file is already gone when it arrives, as after a delete,
 * is never queued.
 */
package com.gallalia.camera2.resources;

import android.os.FileObserver;

import com.torsato.shared.util.Log;

import java.io.File;
import java.util.AbstractQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Watches a path and queues a copy of the callback for each event
 * on an existing file. Queued callbacks are run from checkChanges().
 */
public class FileWatcher extends FileObserver {

    
    /**
     * Prototype only: it is cloned for each event and is never stamped or run itself.
     */
    private final FileWatcherCallback mCallback;
    /**
     * Concurrent because onEvent adds from the observer thread while checkChanges polls from
     * another.
     */
    private final AbstractQueue<FileWatcherCallback> mQueue;
    private final String mPath;

    public FileWatcher(String path, FileWatcherCallback callback) {
        super(path);
        
        mPath = path;
        mCallback = callback;
        mQueue = new ConcurrentLinkedQueue<FileWatcherCallback>();
    }

    @Override
    public void onEvent(int event, String path) {
        if (path != null && new File(mPath, path).exists()) {
            
            Log.logw("notifying " + eventToString(event) 
                    + " for path" + path);
            
            FileWatcherCallback callback = mCallback.clone();
            // The relative name is made absolute; for example, mPath "/data/x" and path "a.png"
            // give "/data/x/a.png".
            path = new File(mPath, path).getAbsolutePath();
            callback.setEvent(event, path);
            mQueue.add(callback);
        }
    }
    
    /**
     * Names each set flag in a fixed order, each followed by a space. For example, CLOSE_WRITE
     * together with MODIFY gives "CLOSE_WRITE MODIFY ", and a mask with none of these bits gives
     * an empty string.
     */
    protected String eventToString(int event) {
        
        StringBuilder result = new StringBuilder();
        
        if ( (event & FileObserver.ACCESS) != 0) {
            result.append("ACCESS ");
        }
        
        if ( (event & FileObserver.ATTRIB) != 0) {
            result.append("ATTRIB ");
        }
        
        if ( (event & FileObserver.CLOSE_NOWRITE) != 0) {
            result.append("CLOSE_NOWRITE ");
        }
        
        if ( (event & FileObserver.CLOSE_WRITE) != 0) {
            result.append("CLOSE_WRITE ");
        }
        
        if ( (event & FileObserver.CREATE) != 0) {
            result.append("CREATE ");
        }
        
        if ( (event & FileObserver.DELETE) != 0) {
            result.append("DELETE ");
        }
        
        if ( (event & FileObserver.DELETE_SELF) != 0) {
            result.append("DELETE_SELF ");
        }
        
        if ( (event & FileObserver.MODIFY) != 0) {
            result.append("MODIFY ");
        }
        
        if ( (event & FileObserver.MOVED_FROM) != 0) {
            result.append("MOVED_FROM ");
        }
        
        if ( (event & FileObserver.MOVED_TO) != 0) {
            result.append("MOVED_TO ");
        }
        
        if ( (event & FileObserver.MOVE_SELF) != 0) {
            result.append("MOVE_SELF ");
        }
        
        if ( (event & FileObserver.OPEN) != 0) {
            result.append("OPEN ");
        }
        
        return result.toString();
    } 
    
    // Runs at most one queued callback per call.
    public void checkChanges() {
        if (!mQueue.isEmpty()) {
            FileWatcherCallback callback = mQueue.poll();
            callback.run();
        }
    }

}
