/*
 * Shared ad configuration: app ID, debug flag, slot IDs with requested sizes, the log tag and the
 * callback names passed to HermesAdBridge.
 */
package com.PritaTor;

public class HermesAdConst
{
    public static final String TAG = "Hermes";

    public static String APP_ID="YOUR_APP_ID";
    public static boolean IS_DEBUG=false;
    /**
     * Read on every reward load, so reassigning it affects the next request.
     */
    public static String REWARD_VIDEO_ID="YOUR_REWARD_VIDEO_ID";
    public static int REWARD_AD_WIDTH = 720;
    public static int REWARD_AD_HEIGHT = 1280;
    public static String FULLSCREEN_AD_ID ="YOUR_FULLSCREEN_AD_ID";
    public static int FULLSCREEN_AD_WIDTH = 720;
    public static int FULLSCREEN_AD_HEIGHT = 1280;

    public static final String CLOSE_CALLBACK_NAME = "didCloseCallback";
    public static final String SHOW_CALLBACK_NAME = "didShowCallback";

}
