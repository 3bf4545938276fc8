/*
 * Keeps the SDK's process-wide state and talks to the server at Constant's URLs. The single
 * instance holds the Context from init, the username from the last accepted login and the last pay
 * order answer. Login and order requests both build a form from CPParams and post it through
 * OkHttp. Answer then turns the JSON reply into a LoginResult or PayOrder, so callbacks run on the
 * main looper. init must come before any request or getGameParams, because both use the stored
 * Context.
 */
package com.sp.sdk.core;

import android.content.Context;
import android.provider.Settings;

import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.GameParams;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.logic.Constant;

import org.json.JSONException;
import org.json.JSONObject;

public class MasterAPI {
    private static final MasterAPI sInstance = new MasterAPI();

    private Context mContext;
    private String mUsername;
    private PayOrder mPayOrder;

    public static MasterAPI getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mContext = context;
    }

    public void verificationLogin(CPParams cpParams, final LoginCallback callback) {
        post(Constant.LOGIN_URL, params(cpParams), new Answer() {
            @Override
            void onAnswer(boolean ok, String msg, JSONObject jsonObject, String res) {
                LoginResult loginResult = new LoginResult();
                loginResult.setStatus(ok ? 1 : 404);
                loginResult.setMsg(msg);
                loginResult.setResultStr(res);
                if (ok) {
                    // The username is stored only from an accepted answer, so a failed login keeps
                    // the previous one; optString gives "" when the key is absent.
                    mUsername = jsonObject.optString("username");
                }
                callback.onResult(loginResult);
            }
        });
    }

    public void reqPayOrder(String cpOrderId, String productName, String productDesc, String totalFee, CPParams cpParams, final PayCallback callback) {
        OkHttpParams params = params(cpParams);
        // These four puts come after the CP fields, so they replace any CP entry with the same
        // key, and LinkedHashMap keeps that key in its first position.
        params.put("cpOrderId", cpOrderId);
        params.put("productName", productName);
        params.put("productDesc", productDesc);
        params.put("totalFee", totalFee);
        post(Constant.PAY_ORDER_URL, params, new Answer() {
            @Override
            void onAnswer(boolean ok, String msg, JSONObject jsonObject, String res) {
                // A fresh PayOrder replaces the stored one on every answer, failed ones included,
                // so getPayOrder reflects whichever request finished last.
                mPayOrder = new PayOrder();
                mPayOrder.setStatus(ok ? 7 : 404);
                mPayOrder.setMsg(msg);
                mPayOrder.setOrderid(jsonObject.optString("orderid"));
                mPayOrder.setResult(res);
                callback.onResult(mPayOrder);
            }
        });
    }

    public PayOrder getPayOrder() {
        return mPayOrder;
    }

    public String getUsername() {
        return mUsername;
    }

    public GameParams getGameParams() {
        return new GameParams(MainSDK.getGameConfig().getProperty("referer"), MainSDK.getGameConfig().getProperty("game_id"),
                Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    private OkHttpParams params(CPParams cpParams) {
        OkHttpParams params = new OkHttpParams();
        // channel is put first, so a CP entry literally named channel overrides cpName.
        params.put("channel", cpParams.getCpName());
        params.putAll(cpParams);
        return params;
    }

    private void post(String url, OkHttpParams params, OKHttpCallback callback) {
        OkHttp.getInstance(mContext).post(url, params, false, callback);
    }

    // The server answers {"state":1, ...} when it accepts, else {"state":0,"msg":...}.
    private abstract static class Answer implements OKHttpCallback {
        /**
         * ok is true only when state is exactly 1; optInt gives 0 for a missing or non-numeric
         * state, so such replies count as refused. Example: {"state":1,"username":"u"} gives ok
         * true and msg "".
         */
        abstract void onAnswer(boolean ok, String msg, JSONObject jsonObject, String res);

        @Override
        public void onSuccess(String res, Object action) {
            try {
                JSONObject jsonObject = new JSONObject(res);
                onAnswer(jsonObject.optInt("state") == 1, jsonObject.optString("msg"), jsonObject, res);
            } catch (JSONException e) {
                onFailure(e);
            }
        }

        @Override
        public void onFailure(Exception e) {
            // Failures pass an empty JSONObject, so the optString calls in the answers still work
            // and yield "", and res is null; onSuccess routes unparseable bodies here too.
            onAnswer(false, e.getMessage(), new JSONObject(), null);
        }
    }
}
