/*
 * Declares three lifecycle calls, start, stop and release, each taking no arguments and returning
 * nothing.
 */
package com.kk.yingyu100.utils.share;

public interface ShareLifecycle {

    void start();

    void stop();

    void release();
}
