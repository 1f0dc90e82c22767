/*
 * One entry of a video list: the name that VideoListAdapter shows and the video's URL.
 */
package com.selrevan.baby.model;

import java.io.Serializable;

public class VideoInfo implements Serializable {
    private String video_name;
    private String video_url;

    public String getVideo_name() {
        return video_name;
    }

    public String getVideo_url() {
        return video_url;
    }
}
