/*
 * One-argument callback used for asynchronous results such as config codes.
 */
package com.pritatix.sdk.callback;

/**
 * 单参数回调
 */
public interface Callable<T> {
    void call(T arg);
}
