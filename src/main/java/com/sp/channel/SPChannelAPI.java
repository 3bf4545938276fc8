/*
 * Connects the game's core SDK interface to UCGameSdk. onCreate registers an event receiver and
 * starts SDK initialization; login, pay, logout and exit only start SDK operations, and their
 * outcomes arrive later through the receiver's subscribed methods. Those methods forward each
 * outcome to the callback stored by the earlier call. A successful login is verified through
 * MasterAPI, and the accountId it returns, together with the gameId read from the game config, is
 * reused by pay, so pay relies on a prior verified login. Lifecycle hooks keep mGameActivity
 * current for later SDK calls, and a nested broadcast receiver uploads purchase data while
 * suppressing repeats of one order within 30 seconds.
 */
package com.sp.channel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.ConfigParams;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.master.IChannelAPI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SPChannelAPI implements IChannelAPI {
    /**
     * Replaced by every lifecycle hook, so SDK calls made later always use the most recently
     * reported activity rather than the one given to onCreate.
     */
    private Activity mGameActivity;

    private ConfigParams mConfigParams;
    private GameData mGameData;
    /**
     * These callbacks are stored by onCreate, login, setLogoutListener and pay, then invoked
     * asynchronously from the SDK event handlers, so each handler reports to whichever caller
     * registered last.
     */
    private InitCallback mChInitCallback;
    private LoginCallback mChLoginCallback;
    private LogoutCallback mChLogoutCallback;
    private PayCallback mChPayCallback;

    private String gameId;
    /**
     * Filled only from the login verification response and sent with every pay request; it stays
     * null until a login has been verified.
     */
    private String accountId;
    /**
     * Holds the amount parsed from the last order response; if parsing fails, the previous order's
     * value is sent instead.
     */
    private String money;

    private UCGameSdk ucGameSdk;
    private SDKEventReceiver sdkEventReceiver;

    /**
     * Set when onCreate detects a brought-to-front relaunch; the lifecycle hooks then return early
     * until onDestroy clears it.
     */
    private boolean mRepeatCreate;
    /**
     * Becomes true only inside the event-1 handler, so a second onCreate before init finishes
     * still builds a new receiver.
     */
    private boolean isChannelInit = false;

    /**
     * Maps an order id to the time in milliseconds of its last upload, used by the broadcast
     * receiver to throttle repeat reports.
     */
    private Map<String, Long> mOrderCache = new HashMap<>();

    @Override
    public void onCreate(final Activity gameActivity, Bundle savedInstanceState, ConfigParams configParams, InitCallback initCallback) {
        mGameActivity = gameActivity;
        mConfigParams = configParams;
        mChInitCallback = initCallback;

        // On a later onCreate after init succeeded, no new receiver is built and success is
        // reported at once, but the existing receiver is registered again and initSdk still runs.
        if (!isChannelInit) {
            ucGameSdk = UCGameSdk.defaultSdk();
            sdkEventReceiver = new SDKEventReceiver() {
                @Subscribe(event = 1)
                private void onInitSucc() {
                    // Setting this flag is what makes later onCreate calls take the short path
                    // that reports success directly.
                    isChannelInit = true;
                    mChInitCallback.onResult(1, "初始化成功");
                }

                @Subscribe(event = 2)
                private void onInitFailed(String msg) {
                    mChInitCallback.onResult(404, "初始化失败");
                }

                @Subscribe(event = 4)
                private void onLoginSucc(String sid) {
                    // The sid from the SDK is not trusted as a login on its own; it is sent with
                    // the gameId to MasterAPI for verification, and only that verified result
                    // reaches the game.
                    CPParams cpParams = new CPParams((String) MainSDK.getGameConfig().get("CP_NAME"));
                    cpParams.put("sid", sid);
                    cpParams.put("gameId", gameId);
                    MasterAPI.getInstance().verificationLogin(cpParams, new LoginCallback() {
                        @Override
                        public void onResult(LoginResult loginResult) {
                            try {
                                JSONObject jsonObject = new JSONObject(loginResult.getResultStr());
                                // The accountId is kept for pay; a response that is not valid JSON
                                // turns the result into a 404 failure carrying the parser's
                                // message.
                                accountId = jsonObject.optString("accountId");
                            } catch (Exception e) {
                                e.printStackTrace();
                                loginResult.setStatus(404);
                                loginResult.setMsg(e.getMessage());
                            }
                            // The null check covers a login event that arrives before login() has
                            // stored a callback.
                            if (mChLoginCallback != null) {
                                mChLoginCallback.onResult(loginResult);
                            }
                        }
                    });
                }

                @Subscribe(event = 5)
                private void onLoginFailed(String msg) {
                    if (mChLoginCallback != null) {
                        LoginResult loginResult = new LoginResult();
                        loginResult.setMsg(msg);
                        loginResult.setStatus(404);
                        mChLoginCallback.onResult(loginResult);
                    }
                }

                @Subscribe(event = 14)
                private void onLogoutFailed() {
                    //注销失败

                }

                @Subscribe(event = 13)
                private void onLogoutSucc() {
                    //注销成功
                    if (mChLogoutCallback != null) {
                        mChLogoutCallback.onResult();
                    }
                }

                // This handler only logs the order details; it never calls the pay callback, so
                // success here is not reported to the game.
                @Subscribe(event = 7)
                private void onCreateOrderSucc(OrderInfo orderInfo) {
                    if (orderInfo != null) {
                        Log.i("",
                                String.format("此处为订单生成回调，客户端无支付成功回调，订单是否成功以服务端回调为准: callback orderInfo = %s",
                                        new StringBuilder()
                                                .append(String.format("'orderId':'%s'", orderInfo.getOrderId()))
                                                .append(String.format("'orderAmount':'%s'", orderInfo.getOrderAmount()))
                                                .append(String.format("'payWay':'%s'", orderInfo.getPayWay()))
                                                .append(String.format("'payWayName':'%s'", orderInfo.getPayWayName())))
                        );
                    }

                }

                @Subscribe(event = 8)
                private void onPayUserExit(OrderInfo orderInfo) {
                    // The order object comes from MasterAPI, not from the SDK event, and is marked
                    // 404 either way; a non-null orderInfo only changes the message and adds a log
                    // line.
                    PayOrder order = MasterAPI.getInstance().getPayOrder();
                    if (orderInfo != null) {

                        StringBuilder orderBuilder = new StringBuilder()
                                .append(String.format("'orderId':'%s'", orderInfo.getOrderId()))
                                .append(String.format("'orderAmount':'%s'", orderInfo.getOrderAmount()))
                                .append(String.format("'payWay':'%s'", orderInfo.getPayWay()))
                                .append(String.format("'payWayName':'%s'", orderInfo.getPayWayName()));

                        if (mChPayCallback != null) {
                            order.setStatus(404);
                            order.setMsg("支付界面关闭");
                            mChPayCallback.onResult(order);
                        }
                        Log.i("", String.format("支付界面关闭: callback orderInfo = %s", orderBuilder.toString()));
                    } else {
                        if (mChPayCallback != null) {
                            order.setStatus(404);
                            order.setMsg("支付失败");
                            mChPayCallback.onResult(order);
                        }
                    }
                }

                @Subscribe(event = 15)
                private void onExitSucc() {
                    // Finishing the activity and then ending the process means no later lifecycle
                    // hook can be relied on after the exit is confirmed.
                    mGameActivity.finish();
                    System.exit(0);
                }

                @Subscribe(event = 16)
                private void onExitCanceled() {
                    // 不处理退出
                }


            };
        } else {
            initCallback.onResult(1, "初始化成功");
        }

        // Registration happens on every onCreate, including the short path, so the receiver is
        // attached again each time the activity is created.
        ucGameSdk.registerSDKEventReceiver(sdkEventReceiver);
        mGameActivity.registerReceiver(new TencentADReceiver(), new IntentFilter(Constant.AD_ACTION));

        Intent intent = mGameActivity.getIntent();
        if (TextUtils.isEmpty(intent.getDataString())) {
            intent.getStringExtra("data");
        }

        // The config value must be a decimal integer string, because Integer.parseInt below throws
        // NumberFormatException for null or for anything else, ending onCreate before initSdk is
        // called.
        gameId = (String) MainSDK.getGameConfig().get("appid");

        ParamInfo gameParamInfo = new ParamInfo();
        gameParamInfo.setGameId(Integer.parseInt(gameId));
        gameParamInfo.setOrientation(UCOrientation.LANDSCAPE); // 横竖屏方向设置接口 UCOrientation.LANDSCAPE：横屏；UCOrientation.PORTRAIT：竖屏
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", gameParamInfo);

        try {
            ucGameSdk.initSdk(mGameActivity, sdkParams);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }

        // This check runs after initSdk has already been called; a relaunched instance is marked
        // as repeated and finished, which makes the lifecycle hooks skip their work.
        if ((mGameActivity.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            Log.i("", "onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
            mRepeatCreate = true;
            mGameActivity.finish();
            return;
        }
    }

    @Override
    public void login(LoginCallback loginCallback) {
        // Storing the callback first lets the event-4 and event-5 handlers report the asynchronous
        // result to it.
        mChLoginCallback = loginCallback;
        try {
            ParamInfo ucParams = new ParamInfo();
            ucParams.setOrientation(UCOrientation.LANDSCAPE); // 横竖屏方向设置接口 UCOrientation.LANDSCAPE：横屏；UCOrientation.PORTRAIT：竖屏
            SDKParams sdkParams = new SDKParams();

            sdkParams.put("gameParams", ucParams);

            UCGameSdk.defaultSdk().login(mGameActivity, sdkParams);
        } catch (AliNotInitException e1) {
            // Synchronous failures are reported immediately with status 404, the failure status
            // used throughout; they never reach the event handlers.
            LoginResult loginResult = new LoginResult();
            loginResult.setStatus(404);
            loginResult.setMsg("未初始化或正在初始化时异常");
            loginCallback.onResult(loginResult);
        } catch (AliLackActivityException e1) {
            LoginResult loginResult = new LoginResult();
            loginResult.setStatus(404);
            loginResult.setMsg("Activity为空");
            loginCallback.onResult(loginResult);
        }
    }

    @Override
    public void logout() {
        try {
            // A successful logout is reported through the event-13 handler; if the call throws
            // either SDK exception, the logout callback is invoked directly as though logout had
            // completed.
            UCGameSdk.defaultSdk().logout(mGameActivity, null);
        } catch (AliNotInitException e) {
            if (mChLogoutCallback != null) {
                mChLogoutCallback.onResult();
            }
        } catch (AliLackActivityException e) {
            if (mChLogoutCallback != null) {
                mChLogoutCallback.onResult();
            }
        }
    }

    @Override
    public void pay(String cpOrderId, String productName, String productDesc, String totalFee, final PayCallback callBack) {
        mChPayCallback = callBack;
        final CPParams cpParams = new CPParams((String) MainSDK.getGameConfig().get("CP_NAME"));
        // The same millisecond timestamp goes into the server order request and into the SDK pay
        // parameters, so both carry a matching callbackInfo.
        final String currTime = String.valueOf(System.currentTimeMillis());
        cpParams.put("callbackInfo", currTime);
        cpParams.put("notifyUrl", "");
        cpParams.put("accountId", accountId);
        cpParams.put("gameId", gameId);
        // The order is first created on the server through MasterAPI; only a response with status
        // 7 continues to the SDK payment, and any other status is passed straight to the caller.
        MasterAPI.getInstance().reqPayOrder(cpOrderId, productName, productDesc, totalFee, cpParams, new PayCallback() {
            @Override
            public void onResult(PayOrder payOrder) {
                // For example, a response whose result is {"amount":"6.00","sign":"..."} sends
                // amount 6.00 and that sign to the SDK, with the server's order id used as
                // cpOrderId.
                if (payOrder.getStatus() == 7) {
                    try {
                        JSONObject jsonObject = new JSONObject(payOrder.getResult());
                        money = jsonObject.optString("amount");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SDKParams sdkParams = new SDKParams();
                    sdkParams.put("callbackInfo", currTime);
                    sdkParams.put("notifyUrl", "");
                    sdkParams.put("amount", money);
                    sdkParams.put("cpOrderId", payOrder.getOrderid());
                    sdkParams.put("accountId", accountId);
                    sdkParams.put("signType", "MD5");
                    String sign = "";
                    try {
                        sign = new JSONObject(payOrder.getResult()).optString("sign");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A missing or unparsable sign marks the order as failed, but the SDK pay
                        // call below still runs with an empty sign.
                        payOrder.setStatus(404);
                        payOrder.setMsg(e.getMessage());
                    }
                    sdkParams.put("sign", sign);
                    Log.e("SPSDK", "SDK PP:  " + sdkParams.toString());
                    try {
                        // The callback below fires as soon as this call returns, so status 7 tells
                        // the caller that the payment screen was launched, not that payment
                        // succeeded.
                        UCGameSdk.defaultSdk().pay(mGameActivity, sdkParams);
                    } catch (IllegalArgumentException e) {
                        // SDK exceptions are turned into 404 results for the same callback instead
                        // of being thrown to the caller.
                        payOrder.setStatus(404);
                        payOrder.setMsg("传入参数错误");
                    } catch (AliNotInitException e) {
                        payOrder.setStatus(404);
                        payOrder.setMsg("未初始化或正在初始化时异常");
                    } catch (AliLackActivityException e) {
                        payOrder.setStatus(404);
                        payOrder.setMsg("Activity为空");
                    }
                    if (callBack != null) {
                        callBack.onResult(payOrder);
                    }
                } else if (callBack != null) {
                    callBack.onResult(payOrder);
                }

            }
        });
    }

    @Override
    public void setGameData(GameData gameData) {
        mGameData = gameData;
        SDKParams sdkParams = new SDKParams();
        // Role fields are forwarded unchanged, and any exception from the SDK is ignored, so a bad
        // field fails silently.
        sdkParams.put("roleId", mGameData.getRoleId());        // 角色Id
        sdkParams.put("roleName", mGameData.getRoleName());    // 角色名称
        sdkParams.put("roleLevel", mGameData.getLevel());  // 角色等级
        sdkParams.put("roleCTime", mGameData.getRoleCTime());  // 创建角色时间
        sdkParams.put("zoneId", mGameData.getServerid());            // 游戏区服ID
        sdkParams.put("zoneName", mGameData.getServerName());    // 游戏区服名称
        try {
            UCGameSdk.defaultSdk().submitRoleData(mGameActivity, sdkParams);
        } catch (IllegalArgumentException e) {
        } catch (AliNotInitException e) {
        } catch (AliLackActivityException e) {
        }
    }

    @Override
    public void setLogoutListener(LogoutCallback logoutCallback) {
        mChLogoutCallback = logoutCallback;
    }

    @Override
    public void getCertificationInfo(CertificationInfoCallback callback) {
        if (callback != null) {
            // Constant values are reported without querying the SDK or any server.
            callback.onResult(11, 18, "已成年");
        }
    }

    @Override
    public void exit(ExitListener listener) {
        try {
            // The outcome arrives through the event-15 handler, which finishes the activity and
            // ends the process, or the event-16 handler, which does nothing.
            UCGameSdk.defaultSdk().exit(mGameActivity, null);
        } catch (AliNotInitException e) {
        } catch (AliLackActivityException e) {
        }
    }


    /**
     * Every lifecycle hook below refreshes mGameActivity first; the early returns for a repeated
     * instance currently guard no further work.
     */
    @Override
    public void onActivityResult(Activity gameActivity, int requestCode, int resultCode, Intent data) {
        mGameActivity = gameActivity;
        if (mRepeatCreate) {
            return;
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity gameActivity, int requestCode, String[] permissions, int[] grantResults) {
        mGameActivity = gameActivity;
    }

    @Override
    public void onStart(Activity gameActivity) {
        mGameActivity = gameActivity;
        if (mRepeatCreate) {
            return;
        }
    }

    @Override
    public void onResume(Activity gameActivity) {
        mGameActivity = gameActivity;
        if (mRepeatCreate) {
            Log.i("onResume", "is repeat activity!");
            return;
        }

    }

    @Override
    public void onPause(Activity gameActivity) {
        mGameActivity = gameActivity;
        if (mRepeatCreate) {
            return;
        }
    }

    @Override
    public void onStop(Activity gameActivity) {
        mGameActivity = gameActivity;
        if (mRepeatCreate) {
            return;
        }

    }

    @Override
    public void onRestart(Activity gameActivity) {
        mGameActivity = gameActivity;
    }

    @Override
    public void onNewIntent(Activity gameActivity, Intent intent) {
        mGameActivity = gameActivity;
        if (mRepeatCreate) {
            return;
        }
    }

    @Override
    public void onBackPressed(Activity gameActivity) {
        mGameActivity = gameActivity;
    }

    @Override
    public void onDestroy(Activity gameActivity) {
        mGameActivity = gameActivity;
        // A repeated instance only clears the flag here, so the receiver stays registered for the
        // instance that remains.
        if (mRepeatCreate) {
            mRepeatCreate = false;
            return;
        }

        // Unregistering stops the subscribed handlers from firing after the activity is gone.
        ucGameSdk.unregisterSDKEventReceiver(sdkEventReceiver);

    }

    /**
     * Receives broadcasts for Constant.AD_ACTION, registered in onCreate, and handles only
     * purchase events whose ad_params field holds a JSON object with order_id and amount.
     */
    public class TencentADReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String ad_type = intent.getStringExtra("ad_type");
                String ad_params = intent.getStringExtra("ad_params");
                try {
                    // A missing or malformed ad_params fails here and is caught by the outer
                    // catch, so no report is made.
                    JSONObject jsonObject = new JSONObject(ad_params);
                    // Registration events are parsed but take no action.
                    if ("ad_register".equals(ad_type)) {

                    } else if ("ad_purchase".equals(ad_type)) {
                        //付费事件数据处理
                        if (MainSDK.getGdtType() == 1) {
                            // Purchase reports are sent only when MainSDK reports type 1.
                            Log.i("SPSDK", "开始联盟上报");
                            String order_id = jsonObject.optString("order_id");
                            if (mOrderCache == null) {
                                mOrderCache = new HashMap<>();
                            }
                            // For example, order A first seen at 0 s is uploaded; another
                            // broadcast for it at 10 s is skipped; one at 40 s uploads again
                            // because 40000 - 0 exceeds 30000, and 40 s becomes the new timestamp.
                            long now = System.currentTimeMillis();
                            Long lastTime = mOrderCache.get(order_id);
                            if (lastTime == null) {
                                // The timestamp is stored before uploading, so a failed upload
                                // still blocks a retry for the same order for 30 seconds.
                                mOrderCache.put(order_id, now);
                                uploadPayInfo(jsonObject);
                                Log.i("SPSDK", "初次上报成功");
                            } else if ((now - lastTime) > 30 * 1000) {
                                mOrderCache.put(order_id, now);
                                uploadPayInfo(jsonObject);
                                Log.i("SPSDK", "30秒后重新上报成功");
                            }
                            // Once a 31st order id is added, the whole cache is emptied, so a
                            // repeat broadcast for any earlier order is then treated as a first
                            // report.
                            if (mOrderCache.size() > 30) {
                                mOrderCache.clear();
                                Log.i("SPSDK", "上报订单号缓存到达上限,将清空订单缓存");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void uploadPayInfo(JSONObject jsonObject) throws JSONException {
            // If amount is missing, optString returns an empty string and parseDouble throws
            // NumberFormatException, which the outer catch in onReceive handles after the
            // timestamp is already cached.
            double amount = Double.parseDouble(jsonObject.optString("amount"));
            String order_id = jsonObject.optString("order_id");

            // 上报付费数据
            OkHttpParams params = new OkHttpParams();
            params.put("username", MasterAPI.getInstance().getUsername());
            params.put("channel", MasterAPI.getInstance().getGameParams().getReferer());
            params.put("game_id", MasterAPI.getInstance().getGameParams().getGameId());
            params.put("order_id", order_id);
            params.put("amount", amount);
            params.put("device_imei", MasterAPI.getInstance().getGameParams().getDevice_imei());
            // The post is asynchronous; its callbacks only log, so a failed upload is never
            // retried here.
            OkHttp.getInstance(mGameActivity)
                    .post(Constant.WEBSOCKET_PAYMSG_URL, params, false, new OKHttpCallback() {
                        @Override
                        public void onSuccess(String res, Object action) {
                            Log.i("SPSDK", "回传成功");
                        }

                        @Override
                        public void onFailure(Exception e) {
                            e.printStackTrace();
                        }
                    });
            // These fields are written after the request has been sent, so they are not part of
            // the uploaded parameters.
            jsonObject.put("status", 1);
            jsonObject.put("msg", "支付成功");
        }
    }
}
