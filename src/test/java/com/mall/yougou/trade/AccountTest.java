/*
 * Drives the account screens under Robolectric against the shop server: registration in three
 * steps and its refusals, forgotten password, the region picker, logout and the about page.
 * Screens opened through launch are kept, and the @After method walks each back to destroyed. SMS
 * codes are read from the "SMSSDK" log, and long calls are polled with the waitUntil and settle
 * inherited from ShopTestBase. Toasts are checked through the text view of the app's own toast
 * layout.
 */
package com.mall.yougou.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.contrarywind.view.WheelView;
import com.mall.yougou.trade.data.DataSaver;
import com.mall.yougou.trade.ui.CommonWebActivity;
import com.mall.yougou.trade.ui.MainActivity;
import com.mall.yougou.trade.ui.common.ForgetPasActivity;
import com.mall.yougou.trade.ui.common.LoginActivity;
import com.mall.yougou.trade.ui.common.RegisterActivity;
import com.mall.yougou.trade.ui.common.fragment.ForgetPasStep2;
import com.mall.yougou.trade.ui.common.fragment.RegisterStep1;
import com.mall.yougou.trade.ui.common.fragment.RegisterStep2;
import com.mall.yougou.trade.ui.common.fragment.RegisterStep3;
import com.mall.yougou.trade.ui.user.SettingActivity;
import com.mall.yougou.trade.utils.UserConstant;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class AccountTest extends ShopTestBase {
    /**
     * Taken to be unregistered at the start of each test: one test signs it up, and the
     * forgot-password test expects "手机号码未注册" for it.
     */
    private static final String NEW_PHONE = "13912345678";

    /**
     * Each controller built here or in launch, so the teardown can reach screens that are still
     * open.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** Destroys the screens, so their fragments leave the SMS service's handlers. */
    @After
    public void destroyScreens() {
        // Walks back from the resumed state that setup leaves, in lifecycle order.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup runs create, start and resume, so views exist when the test reads them; a null
        // intent is accepted.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    private static DataSaver saver() {
        return DataSaver.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Returns "" rather than null when no toast was shown, so the equals checks inside waitUntil
     * can poll before any toast appears.
     */
    private static String toastText() {
        return ShadowToast.getLatestToast() == null ? ""
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_msg)).getText().toString();
    }

    /**
     * setText fires the fields' text watchers, just as typing would, so button states update.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static Fragment step(FragmentActivity a) {
        // The step shown in content_layout, which is how the tests tell which step is current.
        return a.getSupportFragmentManager().findFragmentById(R.id.content_layout);
    }

    /** The code the SMS stand-in sent to this phone, read from the log as a person would; null if none. */
    private static String smsCode(String phone) {
        // When the log has several codes for the phone, the loop keeps the last one, so a code
        // that was sent again wins.
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
            // Takes what follows the last space of a line containing " <phone>: "; a line ending
            // in "13912345678: 482913" gives "482913".
            if (item.msg.contains(" " + phone + ": ")) code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
        }
        return code;
    }

    /** Step 1 of register or forgot password: asks for a code and waits for it to be sent. */
    private String sendCode(Activity a, String phone) {
        type(a, R.id.phone_edit, phone);
        a.findViewById(R.id.send_sms_button).performClick();
        // Also waits for the send button to turn disabled, so the screen has handled the send and
        // not only logged it.
        waitUntil(() -> smsCode(phone) != null && !a.findViewById(R.id.send_sms_button).isEnabled());
        return smsCode(phone);
    }

    private void logInOpensMain(String phone, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        // LoginActivity starts pre-filled from these two extras, the same ones registration passes
        // on.
        intent.putExtra("phone", phone).putExtra("password", password);
        logInWith(intent);
    }

    private void logInWith(Intent intent) {
        LoginActivity login = launch(LoginActivity.class, intent);
        login.findViewById(R.id.login_button).performClick();
        // Success is the login screen finishing with MainActivity as the next screen it started.
        waitUntil(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the region picker from step 3 once the city list has come. */
    private Dialog openPicker(Activity a) {
        a.findViewById(R.id.addr_text).performClick();
        // The latest dialog is only taken once it holds wheel1_view, so another dialog is not
        // mistaken for the picker.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.wheel1_view) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A drag from y=200 to y=-5000 in 100 ms, far enough to carry the wheel to its last item.
     */
    private static void turnToEnd(View wheel) {
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, -5000, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, -5000, 0));
    }

    @Test
    public void registerThroughThreeStepsThenLogIn() {
        // Built here instead of through launch because the controller itself is needed later for
        // recreate.
        ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class).setup();
        started.add(c);
        RegisterActivity first = c.get();
        String code = sendCode(first, NEW_PHONE);
        // The code is six digits.
        assertTrue(code.matches("\\d{6}"));
        type(first, R.id.sms_edit, code);
        first.findViewById(R.id.check_layout).performClick();
        first.findViewById(R.id.next_button).performClick();
        waitUntil(() -> step(first) instanceof RegisterStep2);

        type(first, R.id.password_edit, "pass99");
        // One filled field leaves next disabled.
        assertFalse(first.findViewById(R.id.next_button).isEnabled());
        type(first, R.id.repassword_edit, "pass99");
        first.findViewById(R.id.next_button).performClick();
        waitUntil(() -> step(first) instanceof RegisterStep3);

        // Turning the screen keeps step 3 and what the first two steps gave.
        c.recreate();
        RegisterActivity reg = c.get();
        assertTrue(step(reg) instanceof RegisterStep3);
        // The code from step 1 is still held on the recreated activity.
        assertEquals(code, reg.captcha);
        type(reg, R.id.name_edit, "王五");
        type(reg, R.id.recommend_code_edit, "A001");
        // Confirming without turning a wheel takes the first province, city and district.
        openPicker(reg).findViewById(R.id.confirm_button).performClick();
        assertEquals("北京市北京市东城区", ((TextView) reg.findViewById(R.id.addr_text)).getText().toString());
        reg.findViewById(R.id.register_button).performClick();
        waitUntil(reg::isFinishing);

        // Registration ends by opening login with the new phone and password.
        Intent toLogin = shadowOf(reg).getNextStartedActivity();
        assertEquals(NEW_PHONE, toLogin.getStringExtra("phone"));
        assertEquals("pass99", toLogin.getStringExtra("password"));
        logInWith(toLogin);
        assertEquals(NEW_PHONE, saver().getUserInfo().phone);
    }

    @Test
    public void registerRefusesTakenPhoneWrongCodeAndMismatchedPasswords() {
        // A null intent is passed, so RegisterActivity starts with no extras.
        RegisterActivity reg = launch(RegisterActivity.class, null);
        type(reg, R.id.phone_edit, SEED_PHONE);
        reg.findViewById(R.id.send_sms_button).performClick();
        waitUntil(() -> toastText().equals("手机号码已注册过"));
        // Lets any late log entry arrive before asserting that no code was sent.
        settle();
        // The asserts to this point show that step 1 refuses to send a code to an already
        // registered phone.
        assertNull("no code for a registered phone", smsCode(SEED_PHONE));

        String code = sendCode(reg, NEW_PHONE);
        // Picks a wrong code that can't collide with the real one: "111111" when the real code is
        // "000000", else "000000".
        type(reg, R.id.sms_edit, code.equals("000000") ? "111111" : "000000");
        reg.findViewById(R.id.check_layout).performClick();
        reg.findViewById(R.id.next_button).performClick();
        waitUntil(() -> toastText().equals("验证码错误"));
        // A wrong code keeps the user on step 1.
        assertTrue(step(reg) instanceof RegisterStep1);

        // check_layout is not clicked again, so this next tap relies on the earlier click still
        // holding.
        type(reg, R.id.sms_edit, code);
        reg.findViewById(R.id.next_button).performClick();
        waitUntil(() -> step(reg) instanceof RegisterStep2);
        type(reg, R.id.password_edit, "pass99");
        type(reg, R.id.repassword_edit, "pass98");
        reg.findViewById(R.id.next_button).performClick();
        settle();
        assertEquals("两次密码输入不一致", toastText());
        assertTrue(step(reg) instanceof RegisterStep2);
        // Mismatched passwords never reach the activity: toStep3 is not called, so password stays
        // null.
        assertNull(reg.password);
    }

    @Test
    public void forgotPasswordSetsANewPasswordForRegisteredPhonesOnly() {
        ForgetPasActivity forget = launch(ForgetPasActivity.class, null);
        type(forget, R.id.phone_edit, NEW_PHONE);
        forget.findViewById(R.id.send_sms_button).performClick();
        waitUntil(() -> toastText().equals("手机号码未注册"));
        settle();
        // No code is sent to an unregistered phone.
        assertNull(smsCode(NEW_PHONE));

        // The forgot-password flow does send a code to the registered seed phone.
        type(forget, R.id.sms_edit, sendCode(forget, SEED_PHONE));
        forget.findViewById(R.id.next_button).performClick();
        waitUntil(() -> step(forget) instanceof ForgetPasStep2);
        type(forget, R.id.password_edit, "newpass1");
        type(forget, R.id.repassword_edit, "newpass1");
        forget.findViewById(R.id.next_button).performClick();
        waitUntil(forget::isFinishing);
        // The forgot-password screen finishes with a success toast.
        assertEquals("密码修改成功", toastText());

        // The new password is proved by a real login.
        logInOpensMain(SEED_PHONE, "newpass1");
    }

    /**
     * The seed's regions have a province without cities (台湾省) before the last one, 广东省, whose
     * last city, 东莞市, has no districts.
     */
    @Test
    public void regionPickerFillsAddressFromTheChosenIndexes() {
        RegisterActivity reg = launch(RegisterActivity.class, null);
        // Calls the step methods directly to reach step 3 without SMS or password typing.
        reg.toStep2(NEW_PHONE);
        reg.toStep3("pass99");
        waitUntil(() -> step(reg) instanceof RegisterStep3);
        openPicker(reg).findViewById(R.id.confirm_button).performClick();
        assertEquals("北京市北京市东城区", ((TextView) reg.findViewById(R.id.addr_text)).getText().toString());

        Dialog picker = openPicker(reg);
        WheelView province = picker.findViewById(R.id.wheel1_view);
        WheelView city = picker.findViewById(R.id.wheel2_view);
        turnToEnd(province);
        // The province wheel stops at index 3, its fourth and last entry, and the city wheel goes
        // back to 0 when the province changes.
        assertEquals(3, province.getCurrentItem());
        assertEquals(0, city.getCurrentItem());
        turnToEnd(city);
        // Index 2 is the last city.
        assertEquals(2, city.getCurrentItem());
        picker.findViewById(R.id.confirm_button).performClick();

        // Confirming closes the picker.
        assertFalse(picker.isShowing());
        assertEquals("广东省东莞市", ((TextView) reg.findViewById(R.id.addr_text)).getText().toString());
        // 东城区 from the first pick is not kept, so the missing district is asked for.
        type(reg, R.id.name_edit, "王五");
        type(reg, R.id.recommend_code_edit, "A001");
        reg.findViewById(R.id.register_button).performClick();
        settle();
        // Registration is refused with a toast and the screen stays open.
        assertEquals("请选择您所在的省市区", toastText());
        assertFalse(reg.isFinishing());
    }

    @Test
    public void logoutAfterConfirmClearsTokenAndUserAndOpensLogin() {
        // The logout flow needs a stored token to clear.
        loginSeedUser();
        // A second open screen, to show that logout closes more than the settings page.
        Activity other = launch(CommonWebActivity.class, null);
        SettingActivity setting = launch(SettingActivity.class, null);

        setting.findViewById(R.id.logout_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Cancelling the confirm dialog keeps the token and the screen.
        confirm.findViewById(R.id.cancel_button).performClick();
        assertFalse(saver().getUserToken().isEmpty());
        assertFalse(setting.isFinishing());

        setting.findViewById(R.id.logout_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // Both the in-memory token and the stored one are emptied.
        assertEquals("", UserConstant.userToken);
        assertEquals("", saver().getUserToken());
        assertNull("no user kept", saver().getUserInfo().phone);
        // Every open screen is finished, and login is started in their place.
        assertTrue(other.isFinishing());
        assertTrue(setting.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutUsPageLoadsItsUrl() {
        SettingActivity setting = launch(SettingActivity.class, null);
        setting.findViewById(R.id.about_us_button).performClick();
        // The about button's intent is replayed into CommonWebActivity, as the system would.
        Intent intent = shadowOf(setting).getNextStartedActivity();

        CommonWebActivity web = launch(CommonWebActivity.class, intent);
        assertEquals("关于我们", ((TextView) web.findViewById(R.id.tv_bar_title)).getText().toString());
        // The web view loads the article page with id=1, and the bar shows the title from the
        // intent.
        assertEquals("https://www.store.example/api/article/details?id=1",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
