/*
 * Launch screen that gates startup on privacy consent, fetches app settings and asks for two
 * permissions in turn. It then shows a splash ad, or waits, before opening MainActivity. A stored
 * user_privacy value skips the consent dialog; otherwise accepting it stores that value and runs
 * the same steps. Permissions are asked storage first, then phone, and startSplash runs only once
 * both are granted, while a denial shows a dialog that ends this screen. Every route forward goes
 * through navigateToMain, which the ad callbacks, the skip view and the timed fallbacks all call.
 */
package com.selrevan.baby;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrevan.baby.model.AppInfo;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import unnamed.ApiService;
import unnamed.AdSwitch;
import unnamed.AppCache;
import unnamed.AppUtils;
import unnamed.Config;
import unnamed.DeviceInfo;
import unnamed.DialogHelper;
import unnamed.EventTracker;
import unnamed.Prefs;

/*
开始界面
 */
public class SplanActivity extends Activity implements SplashADListener {
    private SplashAD splashAd;
    private ViewGroup splashContainer;
    private long fetchStartTime = 0;
    private TextView skipView;
    /**
     * Used for the no-ad delay in onNoAD. onDestroy removes its callbacks, so that delay cannot
     * fire after the screen is gone.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Minimum time, in ms, from the ad request to opening MainActivity when no ad comes back.
     */
    private int timeoutMs = 2000;
    /**
     * Request codes that onRequestPermissionsResult and showPermissionDialog use to tell the two
     * permission steps apart.
     */
    private int storagePermissionRequestCode = 1;
    private int phonePermissionRequestCode = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splansh);
        initViews();
        final String priv = Prefs.getString("user_privacy");
        // The stored value goes to Prefs.isSet. The consent dialog stores "1" under this key.
        if (Prefs.isSet(priv)) {
            //拉取应用信息
            fetchAppInfo();
            //请求必要的权限
            requestStoragePermission();
        } else {
            //显示隐私政策弹窗，用户确定才能拉取数据
            showPrivacyDialog();
        }
    }

    /**
     * 显示隐私政策弹窗
     */
    private void showPrivacyDialog() {
        DialogHelper.Builder builder = DialogHelper.Builder.create(this, new DialogHelper.Callback() {
            @Override
            public void onResult(boolean cancelable, boolean status, String money) {
                // Cancelable true closes this screen. Otherwise only status true continues,
                // storing consent before fetching info and asking permissions; with neither,
                // nothing further happens.
                if (cancelable) {
                    finish();
                } else {
                    if (status) {
                        Prefs.putString("user_privacy", "1");
                        //拉取应用信息
                        fetchAppInfo();
                        requestStoragePermission();
                    }
                }
            }
        });
        builder.setTitle("服务协议和隐私政策");
        builder.setNegativeButton("不同意");
        builder.setPositiveButton("同意并继续");
        String msg = "欢迎使用宝宝学唐诗APP,请充分阅读并理解<a href=\"baby://browser?url=https://www.sample-app.example/baby-user-android.html\">《用户协议》</a>和<a href=\"baby://browser?url=https://www.sample-app.example/baby-privacy-android.html\n"
                +"\">《隐私政策》</a>：<br>"
                +"1.为浏览视频列表和视频文件及缓存相关文件，我们会申请存储权限。<br>"
                +"2.为安全风控所需，我们会申请系统权限收集设备信息。<br>"
                +"3.我们非常重视您的隐私保护和个人信息保护。<br>"
                +"4.我们会采用业界领先的安全措施保护您的个人信息安全。";
        builder.setMessage(msg);
        DialogHelper.Dialog dialog = builder.build();
        dialog.setCancelable(false);
        dialog.show();
    }

    private void initViews() {
        skipView = findViewById(R.id.skip_view);
        skipView.setVisibility(View.GONE);
        splashContainer = this.findViewById(R.id.splash_container);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip moves on to MainActivity the same way a dismissed ad does.
                navigateToMain();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void navigateToMain() {
        // Guards against a second launch. The skip view, the ad callbacks and the timed fallbacks
        // can all reach this, and after the first call finish() makes isFinishing true.
        if (!isFinishing()) {
            final Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void requestStoragePermission() {
        // The phone permission is asked only after storage is granted, here or in
        // onRequestPermissionsResult. That order means startSplash runs only with both granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
        } else {
            requestPhonePermission();
        }
    }

    private void requestPhonePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, phonePermissionRequestCode);
        } else {
            startSplash();
        }
    }

    private void startSplash() {
        // The ad SDK is initialised only here, after both permissions and before any SplashAD is
        // made.
        GDTAdSdk.init(this, Config.getAppId());
        if (AdSwitch.isAdEnabled()) {
            this.loadSplashAd(this, this.splashContainer, this.skipView, Config.getAppId(), Config.getSplashPosId(), this, 0);
        } else {
            // Without ads the screen waits 1.5 s. This new Handler is not the field one, so
            // onDestroy does not clear it; the isFinishing check in navigateToMain ignores it if
            // the screen is already closing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigateToMain();
                }
            }, 1500);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, which Android gives when the request is interrupted, returns without
        // asking again, so the flow stays on this screen.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        if (requestCode == storagePermissionRequestCode) {
            // Only the first entry is read, since each request asks for a single permission.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestPhonePermission();
            } else {
                showPermissionDialog(storagePermissionRequestCode);
            }
        } else if (requestCode == phonePermissionRequestCode) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startSplash();
            } else {
                showPermissionDialog(phonePermissionRequestCode);
            }
        }
    }

    /**
     * 显示权限提示
     */
    private void showPermissionDialog(int requestCode) {
        // Either button ends this screen, so a denied permission never reaches startSplash. The
        // positive button first opens this app's system settings page.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = null;
        // Any other request code leaves message null; only the two codes above are passed in.
        if (requestCode == phonePermissionRequestCode) {
            message = getString(R.string.app_name) + "使用系统权限确定本机设备ID，以保证软件的安全性。不会拨打其他号码。\n请在设置-应用-" + getString(R.string.app_name) + "-权限中开启电话权限。";
        } else if (requestCode == storagePermissionRequestCode) {
            message = "为了更好的体验app的完整功能，需要您开启存储空间权限。\n请在设置-应用-" + getString(R.string.app_name) + "-权限中开启存储空间权限。";
        }

        builder.setTitle("权限申请").setMessage(message).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog_cancel, int id) {
                finish();
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                startActivity(intent);
                finish();
            }
        });
        builder.show();
    }

    private void fetchAppInfo() {
        // The cache read and the network request run side by side, and each passes its AppInfo to
        // applyAppInfo when it completes. Whichever finishes last leaves its values in
        // BabyApplication.appInfo and Prefs.
        final CachedAppInfoLoader task = new CachedAppInfoLoader("appinfo");
        // A String[] is passed so that the cast to String[] in doInBackground succeeds.
        task.execute(new String[0]);
        // 创建 Retrofit 实例
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Config.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // 创建 API 服务接口实例
        ApiService apiService = retrofit.create(ApiService.class);
        // Device info, the app key and the IMEI value from AppUtils are sent as the arguments of
        // getAppInfo.
        final String deviceInfo = DeviceInfo.get();
        final String sign = AppUtils.getAppKey(this);
        // 调用 API 方法
        Call<AppInfo> call = apiService.getAppInfo(AppUtils.getImei(this), deviceInfo, sign);
        // 异步执行网络请求
        call.enqueue(new Callback<AppInfo>() {
            @Override
            public void onResponse(Call<AppInfo> call, Response<AppInfo> response) {
                // 处理响应数据
                final AppInfo appInfo = response.body();
                CachedAppInfoSaver appInfoTask = new CachedAppInfoSaver("appinfo", appInfo);
                appInfoTask.execute(new String[0]);
                applyAppInfo(appInfo);
            }

            @Override
            public void onFailure(Call<AppInfo> call, Throwable t) {
                // 处理请求失败
                EventTracker.report(SplanActivity.this, t);
            }
        });
    }

    private void applyAppInfo(AppInfo appInfo) {
        // Null input is ignored, so a missing cache entry or an empty response leaves the previous
        // settings in place.
        if (null != appInfo) {
            // Read later by MainActivity's version check, which runs one second after that screen
            // is created.
            BabyApplication.appInfo = appInfo;
            final String enableAd = appInfo.getEnable_ad();
            final String banner = appInfo.getEnable_banner_ad();
            final String enable_specially_banner_ad = appInfo.getEnable_specially_banner_ad();
            final String enableNativeAd = appInfo.getEnable_native_ad();
            // Each switch is stored as the string the server sent, under the keys exactly as
            // spelled here; code that reads them must use the same keys.
            Prefs.putString("switch_bacdground_displaytime", appInfo.getSwitch_bacdground_displaytime());
            Prefs.putString("enable_ad", enableAd);
            Prefs.putString("enable_banner_ad", banner);
            Prefs.putString("enable_specially_banner_ad", enable_specially_banner_ad);
            Prefs.putString("enable__ad", enableNativeAd);
            Prefs.putString("is_use_new_ad", appInfo.getIs_use_new_ad());
        }
    }

    private void loadSplashAd(final Activity activity, final ViewGroup container, final View skipContainer, final String appId, final String adId, final SplashADListener listener, final int fetchTimeout) {
        // Start time for the no-ad delay computed in onNoAD.
        this.fetchStartTime = System.currentTimeMillis();
        this.splashAd = new SplashAD(activity, adId, listener, fetchTimeout);
        this.splashAd.fetchAndShowIn(container);
    }

    public void onADPresent() {
        Log.i("AD_DEMO", "SplashADPresent");
    }

    public void onADClicked() {
        Log.i("AD_DEMO", "SplashADClicked");
    }

    public void onADTick(long millisUntilFinished) {
        Log.i("AD_DEMO", "SplashADTick " + millisUntilFinished + "ms");
        // Rounds the remaining milliseconds to whole seconds: 2600 becomes 3 and 2400 becomes 2.
        skipView.setText(String.format("点击跳过 %d", Math.round(millisUntilFinished / 1000f)));
    }

    public void onADExposure() {
        Log.i("AD_DEMO", "SplashADExposure");
    }

    public void onADLoaded(long expireTimestamp) {
    }

    public void onADDismissed() {
        Log.i("AD_DEMO", "SplashADDismissed");
        // A dismissed ad moves on at once, without the no-ad delay.
        this.navigateToMain();
    }

    public void onNoAD(AdError error) {
        Log.i("AD_DEMO", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", error.getErrorCode(), error.getErrorMsg()));
        // Pads the wait so that at least timeoutMs passes from the request. A failure after 500 ms
        // waits 1500 ms more, and one after 2500 ms waits 0.
        long alreadyDelayMills = System.currentTimeMillis() - this.fetchStartTime;
        long shouldDelayMills = alreadyDelayMills > this.timeoutMs ? 0L : this.timeoutMs - alreadyDelayMills;
        this.handler.postDelayed(new Runnable() {
            public void run() {
                navigateToMain();
            }
        }, shouldDelayMills);
    }

    protected void onDestroy() {
        super.onDestroy();
        this.handler.removeCallbacksAndMessages(null);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are consumed, so keys cannot leave this screen while it waits or shows an
        // ad.
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the cached AppInfo off the main thread and passes it to applyAppInfo on the main
     * thread in onPostExecute; a null result is ignored there.
     */
    private class CachedAppInfoLoader extends AsyncTask {

        String cacheKey;

        @Override
        protected Object doInBackground(Object[] params) {
            return this.loadCachedAppInfo((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.onCachedInfoLoaded((AppInfo) result);
        }

        public CachedAppInfoLoader(String cacheKey) {
            this.cacheKey = cacheKey;
        }

        protected AppInfo loadCachedAppInfo(String... strings) {
            return (AppInfo) AppCache.load(this.cacheKey);
        }

        protected void onCachedInfoLoaded(AppInfo result) {
            super.onPostExecute(result);
            applyAppInfo(result);
        }
    }

    /**
     * Writes the fetched AppInfo to the cache off the main thread, under the same key the loader
     * reads. The returned value is not used further.
     */
    private class CachedAppInfoSaver extends AsyncTask {

        String cacheKey;
        AppInfo appInfo;

        @Override
        protected Object doInBackground(Object[] params) {
            return this.saveAppInfoToCache((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.onInfoSaved((AppInfo) result);
        }

        public CachedAppInfoSaver(String cacheKey, AppInfo appInfo) {
            this.cacheKey = cacheKey;
            this.appInfo = appInfo;
        }

        protected AppInfo saveAppInfoToCache(String... strings) {
            AppCache.save(this.cacheKey, this.appInfo);
            return this.appInfo;
        }

        protected void onInfoSaved(AppInfo result) {
            super.onPostExecute(result);
        }
    }
}
