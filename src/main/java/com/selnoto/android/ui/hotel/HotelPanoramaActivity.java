/*
 * Shows a hotel's or banquet hall's panorama page full-screen in a WebView and keeps it turning by
 * feeding the page fake horizontal drags until the user intervenes. A static starter puts the page
 * URL in the Intent data, the hotel in an extra for sharing, and a title. onCreate loads that URL
 * only if it is http or https. When that same URL finishes loading, PanoramaTouchTask loops down,
 * move and up events on a background thread and replays them on the UI thread. The shared
 * autoRotate flag ends the loop: a real touch or onPause clears it, and only onCreate sets it.
 */
package com.selnoto.android.ui.hotel;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prireno.R;
import com.selnoto.android.common.IntentNavigator;
import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.common.mini.domain.MiniBanquetHall;
import com.selnoto.common.mini.domain.MiniHotel;

import java.util.concurrent.atomic.AtomicBoolean;

public class HotelPanoramaActivity extends ToolbarActivity implements OnTouchListener {

    private WebView webView;
    private MiniHotel hotel;

    /**
     * Read by the background loop and written by UI-thread callbacks, hence atomic.
     */
    private AtomicBoolean autoRotate;

    public static void startForHotel(Context context, @NonNull MiniHotel hotel) {
        Intent intent = new Intent(context, HotelPanoramaActivity.class);
        // The server's URL template gets the hotel id. onPageFinished later compares against this
        // exact string to decide whether to start rotating.
        intent.setData(Uri.parse(String.format(ServerConfig.hotelFullViewUrl, hotel.getId())));
        intent.putExtra("hotel", hotel);
        intent.putExtra("title", hotel.getName());
        context.startActivity(intent);
    }

    public static void startForHall(Context context, @NonNull MiniHotel hotel, @NonNull MiniBanquetHall hall) {
        Intent intent = new Intent(context, HotelPanoramaActivity.class);
        // The page and title come from the hall, while the extra still carries the hotel, so
        // sharing refers to the hotel.
        intent.setData(Uri.parse(String.format(ServerConfig.banquetHallFullViewUrl, hall.getId())));
        intent.putExtra("hotel", hotel);
        intent.putExtra("title", hall.getName());
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new WebView(this);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        setContentView(webView);

        Intent intent = getIntent();

        setTitle(intent.getStringExtra("title"));

        hotel = (MiniHotel) intent.getSerializableExtra("hotel");

        autoRotate = new AtomicBoolean(true);

        // 以下开始WebView的配置
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);

        settings.setDomStorageEnabled(true);

        // 启用或禁止WebView访问文件数据
        settings.setAllowFileAccess(false);

        settings.setBlockNetworkImage(false);
        settings.setBlockNetworkLoads(false);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setSupportZoom(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setPluginState(PluginState.ON);
        settings.setRenderPriority(RenderPriority.HIGH);

        Uri data = intent.getData();
        String scheme = data != null ? data.getScheme() : null;
        // A missing or non-web data URI leaves the WebView blank, and no rotation starts because
        // the start page never finishes loading.
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            webView.loadUrl(intent.getDataString());
        }

        webView.setOnTouchListener(this);

