package com.bramerel.gallery.hd.videoplayer.Status;

/**
 * A status file in the saved folder.
 */
public class ModelSaved extends ModelStatus {

    public ModelSaved(int fileType, String filePath, String fileName) {
        super(fileType, filePath, fileName);
    }
}
