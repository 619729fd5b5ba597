/*
 * Receives, through its single method, the string a bridge call produces.
 */
package com.sp.sdk.dsbridge;

/**
 * 把结果交还给H5页面的JS回调
 */
public interface CompletionHandler {
    void complete(String retValue);
}
