/*
 * Rebuilds the native gallery list from the entries in the picture and video folders, then opens
 * the gallery. The native list is cleared first. Entries from both folders are gathered, the video
 * folder only when its path string differs. They are sorted newest first by modification time, and
 * each absolute path is added in that order before openGallery is called.
 */
package com.gallalia.camera2.message;

import com.gallalia.camera2.NativeLib;
import com.torsato.shared.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MessageOpenGallery extends Message {

    private String mPictureFolder;
    private String mVideoFolder;

    public MessageOpenGallery(String pictureFolder, String videoFolder) {
        mPictureFolder = pictureFolder;
        mVideoFolder = videoFolder;
    }

    public void process(int instanceId) {
        NativeLib.clearGalleryFiles(instanceId);

        ArrayList<File> filesList = new ArrayList<File>();

        File[] files;
        File pictureFolder = new File(mPictureFolder);
        // A missing path or one that is not a directory is skipped silently; a null listing is
        // logged. Every entry is taken, including subdirectories.
        if (pictureFolder.isDirectory()) {
           files = pictureFolder.listFiles();
           if (files != null) {
               for (File f : files) {
                   filesList.add(f);
               }
           } else {
               Log.logi("Could not list files from folder: " + pictureFolder);
           }
        }

        // Equal path strings mean one folder, which keeps its files from being added twice.
        if (!mVideoFolder.equals(mPictureFolder)) {
            File videoFolder = new File(mVideoFolder);
            if (videoFolder.isDirectory()) {
                files = videoFolder.listFiles();
                if (files != null) {
                    for (File f : files) {
                        filesList.add(f);
                    }
                } else {
                    Log.logi("Could not list files from folder: " + videoFolder);
                }
            }
        }

        // Sort files by last modified, newest first
        Collections.sort(filesList, new Comparator<File>() {
            public int compare(File a, File b) {
                // Descending order, so a file modified at 2000 comes before one modified at 1000;
                // lastModified returns 0 for an unreadable file, which puts it last.
                return (a.lastModified() > b.lastModified()) ? -1 : ((a.lastModified() < b.lastModified()) ? 1 : 0);
            }
        });

        for (File f : filesList) {
            NativeLib.addGalleryFile(instanceId, f.getAbsolutePath());
        }

        NativeLib.openGallery(instanceId);
    }
}
