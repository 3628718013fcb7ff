/*
 * Account record used both for server replies and for accounts kept locally. Login, token check
 * and guest registration replies are all parsed into it. PritatixSdkUser sends the username
 * together with either sid and token or the saved userpwd. Guest registration reads the device
 * fields together with game, channelNo and media. Most flags are stored as text; age and
 * versionCode are ints and are 0 when absent.
 */
package com.pritatix.sdk.bean;

/**
 * 账号信息，登录、游客注册的服务器应答也解析为它
 */
public class UserBean extends BaseBean {
    private String username;
    /**
     * Holds a saved password. PritatixSdkUser puts the encrypted form here only while saving the
     * account to the list, and clears it before passing the user on.
     */
    private String userpwd;
    private String pwd;
    private String sid;
    /**
     * A non-empty token makes the auto-login path use the token check instead of a password login.
     */
    private String token;
    private String timestamp;
    private String cookie;
    private String checkStr;
    private String isFast;
    private String realNameAuth;
    private String adult;
    /**
     * A primitive, so it reads 0 when the reply leaves it out.
     */
    private int age;
    private String channelNo;
    private String game;
    private String media;
    private String bind;
    private String phoneNum;
    private String registTime;
    private String showProtocol;
    private String imei;
    private String phoneModel;
    private String os;
    private String serial;
    private String versionName;
    /**
     * Sent to the server as a decimal string, so an unset value is sent as "0".
     */
    private int versionCode;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserpwd() {
        return userpwd;
    }

    public void setUserpwd(String userpwd) {
        this.userpwd = userpwd;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getCheckStr() {
        return checkStr;
    }

    public void setCheckStr(String checkStr) {
        this.checkStr = checkStr;
    }

    public String getIsFast() {
        return isFast;
    }

    public void setIsFast(String isFast) {
        this.isFast = isFast;
    }

    public String getRealNameAuth() {
        return realNameAuth;
    }

    public void setRealNameAuth(String realNameAuth) {
        this.realNameAuth = realNameAuth;
    }

    public String getAdult() {
        return adult;
    }

    public void setAdult(String adult) {
        this.adult = adult;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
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

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getBind() {
        return bind;
    }

    public void setBind(String bind) {
        this.bind = bind;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getRegistTime() {
        return registTime;
    }

    public void setRegistTime(String registTime) {
        this.registTime = registTime;
    }

    /**
     * Has no setter, so it only carries what a parsed reply supplies.
     */
    public String getShowProtocol() {
        return showProtocol;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
