/*
 * Shows the Google Play in-app review dialog over the current activity and reports the outcome to
 * an AdRewardListener. showGooglePlayAssess builds a review manager on the application context and
 * asks the Play Store service for a ReviewInfo. onAssessInitResult then either completes at once
 * or starts PlayCoreDialogWrapperActivity with a result receiver, and onAssessSuccess reports true
 * once that flow task completes. A failed ReviewInfo request reports false; with no current
 * activity nothing is reported.
 */
package com.torvotia.general.track;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;
import com.torvotia.general.ad.AdRewardListener;
import com.torvotia.general.lifecycle.ActivityLifecycleTracker;
import com.torvotia.general.utils.LogUtils;

import reviewrequest.ReviewRequestException;
import reviewrequest.ReviewRequestTask;

import reviewlog.ReviewLogger;

import review.ReviewManager;
import review.ReviewManagerImpl;
import review.ReviewResultReceiver;
import review.ReviewServiceBridge;

public class GooglePlaySDK {
    private final static String TAG = "GooglePlaySDK.";

    /**
     * 提交完成
     */
    private static void onAssessSuccess(AdRewardListener adRewardListener, Task<?> task) {
        // Registered with addOnCompleteListener, so it runs on any completion of the flow task and
        // reports true without checking whether that task succeeded.
        LogUtils.e("Show GooglePlay Assess Success,");
        if (adRewardListener != null) {
            adRewardListener.onReward(true);
        }
    }

    /**
     * 初始化结果
     */
    private static void onAssessInitResult(ReviewManager manager, Activity activity, AdRewardListener adRewardListener, Task<ReviewInfo> task) {
        // Runs as the completion listener of the ReviewInfo request, receiving both successful and
        // failed tasks.
        if (task.isSuccessful()) {
            LogUtils.e("Show GooglePlay Assess Init Success");
            ReviewInfo reviewInfo = task.getResult();
            ReviewManagerImpl managerImpl = (ReviewManagerImpl) manager;
            Task<Void> reviewFlowTask;
            // The ReviewInfo decides whether a dialog is needed; when none is, an
            // already-completed task lets the same completion path still call the listener.
            if (reviewInfo.c()) {
                // 直接返回已完成的任务
                reviewFlowTask = Tasks.forResult(null);
            } else {
                // 通过PlayCore对话框Activity启动评分流程
                Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
                intent.putExtra("confirmation_intent", reviewInfo.a());
                // Copies the calling activity's current system UI visibility flags into the intent
                // so the dialog activity receives them.
                intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
                TaskCompletionSource<Void> taskSource = new TaskCompletionSource<>();
                // The receiver gets the same taskSource whose task becomes reviewFlowTask, so
                // reviewFlowTask finishes only through that receiver.
                intent.putExtra("result_receiver", new ReviewResultReceiver(managerImpl.handler, taskSource));
                activity.startActivity(intent);
                reviewFlowTask = taskSource.getTask();
            }
            reviewFlowTask.addOnCompleteListener(launchTask -> onAssessSuccess(adRewardListener, launchTask));
        } else {
            // Also reached when the Play Store connection was missing, since that path yields a
            // failed task.
            LogUtils.e("Show GooglePlay Assess Init Error,e=" + task.getException().toString());
            if (adRewardListener != null) {
                adRewardListener.onReward(false);
            }
        }
    }

    /**
     * 显示google play的评分组件
     */
    public static void showGooglePlayAssess(AdRewardListener adRewardListener) {
        LogUtils.e(TAG + "Show GooglePlay Assess");
        Activity activity = ActivityLifecycleTracker.getCurrentActivity();
        // Without a current activity the review cannot be launched, and the listener is never
        // called.
        if (activity == null) {
            return;
        }

        // The application context is used for the service bridge; the activity serves only if that
        // context is null.
        Context context = activity.getApplicationContext();
        if (context == null) {
            context = activity;
        }
        ReviewManagerImpl reviewManager = new ReviewManagerImpl(new ReviewServiceBridge(context));
        ReviewServiceBridge serviceBridge = reviewManager.service;
        ReviewLogger logger = ReviewServiceBridge.logger;
        logger.info("requestInAppReview (%s)", serviceBridge.packageName);
        Task<ReviewInfo> reviewInfoTask;
        // A null connection means no Play Store service to bind to; the failed task sends the flow
        // to the error branch of onAssessInitResult, which reports false.
        if (serviceBridge.connection == null) {
            logger.error("Play Store app is either not installed or not the official version");
            reviewInfoTask = Tasks.forException(new ReviewRequestException(-1, 1));
        } else {
            TaskCompletionSource<ReviewInfo> taskSource = new TaskCompletionSource<>();
            // The same taskSource goes into ReviewRequestTask twice and into execute; its task
            // becomes reviewInfoTask, so the request's outcome arrives through it.
            serviceBridge.connection.execute(new ReviewRequestTask(serviceBridge, taskSource, taskSource), taskSource);
            reviewInfoTask = taskSource.getTask();
        }
        // The lambda captures the activity, so the dialog starts from the activity that was
        // current when the review was requested.
        reviewInfoTask.addOnCompleteListener(task -> onAssessInitResult(reviewManager, activity, adRewardListener, task));
    }
}
