package com.velvorix.support.interfaces;

/**
 * 视频播放状态监听
 * 0:未开始 1:播放 2:暂停 3:恢复 4:停止 5:播放完毕 -1:释放 -2:跳过
 */
public interface OnVideoPlayListener {
    void onStatus(int status);
}
