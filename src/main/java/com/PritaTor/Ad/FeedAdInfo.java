/*
 * Plain holder of an ad slot ID and an image width W and height H, all set by the constructor.
 */
package com.PritaTor.Ad;

/**
 * 信息流广告位：广告位ID及请求的图片宽高
 */
public class FeedAdInfo {
    public String ID;
    public int W;
    public int H;

    public FeedAdInfo(String id, int w, int h) {
        ID = id;
        W = w;
        H = h;
    }
}