        webView.setWebViewClient(new WebViewClient() {

            // Web links load in this same WebView. Any other scheme goes to another app via
            // ACTION_VIEW, and if no app handles it the tap is dropped. Returning true in both
            // cases stops the WebView from loading the URL itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 当点击 链接时,希望覆盖而不是打开新窗口
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url); // 加载新的链接
                } else {
                    // 通过隐式intent来调用系统的组件
                    Intent intent = new Intent();
                    // 为intent设置Action属性
                    intent.setAction(Intent.ACTION_VIEW);
                    // 为intent设置data属性
                    intent.setData(Uri.parse(url));
                    // 调用系统组件
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) { // 打开界面调用activity失败时
                        // 该处的异常需要捕捉,否则可能会崩溃
                    }
                }
                return true; // 返回true,代表事件已处理,事件流到此终止
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the start page triggers rotation, so following links inside the panorama
                // does not launch further tasks.
                if(url.equals(getIntent().getDataString()))
                    new PanoramaTouchTask().execute();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag makes the background loop end with a final up event. Nothing sets it
        // back, so rotation does not resume after returning.
        autoRotate.set(false);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.normal_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != R.id.menu_share) {
            return super.onOptionsItemSelected(item);
        }
        // Shares the hotel from the Intent, even when this screen shows a hall.
        IntentNavigator.shareHotelPanorama(HotelPanoramaActivity.this, hotel);
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The synthetic drags go straight to webView.onTouchEvent, which bypasses this listener,
        // so only real touches get here and stop rotation. Returning false lets the WebView still
        // handle the touch.
        if (autoRotate.get())
            autoRotate.set(false);
        return false;
    }

    /**
     * Simulates a finger dragging from x=0 to x=sweepLimit at y=500, over and over. doInBackground
     * only decides timing and positions, and every MotionEvent is dispatched from onProgressUpdate
     * on the UI thread. The first progress value picks the action: 0 is down, 1 is a move to x, 2
     * is up at sweepLimit, and 3 is up wherever the loop stopped.
     */
    private class PanoramaTouchTask extends AsyncTask<Void, Integer, Void> {
        private final int stepSize = 2;
        private int sweepLimit;
        private long downTime;
        private MotionEvent downEvent, moveEvent, upEvent;

        @Override
        protected void onPreExecute() {
            // If a touch stopped rotation before the page finished, the task cancels before any
            // fake drag is set up.
            if (!autoRotate.get()) {
                cancel(true);
                return;
            }
            // Must be set before prepareEvents, which places the up event at this x.
            sweepLimit = 300;
            prepareEvents();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // With stepSize 2 and sweepLimit 300, position 0 sends a down. Positions 2 to 298 send
            // 149 moves 20 ms apart, about 3 s per sweep. Position 300 sends the up, then the
            // position resets to -2 and the increment brings it back to 0 for a new down.
            int sweepPosition = 0;
            while (autoRotate.get()) {
                if (sweepPosition == 0) {
                    prepareEvents();
                    publishProgress(0);
                }
                if (sweepPosition > 0 && sweepPosition < sweepLimit) {
                    publishProgress(1, sweepPosition);
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (sweepPosition >= sweepLimit) {
                    publishProgress(2);
                    sweepPosition = -stepSize;
                }
                sweepPosition += stepSize;
            }
            // After the flag clears, lifts the finger at the current position so the WebView is
            // not left mid-drag.
            publishProgress(3, sweepPosition);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            switch (values[0]) {
                case 0:
                    webView.onTouchEvent(downEvent);
                    break;
                case 1:
                    if (moveEvent != null)
                        moveEvent.recycle();
                    // Each move reuses the sweep's downTime so the WebView treats the moves as one
                    // gesture. The previous move event is recycled first.
                    moveEvent = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_MOVE, values[1], 500, 0);
                    webView.onTouchEvent(moveEvent);
                    break;
                case 2:
                    webView.onTouchEvent(upEvent);
                    break;
                case 3:
                    if (upEvent != null)
                        upEvent.recycle();
                    upEvent = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_UP, values[1], 500, 0);
                    webView.onTouchEvent(upEvent);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onPostExecute(Void param) {
            // Releases the pooled events once the loop ends. A cancelled task gets onCancelled
            // instead, so this does not run then.
            recycleEvents();
        }

        private void prepareEvents() {
            // Runs at the start of each sweep to give it a fresh gesture start time. The up event
            // is built at x=sweepLimit.
            downTime = SystemClock.uptimeMillis();
            downEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 0, 500, 0);
            upEvent = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_UP, sweepLimit, 500, 0);
        }

        private void recycleEvents() {
            if (downEvent != null)
                downEvent.recycle();
            if (moveEvent != null)
                moveEvent.recycle();
            if (upEvent != null)
                upEvent.recycle();
        }
    }

}
