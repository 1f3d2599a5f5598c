// Stand-in for Google Play services Ads' AdSize: the size of a banner in dp.
package com.google.android.gms.ads;

/**
 * A banner size in density-independent pixels.
 */
public final class AdSize {

    /** Phone banner, 320x50 dp. */
    public static final AdSize BANNER = new AdSize(320, 50);

    /** Tablet leaderboard, 728x90 dp. */
    public static final AdSize LEADERBOARD = new AdSize(728, 90);

    private final int mWidth;
    private final int mHeight;

    /**
     * Private here, while the library's AdSize(int, int) constructor is public for custom sizes.
     */
    private AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /** Width in dp. */
    public int getWidth() {
        return mWidth;
    }

    /** Height in dp. */
    public int getHeight() {
        return mHeight;
    }
}
