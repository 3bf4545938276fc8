// Stand-in for the channel's sign-in and billing SDK (not served): it answers receivers' @Subscribe methods on the main
// looper. Billing answers unpaid unless a test's own call to setPaid says otherwise.
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class UCGameSdk {
    private static UCGameSdk sDefault;

    private final Set<SDKEventReceiver> mReceivers = new LinkedHashSet<>();
    private boolean mInit;
    private boolean mLogin;
    private boolean mPaid;
    private SDKParams mRoleData;

    public static synchronized UCGameSdk defaultSdk() {
        if (sDefault == null) {
            sDefault = new UCGameSdk();
        }
        return sDefault;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        mReceivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        mReceivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        ParamInfo gameParams = (ParamInfo) params.get("gameParams");
        mInit = gameParams != null && gameParams.getGameId() > 0;
        post(mInit ? 1 : 2, "gameId must be above 0");
    }

    public void login(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        mLogin = true;
        post(4, UUID.randomUUID().toString());
    }

    public void logout(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        post(mLogin ? 13 : 14);
        mLogin = false;
    }

    public void pay(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        require(params, "callbackInfo", "amount", "cpOrderId", "accountId", "signType", "sign");
        OrderInfo orderInfo = new OrderInfo((String) params.get("cpOrderId"), (String) params.get("amount"), 0, "stand-in");
        post(7, orderInfo);
        post(8, mPaid ? orderInfo : null);
    }

    public void submitRoleData(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        require(params, "roleId", "roleName", "roleLevel", "roleCTime", "zoneId", "zoneName");
        mRoleData = params;
    }

    public void exit(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        post(15);
    }

    public SDKParams getRoleData() {
        return mRoleData;
    }

    public void setPaid(boolean paid) {
        mPaid = paid;
    }

    public void post(final int event, final Object... args) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (SDKEventReceiver receiver : new ArrayList<>(mReceivers)) {
                for (Method method : receiver.getClass().getDeclaredMethods()) {
                    Subscribe subscribe = method.getAnnotation(Subscribe.class);
                    if (subscribe != null && subscribe.event() == event) {
                        method.setAccessible(true);
                        try {
                            method.invoke(receiver, Arrays.copyOf(args, method.getParameterCount()));
                        } catch (ReflectiveOperationException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        });
    }

    private void check(Activity activity) throws AliNotInitException, AliLackActivityException {
        if (!mInit) {
            throw new AliNotInitException();
        }
        if (activity == null) {
            throw new AliLackActivityException();
        }
    }

    private static void require(SDKParams params, String... keys) {
        for (String key : keys) {
            Object value = params.get(key);
            if (value == null || "".equals(value)) {
                throw new IllegalArgumentException(key + " missing");
            }
        }
    }
}
