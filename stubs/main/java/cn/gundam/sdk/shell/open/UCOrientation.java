// Stand-in for the channel SDK, not served.
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    LANDSCAPE
}
