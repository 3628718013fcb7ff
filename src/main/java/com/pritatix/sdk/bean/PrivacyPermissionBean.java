/*
 * One permission entry in the privacy dialog. Icon, name and description have only getters and are
 * filled when the assets JSON is parsed, while key, must and choose can be set afterwards.
 */
package com.pritatix.sdk.bean;

/**
 * 隐私弹框中的一项权限，名称、说明和图标来自 assets 中的权限数据
 */
public class PrivacyPermissionBean {
    private String key;
    private String mIcon;
    private String mPerName;
    private String mPerDesc;
    private boolean must;
    private boolean choose;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getmIcon() {
        return mIcon;
    }

    public String getmPerName() {
        return mPerName;
    }

    public String getmPerDesc() {
        return mPerDesc;
    }

    public boolean isMust() {
        return must;
    }

    public void setMust(boolean must) {
        this.must = must;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
