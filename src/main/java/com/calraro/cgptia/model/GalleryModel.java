/*
 * Carries one picture's id and image path; it is Serializable so that a list of these can travel
 * in an Intent extra, as ImageFullScreen1Activity reads it.
 */
package com.calraro.cgptia.model;

import java.io.Serializable;

/**
 * One product or event picture.
 */
public class GalleryModel implements Serializable {

    private String id;
    private String image_path;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }
}
