package com.pritatix.sdk.util;

public class ConstantUtil {
    public static final String TAG = "PritatixSDK";
}
