/*
 * Mutable static settings shared by the ad classes; initFromJs may overwrite the placement IDs,
 * but each ad object reads what it needs when it is constructed.
 */
package com.PritaTor.Ad;

public class ToponAdConst {
    public static String APP_ID = "YOUR_TOPON_APP_ID";
    public static String APP_KEY = "YOUR_TOPON_APP_KEY";
    public static String SPLASH_ID = "YOUR_SPLASH_PLACEMENT_ID";
    /**
     * The array index is a feed slot's type; W and H are passed to the loader as image size
     * extras.
     */
    public static FeedAdInfo[] feedAdInfos = {
            new FeedAdInfo("YOUR_FEED_PLACEMENT_ID", 228, 150),
    };
    public static String FULLSCREEN_AD_ID = "YOUR_FULLSCREEN_PLACEMENT_ID";
    public static String REWARD_VIDEO_ID = "YOUR_REWARD_PLACEMENT_ID";
    public static final String TAG = "Topon";
    public static final String TAG_FEED = "ToponFeed";
    public static final String TAG_SPLASH = "ToponSplash";

    public static int SPLASH_AD_WIDTH = 720;
    public static int SPLASH_AD_HEIGHT = 1280;
}
