/*
 * Wrapper that matches the videolist response body, whose single video_list array holds the
 * entries.
 */
package com.selrevan.baby.model;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoInfoWarp implements Serializable {
    private ArrayList<VideoInfo> video_list;

    public ArrayList<VideoInfo> getVideo_list() {
        return video_list;
    }
}
