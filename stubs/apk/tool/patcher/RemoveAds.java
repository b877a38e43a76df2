/*
 * Stand-in for the ad patcher hook that the ads helpers call after building a request. It does
 * nothing: there is no ad service here to switch off.
 */
package apk.tool.patcher;

public final class RemoveAds {

    private RemoveAds() {
    }

    public static void Zero() {
    }
}
