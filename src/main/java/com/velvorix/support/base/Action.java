/*
 * Enum ordinals serve as the client action and result codes, so adding or reordering constants
 * changes every code after that point.
 */
package com.velvorix.support.base;

/**
 * 客户端动作定义
 */
public class Action {

    /**
     * 浏览器的客户端动作，序号即 clientAction 及返回的 resultCode。序号0是默认动作，不对应任何步骤。
     */
    public enum Step {
        NONE,
        APP_RATING,
        APP_RATING_FINISH,
        FACEBOOK_JOIN_FANS,
        FACEBOOK_JOIN_FANS_FINISH,
        LINE_PROMOTION,
        LINE_PROMOTION_FINISH,
        MYCARD_WEB_PAY,
        EC_WEB_PAY,
        EB_WEB_PAY
    }
}
