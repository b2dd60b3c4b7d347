/*
 * Wraps an input-tips feature. The constructor validates its arguments, fetches the feature and
 * initializes it with the context and the query wrapper; after that, a listener can be set and an
 * asynchronous request started. Construction must succeed for the later calls to do anything,
 * otherwise they only log.
 */
package com.huawei.featurelayer.sharedfeature.map.help;

import android.content.Context;

import com.huawei.featurelayer.sharedfeature.map.FeatureUtil;
import com.huawei.featurelayer.sharedfeature.map.HwInputtipsListener;
import com.huawei.featurelayer.sharedfeature.map.HwLog;

public class HwInputtips {
    private static final String TAG = "HwInputtips";

    private IInputtips mInputTips;

    /**
     * constructor.<br />
     *
     * @param context 上下文对象。
     * @param query 输入提示搜索查询条件。
     */
    public HwInputtips(Context context, HwInputtipsQuery query) {
        // Returning early on a null argument leaves mInputTips null, so the instance becomes inert
        // instead of throwing.
        if (context == null) {
            HwLog.e(TAG, "error,context is null!");
            return;
        }

        if (query == null) {
            HwLog.e(TAG, "error,query is null");
            return;
        }

        mInputTips = FeatureUtil.getFeature(IInputtips.class);
        if (mInputTips == null) {
            HwLog.e(TAG, "error,mInputtips is null!");
            return;
        }

        // The HwInputtipsQuery wrapper itself is passed here, not the object from its
        // getInputtipsQuery.
        mInputTips.init(context, query);
    }

    /**
     * 添加输入提示监听结果回调。
     *
     * @param listener 监听回调接口。
     */
    public void setInputtipsListener(HwInputtipsListener listener) {
        if (listener == null) {
            HwLog.e(TAG, "setInputtipsListener error, listener is null !");
            return;
        }

        if (mInputTips == null) {
            HwLog.e(TAG, "setInputtipsListener error, mInputtips is null !");
            return;
        }

        mInputTips.setInputtipsListener(listener);
    }

    /**
     * 设置使用inputtips进行异步的查询。
     */
    public void requestInputtipsAsyn() {
        if (mInputTips == null) {
            HwLog.e(TAG, "requestInputtipsAsyn error, mInputtips is null !");
            return;
        }

        mInputTips.requestInputtipsAsyn();
    }
}
