// Stand-in for the OneWay video-ad SDK (mobi.oneway.sdk.OnewaySdkError).
package mobi.oneway.sdk;

public enum OnewaySdkError {
    SHOW_ERROR
}
