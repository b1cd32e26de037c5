package com.bramerel.gallery.hd.videoplayer.Status;

import java.io.Serializable;

/**
 * One status file: an image (fileType 1) or a video (fileType 2). Serializable, because the lists
 * travel to the details screens as intent extras.
 */
public class ModelStatus implements Serializable {
    public int fileType;
    public String filePath;
    public String fileName;
    public boolean isDownloaded;

    public ModelStatus(int fileType, String filePath, String fileName) {
        this.fileType = fileType;
        this.filePath = filePath;
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        return fileName;
    }
}
