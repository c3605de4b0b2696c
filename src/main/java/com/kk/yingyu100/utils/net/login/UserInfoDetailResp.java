package com.kk.yingyu100.utils.net.login;

import com.kk.yingyu100.utils.net.Resp;

/**
 * Reply of GetUserInfoDetailRequest; nothing beyond status and message is read.
 */
public class UserInfoDetailResp extends Resp {
}
