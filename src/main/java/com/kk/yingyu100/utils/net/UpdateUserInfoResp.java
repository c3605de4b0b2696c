package com.kk.yingyu100.utils.net;

/**
 * Reply of UpdateUserInfoRequest; nothing beyond status and message is read.
 */
public class UpdateUserInfoResp extends Resp {
}
