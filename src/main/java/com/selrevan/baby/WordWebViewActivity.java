/*
 * Shows a web page in a WebView, with the page title in a custom toolbar and a progress bar while
 * it loads. The URL comes from the launch intent, either as a "url" query parameter of the intent
 * data or as a "url" extra. Links stay inside the WebView, Back steps through page history, and
 * the page reloads on every restart. On each pause the screen requests transient audio focus, and
 * it asks again if it loses focus permanently while paused; focus is given up in onDestroy.
 */
package com.selrevan.baby;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WordWebViewActivity extends BaseActivity {

    private WebView webView;

    private String url;
    
    Toolbar toolbar;
    
    TextView titleView;
    
    ProgressBar progressBar;
    
    AudioManager audioManager;
    
    /**
     * Read by the audio focus listener, so that focus is requested again only while the screen is
     * paused.
     */
    boolean isPaused;
    
    long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_lay);
        
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        
        initToolbar();

        initWebView();
        
        startTime = System.currentTimeMillis();

        loadUrlFromIntent();

    }
    
    void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The translucent status bar flag is applied only from KitKat on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,  
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the current page whenever the screen comes back from being stopped.
        webView.reload();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        // Focus is requested on every pause and is not given back on resume.
        requestAudioFocus();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
        audioManager.abandonAudioFocus(audioFocusListener);
    }
    
    private void requestAudioFocus() {
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                   AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }
    
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new 
        AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            // Only a permanent loss while paused triggers a new request; transient losses, and any
            // loss while the screen is visible, are ignored.
            if (isPaused && focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                requestAudioFocus();
            }
        }
        
    };
    
    private void loadUrlFromIntent() {
        Intent intent = getIntent();
        // The intent data takes priority, and the "url" extra is used only when no data URI is
        // present.
        if (intent.getData() != null)
            url = intent.getData().getQueryParameter("url");
        else
            url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
    }
    
    
    @Override
    public void finish() {
        super.finish();
    }

    private void initWebView() {
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.myProgressBar);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Blocks HTTP resources inside HTTPS pages; the setting is applied only from Lollipop
            // on.
            webView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.getSettings().setJavaScriptEnabled(true);

        // Set any internal links within website to remain in app
        webView.setWebViewClient(new InternalLinkClient());
        webView.setWebChromeClient(new PageChromeClient());

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event is handled, so one Back press goes back one page. With
                // no history the key is not consumed and the Activity handles Back itself.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });

    }

    class InternalLinkClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Always returns true, so no link ever leaves the WebView. Any URL starting with
            // "http", which includes https, is loaded here, and links with other schemes are
            // ignored.
            if (!TextUtils.isEmpty(url)
                    && (url.startsWith("http") || url.startsWith("https"))) {
                view.loadUrl(url);
            }
            return true;
        }
    }

    void setTitleText(String title) {
        titleView.setText(title);
    }

    class PageChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            setTitleText(title);
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);

            // The bar hides at 100 and shows again when the next load reports progress below 100.
            if (progress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (View.GONE == progressBar.getVisibility()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(progress);
            }

        }
    }
}
