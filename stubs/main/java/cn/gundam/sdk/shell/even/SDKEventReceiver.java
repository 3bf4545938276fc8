// Stand-in for the channel SDK, not served.
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
