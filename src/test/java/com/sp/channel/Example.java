/*
 * Drives one whole session of the channel plug-in against the local test server. It starts the
 * server, makes a Robolectric Activity with a known device id and gives MasterAPI its Context. It
 * then runs init, role data, certification, login, a payment, an ad-purchase broadcast, a second
 * payment and logout. Every result goes through say, and since most arrive later on the main
 * looper, each step waits until answers reaches the count that step should bring.
 */
package com.sp.channel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import cn.uc.gamesdk.UCGameSdk;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.entity.ConfigParams;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.logic.Constant;
import com.sp.server.SPServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The host's part: the game builds its Activity, hands it to MasterAPI, creates the plug-in and calls its methods.
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Answers in arrival order; its size is the progress counter that waitFor checks.
     */
    private final List<String> answers = new ArrayList<>();

    // The game's main loop, until done.
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds, about five seconds of sleep; on timeout it returns without failing,
        // so a later step just sees fewer answers.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // idle runs the tasks queued on the main looper, where OkHttp and the channel SDK
            // deliver results; the sleep gives OkHttp's threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    // What the SP SDK's game-facing side broadcasts after a purchase.
    static void adPurchase(Activity activity, String orderId) throws Exception {
        // ad_params carries a JSON string with the order id and an amount of "6".
        activity.sendBroadcast(new Intent(Constant.AD_ACTION).putExtra("ad_type", "ad_purchase")
                .putExtra("ad_params", new JSONObject().put("order_id", orderId).put("amount", "6").toString()));
    }

    private void say(String answer) {
        System.out.println(answer);
        answers.add(answer);
    }

    @Test
    public void run() throws Exception {
        SPServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // MasterAPI.getGameParams reads this as device_imei.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4"); // the device's id
        MasterAPI.getInstance().init(activity);
        SPChannelAPI api = new SPChannelAPI();
        api.setLogoutListener(() -> say("logout"));
        api.onCreate(activity, null, new ConfigParams(), (code, msg) -> say("init: " + code + " " + msg));
        waitFor(() -> answers.size() == 1);
        api.setGameData(new GameData("1001", "hero", "12", "1765000000", "7", "server 7"));
        // Role data is read back right after setGameData with no wait, so the submission is
        // synchronous; certification likewise makes the third answer.
        say("role data the channel received: " + UCGameSdk.defaultSdk().getRoleData());
        api.getCertificationInfo((code, age, msg) -> say("certification: " + code + " " + age + " " + msg));

        api.login(loginResult -> say("login: " + loginResult.getStatus() + " " + loginResult.getResultStr()));
        // Login brings the fourth answer.
        waitFor(() -> answers.size() == 4);
        PayCallback payCallback = payOrder -> say("pay: " + payOrder.getStatus() + " " + payOrder.getMsg() + " " + payOrder.getResult());
        api.pay("cp-1", "60 gems", "a bag of gems", "6", payCallback);
        // A payment gives two answers: the accepted order, then the channel's unpaid reply.
        waitFor(() -> answers.size() == 6);
        // The order id is the one MasterAPI kept from the last order answer.
        adPurchase(activity, MasterAPI.getInstance().getPayOrder().getOrderid());
        waitFor(() -> !SPServer.PAYMSGS.isEmpty());
        say("ad purchase report the server received: " + SPServer.PAYMSGS);
        api.pay("cp-2", "300 gems", "a chest of gems", "30", payCallback);
        // The second payment adds two more answers after the report line, making nine.
        waitFor(() -> answers.size() == 9);

        api.logout();
        waitFor(() -> answers.size() == 10);
    }
}
