/*
 * Endpoints built once, when the class loads, from the sp_server config entry, so later config
 * changes don't reach them; AD_ACTION is the ad broadcast's action.
 */
package com.sp.sdk.logic;

import com.sp.sdk.core.MainSDK;

public class Constant {
    private static final String SERVER = MainSDK.getGameConfig().getProperty("sp_server");
    public static final String LOGIN_URL = SERVER + "/login";
    public static final String PAY_ORDER_URL = SERVER + "/order";
    public static final String WEBSOCKET_PAYMSG_URL = SERVER + "/paymsg";
    public static final String AD_ACTION = "com.sp.sdk.action.AD";
}
