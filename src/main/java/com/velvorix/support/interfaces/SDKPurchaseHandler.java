package com.velvorix.support.interfaces;

import android.app.Activity;

/**
 * IAP 处理层
 */
public interface SDKPurchaseHandler {
    /**
     * IAP 购买开始
     */
    void onStart();

    /**
     * IAP 完成
     */
    void onFinish(Activity activity, boolean isRetryable);

    /**
     * IAP 意外退出
     * @param activity activity
     * @param isRemoveOrder 是否去除订单
     */
    void onError(Activity activity, boolean isRemoveOrder,String msg, boolean isSpecialCase);

    /**
     * IAP 用户退出
     * @param activity activity
     * @param isRemoveOrder 是否去除订单
     */
    void onCancel(Activity activity, boolean isRemoveOrder);

    /**
     * IAP 重试
     */
    void onTry();
}
