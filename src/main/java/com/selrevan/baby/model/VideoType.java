/*
 * One category from the video_type array of the app settings: an id, a name and an image URL,
 * which VideoTypeAdapter shows. Unlike the other models it has setters, so entries can also be
 * built or changed in code.
 */
package com.selrevan.baby.model;

import java.io.Serializable;

public class VideoType implements Serializable {
    private String type_id;
    private String type_name;
    private String type_img;

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getType_img() {
        return type_img;
    }

    public void setType_img(String type_img) {
        this.type_img = type_img;
    }
}
