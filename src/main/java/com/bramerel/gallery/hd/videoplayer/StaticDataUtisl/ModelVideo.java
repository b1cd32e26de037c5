package com.bramerel.gallery.hd.videoplayer.StaticDataUtisl;

import java.io.Serializable;

/**
 * A video of the online feed, or a category with the thumbnails of its first eight videos.
 * Serializable, because it travels to the details screen and the download service as an extra.
 */
public class ModelVideo implements Serializable {
    private String videoID;
    private String title;
    private String thumbImage;
    private String videoPath;
    private boolean fav;
    /**
     * A category's thumbnails, thumbImage1 to thumbImage8.
     */
    final String[] thumbImages = new String[8];

    public String getVideoID() {
        return videoID;
    }

    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    public String getThumbImage1() {
        return thumbImages[0];
    }

    public String getThumbImage2() {
        return thumbImages[1];
    }

    public String getThumbImage3() {
        return thumbImages[2];
    }

    public String getThumbImage4() {
        return thumbImages[3];
    }

    public String getThumbImage5() {
        return thumbImages[4];
    }

    public String getThumbImage6() {
        return thumbImages[5];
    }

    public String getThumbImage7() {
        return thumbImages[6];
    }

    public String getThumbImage8() {
        return thumbImages[7];
    }

    @Override
    public String toString() {
        return videoID + " " + title + " " + videoPath;
    }
}
