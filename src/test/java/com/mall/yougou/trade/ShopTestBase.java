package com.mall.yougou.trade;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mall.yougou.trade.data.DataSaver;
import com.mall.yougou.trade.model.LoginResp;
import com.mall.yougou.trade.model.UserInfoResp;
import com.mall.yougou.trade.net.api.ShopApi;
import com.mall.yougou.trade.net.callback.HttpCallback;
import com.mall.yougou.trade.utils.Tools;
import com.mall.yougou.trade.utils.UserConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * Runs each test against a fresh shop server stand-in on a free port of this machine, with the app
 * pointed at it through HttpRequest's "shop.host" setting and no user signed in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
    public static final String SEED_PHONE = "13800000001";
    public static final String SEED_PASSWORD = "123456";

    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start(0);
        System.setProperty("shop.host", server.baseUrl());
        // The app keeps these in statics, which outlive Robolectric's per-test application.
        DataSaver.sharedPreferencesUtil = null;
        UserConstant.userToken = "";
        Tools.cityListData = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Waits in real time (at most 10 s) for the condition, running the main looper meanwhile. */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets requests already sent come back and their callbacks run. */
    protected void settle() {
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs the seed user in and keeps token and user as LoginActivity does. */
    protected void loginSeedUser() {
        DataSaver saver = DataSaver.getInstance(RuntimeEnvironment.getApplication());
        boolean[] done = {false};
        ShopApi.login(SEED_PHONE, SEED_PASSWORD, new HttpCallback<LoginResp>() {
            @Override
            public void onSuccess(LoginResp resp) {
                UserConstant.userToken = resp.data.token;
                saver.saveUserToken(resp.data.token);
                ShopApi.getUserInfo(new HttpCallback<UserInfoResp>() {
                    @Override
                    public void onSuccess(UserInfoResp info) {
                        saver.saveUserInfo(info.data);
                        done[0] = true;
                    }
                });
            }
        });
        waitUntil(() -> done[0]);
    }
}
