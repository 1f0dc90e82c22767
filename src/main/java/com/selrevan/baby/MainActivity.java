/*
 * Home screen: a grid of video categories that opens the player for the tapped category. It also
 * has background music, an optional banner ad, agreement links and an update prompt. onCreate
 * builds the views, fills the grid from a built-in category and the cached list, then schedules
 * the version check, which reads BabyApplication.appInfo as set during startup. Music plays only
 * between onStart and onStop, and Back must be pressed twice within two seconds to leave.
 */
package com.selrevan.baby;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrevan.baby.model.VersionInfo;
import com.selrevan.baby.model.VideoType;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.util.ArrayList;

import unnamed.ApkDownloader;
import unnamed.AdSwitch;
import unnamed.AppCache;
import unnamed.AppLifecycle;
import unnamed.AppUtils;
import unnamed.Config;
import unnamed.DialogHelper;
import unnamed.DownloadCallback;
import unnamed.DownloadNotifier;
import unnamed.EventTracker;
import unnamed.MusicPlayer;
import unnamed.SoundEffectPlayer;
import unnamed.VideoTypeAdapter;

/*
唐诗APP
 */
public class MainActivity extends BaseActivity {
    GridView gridView;
    VideoTypeAdapter videoTypeAdapter;
    /**
     * This list is shared with the adapter. It is cleared and refilled in place so that
     * notifyDataSetChanged shows the new contents.
     */
    ArrayList<VideoType> videoTypes = new ArrayList<VideoType>();

    UnifiedBannerADListener bannerAdListener = new UnifiedBannerADListener() {
        @Override
        public void onNoAD(AdError adError) {
            // Only a failed banner load is logged; all other banner events are ignored.
            Log.i("redffg", "noAd :" + adError.getErrorCode());
        }

        @Override
        public void onADReceive() {

        }

        @Override
        public void onADExposure() {

        }

        @Override
        public void onADClosed() {

        }

        @Override
        public void onADClicked() {

        }

        @Override
        public void onADLeftApplication() {

        }

        @Override
        public void onADOpenOverlay() {

        }

        @Override
        public void onADCloseOverlay() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Clears the background mark before the first onResume, so BaseActivity does not treat
        // this launch as a return from the background.
        AppLifecycle.getInstance().resetBackground();
        initViews();
        loadVideoTypes();
        //检测更新
        checkVersionUpdate();
    }

