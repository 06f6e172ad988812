/*
 * Shows a full-screen native ad that was loaded earlier, along with the app's icon and name, and
 * finishes at once if no ad is cached. onCreate schedules the back view to appear after a
 * configured delay and passes the ad container to showSplashAd with a listener that logs shown and
 * failed events. The back view and the ad's onClose both run close(), which updates the current ad
 * config map before finishing.
 */
package com.torvotia.general.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.torvotia.general.R;
import com.torvotia.general.ad.AdShowListener;
import com.torvotia.general.ad.NativeAdHelper;
import com.torvotia.general.bean.AdConfig;
import com.torvotia.general.utils.AppLogger;
import com.torvotia.general.utils.Config;
import com.torvotia.general.utils.ScreenUtils;
import com.torvotia.general.utils.ThreadUtils;

import java.util.Map;

/**
 * 原生闪屏页面
 */
public class NativeSplashActivity extends Activity {
    /**
     * The back key is swallowed, so once setup is done the user leaves only through close(),
     * reached from the back view or the ad's onClose.
     */
    @Override
    public void onBackPressed() {
        // 禁止后退键
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_splash);
        //设置点击外部不关闭弹窗
        setFinishOnTouchOutside(false);
        // With no cached ad, a show failure with reason noCache is logged and the activity
        // finishes; the return keeps the rest of setup from using the missing ad.
        if (!NativeAdHelper.isAdLoaded()) {
            Bundle bundle = new Bundle();
            bundle.putString(AppLogger.EVENT_PARAM_FAILURE_REASON, AppLogger.EVENT_FAIL_REASON_NOT_CACHE);
            AppLogger.LogEvent(AppLogger.EVENT_NAME_AD_NAT_SHOW_FAILED, bundle);
            finish();
            return;
        }
        // 广告容器
        FrameLayout flAdContainer = findViewById(R.id.fl_ad_container);
        // 返回按钮
        View back = findViewById(R.id.back);
        // 返回按钮显示的延迟
        AdConfig adConfig = Config.getInstance().getAdConfig("backToGame");
        // Delay stays 0, so the back view is shown at once, when the backToGame config is absent
        // or sets 0; a config delay of 3000 passes 3000 to ThreadUtils instead.
        int delay = 0;
        if (adConfig != null && adConfig.getDelay() != 0) {
            delay = adConfig.getDelay();
        }
        ThreadUtils.runOnUiThreadDelayed(() -> showView(back), delay);
        back.setOnClickListener((v) -> {
            close();
        });
        // The icon is looked up by name at run time; when no mipmap named app_icon exists,
        // getIdentifier returns ID_NULL (0) and the ic_launcher mipmap is tried instead.
        int drawableId = getResources().getIdentifier("app_icon", "mipmap", getPackageName());
        if (drawableId == Resources.ID_NULL) {
            drawableId = getResources().getIdentifier("ic_launcher", "mipmap", getPackageName());
        }
        ((ImageView)findViewById(R.id.icon)).setImageResource(drawableId);

        int nameId = getResources().getIdentifier("app_name", "string", getPackageName());
        ((TextView)findViewById(R.id.app_name)).setText(getString(nameId));

        // 显示广告
        NativeAdHelper.mAd.showSplashAd(this, flAdContainer, R.layout.ad_splash, new AdShowListener() {
            @Override
            public void onShown() {
                AppLogger.LogEvent(AppLogger.EVENT_NAME_AD_NAT_SHOW);

            }

            // A show error is logged with the listener's message as the failure reason, and the
            // activity stays open.
            @Override
            public void onError(String errorMsg) {
                Bundle bundle = new Bundle();
                bundle.putString(AppLogger.EVENT_PARAM_FAILURE_REASON, errorMsg);
                AppLogger.LogEvent(AppLogger.EVENT_NAME_AD_NAT_SHOW_FAILED, bundle);
            }

            @Override
            public void onClose() {
                close();
            }

            @Override
            public void onRewarded() {

            }

            @Override
            public void onClick() {

            }
        });
    }

    /**
     * Runs on every start, so the window size and the hidden navigation bar are applied again
     * whenever the activity returns to the foreground.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ScreenUtils.getAppScreenWidth(this);
        layoutParams.height = ScreenUtils.getAppScreenHeight(this);
        window.setAttributes(layoutParams);
        setNavBarVisibility(window, false);

    }

    /**
     * Counts exits: a missing backToGameImpCapacity counts as 0, so a stored 2 becomes 3. The
     * current time goes under backToGameShowMillis, and both values are written into the map
     * Config returns before finishing.
     */
    private void close() {
        Map<String, Object> map = Config.getInstance().getCurrentAdConfigs();
        int backToGameImpCapacity = 0;
        if (map.get("backToGameImpCapacity") != null) {
            backToGameImpCapacity = ((Integer) map.get("backToGameImpCapacity"));
        }
        map.put("backToGameImpCapacity", backToGameImpCapacity + 1);
        map.put("backToGameShowMillis", System.currentTimeMillis());
        finish();
        NativeAdHelper.hideAd();
    }

    /**
     * 设置/显示底部导航栏
     */
    public void setNavBarVisibility(Window window, boolean visible) {
        // Only the decor view's direct children are checked; the child whose id names the
        // navigationBarBackground resource is shown or made INVISIBLE, which keeps its space.
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        for (int i = 0, count = decorView.getChildCount(); i < count; i++) {
            View child = decorView.getChildAt(i);
            final int id = child.getId();
            if (id != View.NO_ID) {
                String resourceEntryName;
                try {
                    resourceEntryName = getResources().getResourceEntryName(id);
                } catch (Resources.NotFoundException e) {
                    // An id generated at run time names no resource.
                    continue;
                }
                if ("navigationBarBackground".equals(resourceEntryName)) {
                    child.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
        // The three system UI flags are cleared to show the bar or set to hide it; with
        // IMMERSIVE_STICKY a swipe brings the bar back only briefly.
        if (visible) {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    & ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY & ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    public static void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }
}
