/*
 * Unit tests for the channel plug-in, each exercising one call path with Robolectric, the channel
 * SDK class and the local test server. JUnit builds a new instance per test, so api and answers
 * start fresh. Static state carries over: the server, MasterAPI's username and order, and the
 * shared config. setUp resets only the SDK singleton and the ad reports. Callbacks append to
 * answers, and each expected list fixes both values and order.
 */
package com.sp.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import cn.uc.gamesdk.UCGameSdk;

import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.ConfigParams;
import com.sp.sdk.entity.GameData;
import com.sp.server.SPServer;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SPChannelAPITest {
    private final List<String> answers = new ArrayList<>();
    private Activity activity;
    private SPChannelAPI api = new SPChannelAPI();

    @Before
    public void setUp() throws Exception {
        // Clearing the private static sDefault makes the next defaultSdk() build a new SDK,
        // dropping earlier tests' init, login, receivers and role data.
        Field sdk = UCGameSdk.class.getDeclaredField("sDefault");
        sdk.setAccessible(true);
        sdk.set(null, null); // a new process
        // start returns at once after its first call, so one server serves the whole run.
        SPServer.start();
        SPServer.PAYMSGS.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MasterAPI.getInstance().init(activity);
        api.setLogoutListener(() -> answers.add("logout"));
    }

    private void init() throws InterruptedException {
        api.onCreate(activity, null, new ConfigParams(), (code, msg) -> answers.add(code + " " + msg));
        await(answers.size() + 1);
    }

    private void login() throws InterruptedException {
        api.login(loginResult -> answers.add(loginResult.getStatus() + " " + loginResult.getMsg()));
        await(answers.size() + 1);
    }

    /**
     * pay doesn't wait because one request can give one or two answers; callers await the total
     * they expect.
     */
    private void pay() {
        api.pay("cp-1", "gems", "60 gems", "6", payOrder -> answers.add(payOrder.getStatus() + " " + payOrder.getMsg()));
    }

    /**
     * At least count, so an extra late answer can't stall the wait.
     */
    private void await(int count) throws InterruptedException {
        Example.waitFor(() -> answers.size() >= count);
    }

    /**
     * One drain of queued main-looper tasks without sleeping; enough only when no network reply is
     * pending.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initAnswersOnceAndAtOnceWhenRepeated() throws Exception {
        init();
        // A second onCreate answers at once with code 1, since the list is checked without
        // waiting.
        api.onCreate(activity, null, new ConfigParams(), (code, msg) -> answers.add("again " + code));
        assertEquals(List.of("1 初始化成功", "again 1"), answers);

        // A fresh plug-in given an Activity launched with FLAG_ACTIVITY_BROUGHT_TO_FRONT is
        // expected to finish it.
        Activity front = Robolectric.buildActivity(Activity.class, new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)).setup().get();
        new SPChannelAPI().onCreate(front, null, new ConfigParams(), (code, msg) -> { });
        assertTrue(front.isFinishing());
    }

    @Test
    public void initFailsWithoutGameId() throws Exception {
        // appid 0 makes initialisation answer 404; 1001 is put back afterwards because the config
        // object is shared.
        MainSDK.getGameConfig().setProperty("appid", "0");
        init();
        MainSDK.getGameConfig().setProperty("appid", "1001");
        assertEquals(List.of("404 初始化失败"), answers);
    }

    @Test
    public void loginGivesServerAccountOrAnswers404() throws Exception {
        login();
        init();
        login();
        // Events posted straight to the receiver reuse the last login callback. Event 4 with an
        // empty sid still needs a server round trip that ends in "sid missing". That is why event
        // 5's message is expected first.
        UCGameSdk.defaultSdk().post(4, "");
        UCGameSdk.defaultSdk().post(5, "用户取消登录");
        await(5);
        assertEquals(List.of("404 未初始化或正在初始化时异常", "1 初始化成功", "1 ", "404 用户取消登录", "404 sid missing"), answers);
    }

    @Test
    public void payAnswers7ThenUnpaidOrClosedAnd404WhenRefused() throws Exception {
        init();
        // Paying before login reaches the server with no accountId, giving 404 and "not logged
        // in".
        pay();
        await(2);
        login();
        pay();
        await(5);
        // Each paid request first gives 7 with an empty message, then a 404 whose message depends
        // on setPaid.
        UCGameSdk.defaultSdk().setPaid(true);
        pay();
        await(7);
        assertEquals(List.of("1 初始化成功", "404 not logged in", "1 ", "7 ", "404 支付失败", "7 ", "404 支付界面关闭"), answers);
    }

    @Test
    public void logoutAnswersBeforeInitAndAfterLogin() throws Exception {
        // Before init, logout is expected to call the listener at once, with no looper turn.
        api.logout();
        assertEquals(List.of("logout"), answers);
        init();
        api.logout();
        // After init but before login, a looper turn brings no logout answer.
        idle();
        assertEquals(2, answers.size());
        login();
        // After login, the logout answer comes asynchronously as the fourth entry.
        api.logout();
        await(4);
        assertEquals("logout", answers.get(3));
    }

    @Test
    public void roleDataAndCertificationReachTheirCallers() throws Exception {
        init();
        api.setGameData(new GameData("r1", "hero", "12", "1765000000", "7", "server 7"));
        // The expected string follows HashMap iteration order and shows level, serverid and
        // serverName renamed to roleLevel, zoneId and zoneName.
        assertEquals("{roleCTime=1765000000, roleId=r1, roleName=hero, zoneId=7, roleLevel=12, zoneName=server 7}", UCGameSdk.defaultSdk().getRoleData().toString());
        api.getCertificationInfo((code, age, msg) -> answers.add(code + " " + age + " " + msg));
        // The certification reply is synchronous too: code 11, age 18.
        assertEquals("11 18 已成年", answers.get(1));
    }

    @Test
    public void exitFinishesAndEndsTheProcess() throws Exception {
        init();
        int[] status = {-1};
        // Turns System.exit into a SecurityException that records the status. The empty
        // checkPermission lets every other check pass, and finally removes the manager again.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException();
            }
        });
        try {
            // The exit may happen inside idle, so both calls sit in the try that swallows the
            // trapped exception.
            api.exit(null);
            idle();
        } catch (RuntimeException trapped) {
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing());
        assertEquals(0, status[0]);
    }

    @Test
    public void onDestroyUnregistersTheEventReceiver() throws Exception {
        init();
        api.login(loginResult -> answers.add("login"));
        // onDestroy runs before the looper is idled, so the queued login event and the later event
        // 5 both find no receiver. Only the init reply remains.
        api.onDestroy(activity);
        UCGameSdk.defaultSdk().post(5, "late");
        idle();
        assertEquals(1, answers.size());
    }

    @Test
    public void adPurchaseIsReportedOnceAndOnlyWithGdtType1() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        init();
        login();
        // The setting is read when each broadcast arrives, not at init, so o-1 is dropped;
        // gdt_type stays 1 for later tests.
        MainSDK.getGameConfig().setProperty("gdt_type", "0");
        Example.adPurchase(activity, "o-1");
        idle();
        MainSDK.getGameConfig().setProperty("gdt_type", "1");
        Example.adPurchase(activity, "o-2");
        Example.waitFor(() -> SPServer.PAYMSGS.size() == 1);
        // amount comes back as 6.0 from the broadcast's "6", and username, device id and game id
        // come from MasterAPI and the config.
        assertEquals("{amount=6.0, device_imei=device-1, channel=uc, order_id=o-2, username=" + MasterAPI.getInstance().getUsername() + ", game_id=2001}",
                SPServer.PAYMSGS.get(0).toString());
        // Repeating o-2 adds no report, so an order id already reported is skipped; o-3 becomes
        // the second report.
        Example.adPurchase(activity, "o-2");
        idle();
        Example.adPurchase(activity, "o-3");
        Example.waitFor(() -> SPServer.PAYMSGS.size() == 2);
        assertEquals("o-3", SPServer.PAYMSGS.get(1).get("order_id"));
    }
}
