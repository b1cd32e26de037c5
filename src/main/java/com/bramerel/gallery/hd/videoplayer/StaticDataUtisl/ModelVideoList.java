package com.bramerel.gallery.hd.videoplayer.StaticDataUtisl;

import java.io.Serializable;

/**
 * A video as the API lists it: id, name, thumbnail url and video url.
 */
public class ModelVideoList implements Serializable {
    private String id;
    private String name;
    private String imgurl;
    private String videourl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getVideourl() {
        return videourl;
    }
}