    private void checkVersionUpdate() {
        // Waits one second on a handler made on the main thread before reading the app info. If
        // BabyApplication.appInfo is still null then, no check runs and none is retried.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != BabyApplication.appInfo) {
                    final VersionInfo versionInfo = BabyApplication.appInfo.getVersioninfo();
                    if (null != versionInfo) {
                        final String version = AppUtils.getVersionName(BabyApplication.appContext);
                        final String versionstr = versionInfo.getVersion();
                        // Any difference between the two strings shows the dialog, not only a
                        // higher server version. For example, local 1.2 with server 1.1 also
                        // prompts. An empty value on either side skips the dialog.
                        if (!TextUtils.isEmpty(versionstr) && !TextUtils.isEmpty(version) && !versionstr.equals(version)) {
                            // Skips the dialog if the screen started closing during the delay.
                            if (!isFinishing()) {
                                showUpdateDialog(versionInfo);
                            }
                        }
                    }
                }
            }
        }, 1 * 1000);
    }

    private void showUpdateDialog(final VersionInfo versionInfo) {
        DialogHelper.Builder builder = DialogHelper.Builder.create(this, new DialogHelper.Callback() {
            @Override
            public void onResult(boolean cancelable, boolean status, String money) {
                // Acts only when the callback reports cancelable false and status true; any other
                // result does nothing here.
                if (!cancelable && status) {
                    if (null != versionInfo) {
                        final String url = versionInfo.getVersionurl();
                        if (!TextUtils.isEmpty(url)) {
                            final String path = AppUtils.getDownloadPath(url);
                            // Installs a file already at the download path for this URL instead of
                            // downloading it again.
                            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                                AppUtils.installApk(MainActivity.this, path);
                            } else {
                                downloadApk(url);
                            }
                        }
                    }
                }
            }
        });
        builder.setTitle("发现新版本");
        builder.setContent(versionInfo.getVersiondesc());
        builder.setNegativeButton("取消");
        builder.setPositiveButton("更新");
        DialogHelper.Dialog dialog = builder.build();
        dialog.show();
    }

    private void downloadApk(final String url) {
        DownloadCallback callback = new DownloadCallback() {
            @Override
            protected void onProgress(long downloaded, long total, boolean done) {
                // Multiplies before dividing so integer division keeps the percentage. For
                // example, 512 of 2048 bytes gives 51200 / 2048 = 25, where dividing first would
                // give 0.
                int progress = (int) (downloaded * 100 / total);
                DownloadNotifier.update(MainActivity.this, progress, url, getString(R.string.app_name));
            }
        };
        ApkDownloader.download(this, url, callback);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startBackgroundMusic();
    }

    void loadVideoTypes() {
        // Always starts from the built-in category. A non-empty cached list then replaces it,
        // while a missing or empty list leaves only the default.
        videoTypes.clear();
        bindDefaultVideoType();
        if (null != AppCache.getCurrent()) {
            final ArrayList<VideoType> videotypes = AppCache.getCurrent().getVideo_type();
            if (null != videotypes && videotypes.size() > 0) {
                videoTypes.clear();
                videoTypes.addAll(videotypes);
                if (null != videoTypeAdapter) {
                    videoTypeAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    void bindDefaultVideoType() {
        final VideoType videoType = new VideoType();
        videoType.setType_id("1");
        videoType.setType_name("唐诗");
        videoType.setType_img("http://data-baby.sample-app.example/res/img/tangshi_icon.jpg");
        videoTypes.add(videoType);
        // Each call makes a new adapter over the same list and sets it on the grid, so gridView
        // must already have been found by initViews.
        videoTypeAdapter = new VideoTypeAdapter(this, videoTypes);
        gridView.setAdapter(videoTypeAdapter);
    }

    private void initViews() {
        ImageView img = findViewById(R.id.img);
        img.setImageResource(R.mipmap.main_bg);
        gridView = findViewById(R.id.gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // 播放音效
                SoundEffectPlayer.getInstance().play(R.raw.click, MainActivity.this);
                // The cast relies on the adapter supplying VideoType items. The category id goes
                // to the player as the video_type_id extra.
                final VideoType videoType = (VideoType) adapterView.getItemAtPosition(i);
                Intent intent = new Intent(MainActivity.this, VideoPlayerActivity.class);
                intent.putExtra("video_type_id", videoType.getType_id());
                startActivity(intent);
                // Zero animation ids turn off the transition into the player.
                overridePendingTransition(0, 0);
                EventTracker.track(BabyApplication.appContext, "video_type_item_click");
            }
        });
        //加载banner广告
        if(AdSwitch.isBannerAdEnabled()){
            loadBannerAd();
        }
        TextView xieyi = findViewById(R.id.xieyi);
        String xy = "<a href=\"baby://browser?url=https://www.sample-app.example/baby-user-android.html\">《软件用户协议》</a>和<a href=\"baby://browser?url=https://www.sample-app.example/baby-privacy-android.html\n\">《隐私政策》";
        // The custom-scheme links carry the page address; LinkMovementMethod makes them tappable
        // inside the TextView.
        xieyi.setText(Html.fromHtml(xy));
        xieyi.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void loadBannerAd(){
        RelativeLayout lay = findViewById(R.id.banner_ad_lay);
        // The banner view is added to banner_ad_lay before loadAD, and its listener only logs
        // failures.
        UnifiedBannerView bv = new UnifiedBannerView(this, Config.getBannerPosId(), bannerAdListener);
        lay.addView(bv);
        bv.loadAD();
    }
    private void startBackgroundMusic() {
        MusicPlayer.getInstance().play(R.raw.bg_main, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 停止播放
        MusicPlayer.getInstance().stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Time of the last Back press that showed the toast. Starting at 0 makes the first press
     * always show it.
     */
    private long lastBackPressTime = 0;

    /**
     * 监听按下的键盘
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 判断是否在2秒内连续点击返回键，是则退出，否则不退出
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(this, "再按一次退出程序",
                        Toast.LENGTH_LONG).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
