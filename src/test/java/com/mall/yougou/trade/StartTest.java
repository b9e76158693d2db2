package com.mall.yougou.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mall.yougou.trade.data.DataSaver;
import com.mall.yougou.trade.model.CheckVersionResp;
import com.mall.yougou.trade.net.api.ShopApi;
import com.mall.yougou.trade.net.callback.HttpCallback;
import com.mall.yougou.trade.ui.CommonWebActivity;
import com.mall.yougou.trade.ui.MainActivity;
import com.mall.yougou.trade.ui.SplashActivity;
import com.mall.yougou.trade.ui.common.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StartTest extends ShopTestBase {

    private DataSaver saver() {
        return DataSaver.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Advances the main looper's clock by 3 s, so the splash's delayed step runs without real
     * waiting. Returns the intent of the screen the splash opened, or null if it opened none.
     */
    private Intent startSplashAndWait() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Reads the message from the tv_toast_msg view of the toast's custom layout, so a latest toast
     * built from that layout must exist.
     */
    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_msg)).getText().toString();
    }

    @Test
    public void startWithoutTokenOpensLogin() {
        // Stores the same value that confirming the privacy prompt stores, so the splash skips the
        // prompt and goes on by itself.
        saver().saveFirst(false);
        Intent next = startSplashAndWait();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void startWithTokenOpensMainWithFiveTabs() {
        saver().saveFirst(false);
        // With a token stored by loginSeedUser, the splash opens main instead of login.
        loginSeedUser();
        Intent next = startSplashAndWait();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Main is started with the intent the splash built, so it gets whatever extras the splash
        // put in it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Lets the home page's requests to the server come back before the tabs are checked.
        settle();
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(5, pager.getAdapter().getCount());
        // Each of the five positions must already hold a fragment with a view, as the message
        // says, rather than one made when its tab is first shown.
        for (int i = 0; i < 5; i++) {
            assertTrue("tab " + i + " is created at the start", pager.getAdapter().instantiateItem(pager, i) instanceof androidx.fragment.app.Fragment);
            assertNotNull(((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, i)).getView());
        }
        // tab4_button is the fourth tab, so the pager moves to index 3, and the button's second
        // child must show the selected state.
        main.findViewById(R.id.tab4_button).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(((ViewGroup) main.findViewById(R.id.tab4_button)).getChildAt(1).isSelected());
    }

    @Test
    public void privacyPromptComesFirstOnTheFirstStartOnly() {
        // On the first start nothing is stored yet, so the prompt shows at once.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // 5 s of looper time is more than the 3 s the splash otherwise waits, yet nothing may open
        // while the prompt is unanswered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull("nothing opens before the prompt is answered", shadowOf(splash).getNextStartedActivity());
        // The clickable span over characters 80 to 86 of the message opens the privacy page while
        // the prompt stays up.
        TextView message = prompt.findViewById(R.id.tv_message);
        ((Spanned) message.getText()).getSpans(80, 86, ClickableSpan.class)[0].onClick(message);
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("/privacy.html"));

        // Confirming stores first as false and lets the splash go on after its 3 s wait.
        prompt.findViewById(R.id.confirm_button).performClick();
        assertFalse(saver().getFirst());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(shadowOf(splash).getNextStartedActivity());

        // Clearing Robolectric's dialog record means the null check below sees only what the
        // second splash shows. With the answer now stored, that must be no prompt.
        ShadowDialog.reset();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void cancellingThePrivacyPromptClosesTheApp() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Cancel finishes the splash and leaves first true, so the prompt comes again on the next
        // start.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        assertTrue(splash.isFinishing());
        assertTrue(saver().getFirst());
    }

    /**
     * Checks that login stays disabled until both fields are filled, then taps it. The request
     * goes to the server and its answer comes back later.
     */
    private LoginActivity typeLogin(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_phone)).setText(phone);
        assertFalse(login.findViewById(R.id.login_button).isEnabled());
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        assertTrue(login.findViewById(R.id.login_button).isEnabled());
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void loginWithRegisteredAccountOpensMainAndKeepsTokenAndUser() {
        LoginActivity login = typeLogin(SEED_PHONE, SEED_PASSWORD);
        // The login answer arrives in real time, so this waits for the activity to finish instead
        // of advancing the looper clock.
        waitUntil(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertFalse(saver().getUserToken().isEmpty());
        assertEquals(SEED_PHONE, saver().getUserInfo().phone);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndKeepsNothing() {
        // The server's refusal shows as a toast. Its wording comes from the server, so the test
        // only checks that it is not empty.
        LoginActivity login = typeLogin(SEED_PHONE, "wrong-password");
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertFalse(toastText().isEmpty());
        assertFalse(login.isFinishing());
        // Nothing is stored: the token stays empty and the saved user has no phone.
        assertEquals("", saver().getUserToken());
        assertNull(saver().getUserInfo().phone);
    }

    /**
     * Logs in and opens main, gives its timed steps 1 s of looper time, then lets the server's
     * answers in, including the version check.
     */
    private MainActivity startMain() {
        loginSeedUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        return main;
    }

    @Test
    public void currentOrOlderVersionShowsNoUpdateDialog() {
        // Neither the current version 1.0 nor an older one may bring up the update dialog. Another
        // dialog, or none, is allowed.
        for (String version : new String[]{"1.0", "0.9"}) {
            server.setVersion(version, 0);
            startMain();
            Dialog latest = ShadowDialog.getLatestDialog();
            assertTrue(version, latest == null || latest.findViewById(R.id.update_button) == null);
        }
    }

    @Test
    public void answersThatComeAfterMainIsClosedAreDropped() {
        loginSeedUser();
        ActivityController<MainActivity> main;
        // The shop answers one request at a time, so holding it keeps the home page's answers back.
        synchronized (server) {
            main = Robolectric.buildActivity(MainActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            main.pause().stop().destroy();
        }
        // Once the lock is released, the held answers are delivered on the main looper after
        // destroy. A callback that throws against the destroyed activity then fails the test here.
        settle();
        assertTrue(main.get().isDestroyed());
    }

    /** A reply with an error status ends the request once: one onError, one onFinish. */
    @Test
    public void serverErrorStatusFinishesTheRequestOnce() throws Exception {
        // A separate server on a free loopback port answers every path with 503 and no body
        // (length -1). shop.host points at it for this test only, since ShopTestBase sets it again
        // before the next test.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", ex -> {
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        broken.start();
        System.setProperty("shop.host", "http://127.0.0.1:" + broken.getAddress().getPort());
        List<String> calls = new ArrayList<>();
        try {
            ShopApi.getVersion(new HttpCallback<CheckVersionResp>() {
                @Override
                public void onSuccess(CheckVersionResp resp) {
                    calls.add("success");
                }

                @Override
                public void onError(String errorCode, String error) {
                    calls.add("error");
                }

                @Override
                public void onFinish() {
                    calls.add("finish");
                }
            });
            // After finish arrives, settle waits another 600 ms, so a second onError or onFinish
            // would still land in the list.
            waitUntil(() -> calls.contains("finish"));
            settle();
        } finally {
            // Stopped with no grace delay, whether or not the request ended.
            broken.stop(0);
        }
        assertEquals(Arrays.asList("error", "finish"), calls);
    }

    @Test
    public void newerVersionOffersUpdateAndRefusesAnApkOfAnotherSigner() {
        // 1.1 is newer than the app's 1.0, so main must offer the update.
        server.setVersion("1.1", 0);
        MainActivity main = startMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.update_button));
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.update_button).performClick();
        // Clicking update fetches the APK. Once the file is refused, the dialog must close and a
        // toast must report the failure.
        waitUntil(() -> !dialog.isShowing() && ShadowToast.getLatestToast() != null);
        assertEquals("下载失败", toastText());
        assertNull("no installer is started", shadowOf(main).getNextStartedActivity());
        // Only files ending in .apk in the external cache are counted, and the refused download
        // must leave none.
        File[] left = main.getExternalCacheDir().listFiles((d, name) -> name.endsWith(".apk"));
        assertEquals("the refused APK is deleted", 0, left.length);
    }
}
