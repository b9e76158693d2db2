/*
 * Walks the app's first run with the seed account and prints the visible text of each screen,
 * asserting nothing. Each screen is built from the intent the previous screen started. The main
 * looper is then pumped for about a second of real time, so server answers can arrive before the
 * view tree is read. Reading walks the tree depth first and writes the text of each visible,
 * non-empty TextView in brackets. A view that is not visible is skipped together with all its
 * children.
 */
package com.mall.yougou.trade.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mall.yougou.trade.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import shopserver.ShopServer;

/**
 * The README's example, the host's part only: starts the shop server's stand-in, points the app at
 * it, launches the manifest's launcher activity and prints what each screen shows on its way in
 * (privacy prompt, splash, login with the seed account, main screen).
 * Run: mvn test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        ShopServer server = ShopServer.start(0);
        System.setProperty("shop.host", server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's launcher intent names the first screen, so the run starts where the app
        // itself would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = start(launch);
        Dialog prompt = ShadowDialog.getLatestDialog();
        print("privacy prompt", prompt.getWindow().getDecorView());
        prompt.findViewById(R.id.confirm_button).performClick();
        // 3 s of looper time lets the screen behind the prompt run its delayed step and start the
        // next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        screen = start(shadowOf(screen).getNextStartedActivity());
        ((EditText) screen.findViewById(R.id.edit_phone)).setText("13800000001");
        ((EditText) screen.findViewById(R.id.edit_password)).setText("123456");
        screen.findViewById(R.id.login_button).performClick();
        // Up to 200 rounds of 20 ms, about 4 s of real time, for the login answer to come back and
        // the screen to finish.
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The screen that login opened, built and printed like the others.
        start(shadowOf(screen).getNextStartedActivity());
        server.stop();
    }

    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // 50 rounds of 20 ms, about 1 s of real time, idling the looper each round, so the
        // callbacks of requests made on start run before printing.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        print(type.getSimpleName(), activity.getWindow().getDecorView());
        return activity;
    }

    private void print(String title, View root) {
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.println("== " + title + ":" + text);
    }

    private void collect(View view, StringBuilder text) {
        // GONE and INVISIBLE views are both skipped, together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // EditText and Button are TextViews too, so typed text and button labels are printed as
        // well.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            text.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
