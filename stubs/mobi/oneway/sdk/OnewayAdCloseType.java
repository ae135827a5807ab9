// Stand-in for the OneWay video-ad SDK (mobi.oneway.sdk.OnewayAdCloseType).
package mobi.oneway.sdk;

public enum OnewayAdCloseType {
    COMPLETED, SKIPPED
}
