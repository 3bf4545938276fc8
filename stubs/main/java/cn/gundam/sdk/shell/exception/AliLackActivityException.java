// Stand-in for the channel SDK, not served.
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
}
