package com.velvorix.support.base;

/**
 * 常量定义
 */
public class Constants {

    /**
     * SDK分类，序号即 GameSettings.sdkType 的值（0：游戏）
     */
    public enum SdkType {
        EGLS
    }
}
