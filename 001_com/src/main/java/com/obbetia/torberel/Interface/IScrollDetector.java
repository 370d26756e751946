/*
 * Callback that receives a changed scroll position as four int values.
 */
package com.obbetia.torberel.Interface;

/**
 * 滚动位置变化的回调
 */
public interface IScrollDetector {

    void onScrollChanged(int l, int t, int oldl, int oldt);
}
