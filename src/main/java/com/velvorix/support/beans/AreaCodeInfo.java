package com.velvorix.support.beans;

/**
 * 区号信息，GameSettings.areaCodeInfos 的元素类型
 */
public class AreaCodeInfo {
}
