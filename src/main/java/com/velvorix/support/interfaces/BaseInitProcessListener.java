/*
 * Single callback that hands the activity and an integer action code to the listener.
 */
package com.velvorix.support.interfaces;

import android.app.Activity;

/**
 * 基本初始化处理监听器，action 为 GameSupport.ACTION_INIT_* 之一
 */
public interface BaseInitProcessListener {
    void onInitProcess(Activity activity, int action);
}
