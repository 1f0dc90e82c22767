/*
 * Plays a list of videos of one type, chosen by the "video_type_id" intent extra, in a VideoView
 * with a side list, seek bar and play button. onCreate resets the shared currentIndex and wires
 * the views. loadVideoList then shows a cached list through LoadCachedVideoListTask and also
 * fetches a fresh one over Retrofit, which is saved to cache and shown again. setupPlaylist
 * rebuilds the adapter and plays the entry at currentIndex, and each finished video moves to the
 * next one, wrapping to the start. A Handler runs progressUpdater every second to show playback
 * and buffering on the seek bar.
 */
package com.selrevan.baby;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.selrevan.baby.model.VideoInfo;
import com.selrevan.baby.model.VideoInfoWarp;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import unnamed.AppCache;
import unnamed.Config;
import unnamed.DensityUtil;
import unnamed.EventTracker;
import unnamed.VideoApi;
import unnamed.VideoListAdapter;
import unnamed.SoundEffectPlayer;

public class VideoPlayerActivity extends BaseActivity {

    // 当前播放视频的位置
    public static int currentIndex = 0; 
    
    /**
     * Set by setupPlaylist from whichever list arrives last, cache or network. It stays null until
     * then, which the completion listener checks.
     */
    ArrayList<VideoInfo> videoList;

    ListView videoListView;

    ProgressBar loadingBar;

    View control;
    
    View videoContainer;
    
    /**
     * Toggled only by taps on the video container while a video is playing. When true, the video
     * fills its parent and the list and controls are hidden.
     */
    boolean isFullScreen = false;
    
    private VideoView videoView;

    private SeekBar progressSeekBar;

    private VideoListAdapter videoListAdapter;

    /**
     * Replaced by the intent extra in loadVideoList. It also forms the cache key "videolist" plus
     * this id, so each type keeps its own cached list.
     */
    private String videoTypeId = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // currentIndex is static, so it is reset here so that a new screen starts at the first
        // video and not where an earlier instance stopped.
        currentIndex = 0;
        
        setContentView(R.layout.video_player_lay);

        initViews();

        // Must run after initViews, since setupPlaylist uses videoListView and playVideo uses
        // loadingBar and videoView.
        loadVideoList();
        
