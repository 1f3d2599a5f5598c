// Stand-in for Google Play services Ads' AdRequest: the request an AdView loads, built with
// AdRequest.Builder.
package com.google.android.gms.ads;

/**
 * An ad request. The stand-in AdView fetches nothing, so test devices added to the builder have
 * no effect.
 */
public final class AdRequest {

    /** Test device id that stands for any emulator. */
    public static final String DEVICE_ID_EMULATOR = "emulator";

    private AdRequest() {
    }

    /**
     * Builds an {@link AdRequest}.
     */
    public static final class Builder {

        public Builder() {
        }

        /** Marks the device with this id as a test device; returns this builder. */
        public Builder addTestDevice(String deviceId) {
            // The id is dropped here; the library's builder keeps it in the request it builds.
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
