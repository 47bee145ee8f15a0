package com.privevio.dzjianqian1.component.abs;

/**
 * 登录的状态信息
 */
public class LoginDataEx {

    /**
     * 电话号码登陆
     */
    public final static int LOGIN_PHONE_NUM = 0;

    /**
     * 用户名、密码登陆
     */
    public final static int LOGIN_USER_PWD = 1;
}