        Toast.makeText(this, "点击播放界面进入全屏，再次点击进入小屏", Toast.LENGTH_LONG).show();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0, 0 suppresses the transition animation when this screen is left.
        this.overridePendingTransition(0, 0); 
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the once-a-second progress loop started in initViews; without this the Runnable
        // keeps reposting itself and touching this Activity's views after it is destroyed.
        progressHandler.removeCallbacks(progressUpdater);
    }

    private void loadVideoList() {
        videoTypeId = this.getIntent().getStringExtra("video_type_id");
        
        //先从本地缓存里加载列表,再重新拉取列表
        new LoadCachedVideoListTask("videolist" + videoTypeId).execute(new String[0]);
        
        // A new Retrofit instance is built on every load, with Gson mapping the response JSON onto
        // VideoInfoWarp.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Config.baseUrl).addConverterFactory(GsonConverterFactory.create())
                .build();

        // 通过创建的 Retrofit 实例，生成这个接口的实现类
        VideoApi service = retrofit.create(VideoApi.class);
        
        Call<VideoInfoWarp> call= service.getVideoList(videoTypeId);

        // enqueue runs the request off the main thread, and Retrofit on Android delivers the
        // callbacks on the main thread, so setupPlaylist may touch views directly.
        call.enqueue(new Callback<VideoInfoWarp>() {

            @Override
            public void onResponse(Call<VideoInfoWarp> arg0, Response<VideoInfoWarp> response) {

            	// body() is null for a non-success HTTP status; setupPlaylist ignores a null warp.
            	VideoInfoWarp warp = response.body();
                // The fresh list is written under the same key the cache task reads, so the next
                // launch shows it first.
                new SaveVideoListTask("videolist" + videoTypeId,warp).execute(new String[0]);

                setupPlaylist(warp);
            }

            @Override
            public void onFailure(Call<VideoInfoWarp> arg0, Throwable t) {
            	// On a network failure the error is only reported; whatever list the cache task
            	// showed stays on screen.
            	EventTracker.report(VideoPlayerActivity.this, t);
            }
        });

    }

    /**
     * Called up to twice per load, once with the cached list and once with the network list, and
     * each call replaces the adapter and restarts playback. Example: if the index was 5 and the
     * new list has 3 entries, currentIndex falls back to 0.
     */
    private void setupPlaylist(VideoInfoWarp warp) {
    	if (warp != null) {
    		
    		videoList = warp.getVideo_list();
    		
            if(videoList != null && videoList.size() > 0) {
            	
                videoListAdapter = new VideoListAdapter(VideoPlayerActivity.this, videoList);
                videoListView.setAdapter(videoListAdapter);
                if (currentIndex >= videoList.size())
                    currentIndex = 0;
                
                playVideo(videoList.get(currentIndex).getVideo_url());
            }
        }
    }

    void hideVideoList() {
        control.setVisibility(View.GONE);
        videoListView.setVisibility(View.GONE);
    }
    
    void showVideoList() {
        control.setVisibility(View.VISIBLE);
        videoListView.setVisibility(View.VISIBLE);
    }
    
    private void initViews() {
        videoView = this.findViewById(R.id.videoView);
        videoContainer = this.findViewById(R.id.videoView_kuang);
        // Starts the progress loop at once, before any video path has been set.
        progressHandler.post(progressUpdater);
        progressSeekBar = this.findViewById(R.id.seekbar);
        loadingBar = this.findViewById(R.id.progressbar);

        // Tapping the container changes size only while a video is playing; a tap while paused is
        // only tracked.
        videoContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                 if (videoView.isPlaying()) {
                     if (!isFullScreen) {
                         RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                 RelativeLayout.LayoutParams.MATCH_PARENT,
                                 RelativeLayout.LayoutParams.MATCH_PARENT);
                             videoView.setLayoutParams(lp);     
                             isFullScreen = true;
                             hideVideoList();
                     } else {
                         // Small mode is 360 by 240 dp, converted to pixels for this screen's
                         // density and centred vertically.
                         RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                 DensityUtil.dip2px(VideoPlayerActivity.this, 360.0F), DensityUtil.dip2px(VideoPlayerActivity.this, 240.0F));
                             lp.addRule(RelativeLayout.CENTER_VERTICAL);
                             videoView.setLayoutParams(lp); 
                             isFullScreen = false;
                             showVideoList();
                     }              
                }
                EventTracker.track(BabyApplication.appContext, "video_player_screen_click");
            }
        });
        
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek bar runs from 0 to 100, so progress is a percentage of the duration.
                // Example: progress 25 on a 200000 ms video seeks to 200000 * 25 / 100 = 50000 ms.
                int rate = seekBar.getProgress();
                int duration = (videoView.getDuration() * rate / 100);

                videoView.seekTo(duration);
                EventTracker.track(BabyApplication.appContext, "video_player_seekbar_touch");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        videoListView = this.findViewById(R.id.listview);
        control = this.findViewById(R.id.control);
        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
                // Updates the shared index first, so that the completion listener continues from
                // the tapped item.
                currentIndex = position;
                if (videoListAdapter != null)
                    videoListAdapter.notifyDataSetChanged();
                
                SoundEffectPlayer.getInstance().play(R.raw.click, VideoPlayerActivity.this);
                
                // The URL is read from the adapter's item at the tapped position.
                String v = ((VideoInfo)parent.getItemAtPosition(position)).getVideo_url();
                playVideo(v);
                EventTracker.track(BabyApplication.appContext, "video_list_item_click");
            }
        });

        ImageView playBtn = this.findViewById(R.id.playBtn);
        playBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The icon shows the action the next tap will take: the play icon while paused,
                // the pause icon while playing.
                if (videoView.isPlaying()) {
                    ((ImageView) v).setImageResource(R.mipmap.play);
                    videoView.pause();
                } else {
                    ((ImageView) v).setImageResource(R.mipmap.pause);
                    videoView.start();
                }
                EventTracker.track(BabyApplication.appContext, "video_player_pause_click");
            }
        });
    }
    
    /**
     * Shows the loading bar until the player is prepared, plays through the path returned by the
     * video proxy, and registers both listeners again on every call.
     */
    void playVideo(String v) {
        loadingBar.setVisibility(View.VISIBLE);
        
        // The remote URL is mapped through BabyApplication's video proxy, and the VideoView is
        // given that returned path instead of the remote one.
        String localPath = BabyApplication.getVideoProxy(this).getLocalUrl(v);
        videoView.setVideoPath(localPath);
        videoView.start();
        
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer arg0) {
                loadingBar.setVisibility(View.GONE);
            }
        });
        
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {
                
                // 循环列表
                if(videoList != null) {
                    // Advances to the next item, or wraps to 0 after the last one. Example: with 4
                    // videos, finishing index 1 plays index 2, and finishing index 3 plays index
                    // 0.
                    if (currentIndex < (videoList.size() - 1)) {
                        currentIndex++;
                    } else if (currentIndex == videoList.size() - 1) {
                        currentIndex = 0;
                    }
                    playVideo(videoList.get(currentIndex).getVideo_url());
                    if (videoListAdapter != null)
                        videoListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private Handler progressHandler = new Handler();

    private Runnable progressUpdater = new Runnable() {

        // Kept as fields of the Runnable and overwritten on each tick.
        int position, duration, bufferPercent;

        @Override
        public void run() {

            position = videoView.getCurrentPosition();
            duration = videoView.getDuration();
            // Position as a whole-number percentage of duration. Example: 30000 ms of 120000 ms
            // gives 30000 * 100 / 120000 = 25.
            int progress = (position * 100) / duration;
            // 播放进度
            progressSeekBar.setProgress(progress);
            progressSeekBar.setMax(100);
            // The buffered percentage is drawn as secondary progress on the same 0 to 100 scale.
            bufferPercent = videoView.getBufferPercentage();
            // 缓冲进度
            progressSeekBar.setSecondaryProgress(bufferPercent);
            
            // Reschedules itself every 1000 ms, so the loop keeps running until onDestroy removes
            // it.
            progressHandler.postDelayed(progressUpdater, 1000);
        }
    };
    
    /**
     * Reads the list saved under cacheKey on a background thread and hands it to setupPlaylist on
     * the main thread. The loaded object is cast to VideoInfoWarp, and setupPlaylist skips a null
     * result.
     */
    private class LoadCachedVideoListTask extends AsyncTask {
        
        String cacheKey;
        
        public LoadCachedVideoListTask(String key) {
            cacheKey = key;
        }

        protected VideoInfoWarp loadFromCache(String... params) {
            
            Object cache = AppCache.load(cacheKey);
            return (VideoInfoWarp) cache;
        }

        @Override
        protected Object doInBackground(Object[] arg0) {
            // execute is called with an empty String array, so params is empty; the key comes from
            // the constructor.
            return loadFromCache((String[]) arg0);
        }

        @Override
        protected void onPostExecute(Object warp) {
            // onPostExecute runs on the main thread, so setupPlaylist can update the list and the
            // player.
            deliverWarp((VideoInfoWarp)warp);
        }

        protected void deliverWarp(VideoInfoWarp warp) {
            super.onPostExecute(warp);
            setupPlaylist(warp);
        }
    }
    
    /**
     * Writes the fetched list to AppCache under cacheKey on a background thread; the post-execute
     * step does nothing beyond the base class.
     */
    private class SaveVideoListTask extends AsyncTask {
        
        String cacheKey;
        VideoInfoWarp warp;
        
        public SaveVideoListTask(String key,VideoInfoWarp values) {
            cacheKey = key;
            warp = values;
        }
        
        protected VideoInfoWarp saveToCache(String... params) {
            AppCache.save(cacheKey,warp);
            return warp;
        }

        @Override
        protected Object doInBackground(Object[] arg0) {
            return saveToCache((String[]) arg0);
        }

        @Override
        protected void onPostExecute(Object warp) {
            finishSave((VideoInfoWarp)warp);
        }

        protected void finishSave(VideoInfoWarp warp) {
            super.onPostExecute(warp);
        }
    }
}
