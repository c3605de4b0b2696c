package com.kk.yingyu100.net.bean;

import com.kk.yingyu100.utils.net.Resp;

/**
 * Reply of DynamicSplashRequest; nothing beyond status and message is read.
 */
public class DynamicSplashRet extends Resp {
}
