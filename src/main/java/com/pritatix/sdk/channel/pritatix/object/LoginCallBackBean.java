package com.pritatix.sdk.channel.pritatix.object;

import com.pritatix.sdk.bean.BaseBean;


/**
 * 登录、注销、退出回调给游戏的结果
 */
public class LoginCallBackBean extends BaseBean {
    private String memo;
    private String statusCode;
    private String userId;
    private String userName;
    private String token;
    private String channelNo;
    private String game;
    private String bind;
    private String auth;
    private String age;
    private String registTime;
    private String isGuest;

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(String channelNo) {
        this.channelNo = channelNo;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String getBind() {
        return bind;
    }

    public void setBind(String bind) {
        this.bind = bind;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getRegistTime() {
        return registTime;
    }

    public void setRegistTime(String registTime) {
        this.registTime = registTime;
    }

    public void setIsGuest(String isGuest) {
        this.isGuest = isGuest;
    }
}
