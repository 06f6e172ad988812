/*
 * Starts the Adjust attribution SDK once per process and forwards tracked events to it. initSDK
 * records when it first ran and picks the sandbox or production environment from the debug flag.
 * It then saves the network, campaign, ad group and creative of each attribution update through
 * SPUtils, so readers see the latest values. The two adjustLog overloads send an event token,
 * optionally with every Bundle entry as a string callback parameter.
 */
package com.torvotia.general.track;

import android.content.Context;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.torvotia.general.utils.AppUtils;
import com.torvotia.general.utils.LogUtils;
import com.torvotia.general.utils.SPUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * AdjustSDK
 */

public class AdjustSDK {

    /**
     * Seconds since the epoch at the first initSDK call that passes the guard; it stays 0 until
     * then.
     */
    public static int initTime = 0;

    /**
     * 初始化
     */
    private static final AtomicBoolean init = new AtomicBoolean(false);

    public static void initSDK(Context context) {
        LogUtils.e("statisticSDK,initSDK");

        // getAndSet lets only the first caller configure Adjust; later calls, even from other
        // threads, only log and return.
        if(init.getAndSet(true)){
            return;
        }

        initTime = (int) (System.currentTimeMillis() / 1000);

        LogUtils.d("Use Adjust");
        String token = "YOUR_ADJUST_APP_TOKEN";

        String environment;
        if (AppUtils.isAppDebug()) {
            environment = AdjustConfig.ENVIRONMENT_SANDBOX;
        } else {
            environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        }
        AdjustConfig config = new AdjustConfig(context, token, environment);
        // Debug builds also get verbose SDK logging, on top of the sandbox environment chosen
        // above.
        if (AppUtils.isAppDebug()) {
            config.setLogLevel(LogLevel.VERBOSE);
        }

        // Runs on each attribution change; each value is saved under its own adjust_ key and
        // overwrites the previous one.
        config.setOnAttributionChangedListener(attribution -> {
            String network = attribution.network;             // The network grouping level of the current install.
            LogUtils.d("Get adjust network=" + network);
            SPUtils.put("adjust_network", network);
            String campaign = attribution.campaign;              // The campaign grouping level of the current install.
            LogUtils.d("Get adjust campaign=" + campaign);
            SPUtils.put("adjust_campaign", campaign);
            String adgroup = attribution.adgroup;                // The ad group grouping level of the current install.
            LogUtils.d("Get adjust adgroup=" + adgroup);
            SPUtils.put("adjust_adgroup", adgroup);
            String creative = attribution.creative;              // The creative grouping level of the current install.
            LogUtils.d("Get adjust creative=" + creative);
            SPUtils.put("adjust_creative", creative);
        });
        Adjust.onCreate(config);
    }

    public static void adjustLog(String eventToken) {
        Adjust.trackEvent(new AdjustEvent(eventToken));
    }

    /**
     * 上报Adjust事件，data中的每个键值作为回调参数
     *
     * @param eventToken
     * @param data
     */
    public static void adjustLog(String eventToken, Bundle data) {
        AdjustEvent event = new AdjustEvent(eventToken);
        // data and each of its values must be non-null, because every value is turned into text
        // with toString; for example an int 3 under "level" becomes the parameter level=3.
        for (String key : data.keySet()) {
            event.addCallbackParameter(key, data.get(key).toString());
        }
        Adjust.trackEvent(event);
    }
}
