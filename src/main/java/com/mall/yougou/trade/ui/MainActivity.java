/*
 * Hosts five pages in a ViewPager with a bottom row of tab buttons that always mirrors the current
 * page, and one second after creation asks the server for the latest app version. When the
 * reported version is above the installed versionName, a VersionDialog offers the update, and
 * accepting it starts downloadApk on a background thread, which streams the APK into the external
 * cache dir and reports progress to that dialog. The outcome is posted back through mHandler to
 * the main thread, where install checks that the archive's signatures equal the installed app's
 * before handing it to the system installer. The dialog and apkFile fields are shared between the
 * UI thread and the download thread.
 */
package com.mall.yougou.trade.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mall.yougou.trade.R;
import com.mall.yougou.trade.model.CheckVersionResp;
import com.mall.yougou.trade.net.api.ShopApi;
import com.mall.yougou.trade.net.callback.HttpCallback;
import com.mall.yougou.trade.ui.frag.Tab1Fragment;
import com.mall.yougou.trade.ui.frag.Tab2Fragment;
import com.mall.yougou.trade.ui.frag.Tab3Fragment;
import com.mall.yougou.trade.ui.frag.Tab4Fragment;
import com.mall.yougou.trade.ui.frag.Tab5Fragment;
import com.mall.yougou.trade.widget.ToastDialog;
import com.mall.yougou.trade.widget.VersionDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starts without extra flags, so the calling activity stays on the back stack unless it
     * finishes itself, as SplashActivity does.
     */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

    private ViewPager mViewPager;
    private LinearLayout mTabLayout;
    private VersionDialog dialog;
    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * posted work runs on the UI thread; it carries the delayed version check and the download
     * results.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transparentStatusBar();
        switchStatusColor(true);
        setContentView(R.layout.ac_main);
        initView();
        // Waits 1000 ms after the layout is built before contacting the server.
        mHandler.postDelayed(this::checkVersion, 1000);
    }

    private void initView() {
        mViewPager = findViewById(R.id.viewPager);
        mTabLayout = findViewById(R.id.tab_layout);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int index) {
                // Fires for both swipes and setCurrentItem calls, so the tab highlight follows
                // every page change.
                updateTabAt(index);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // With five pages, a limit of 4 keeps every created page alive, so switching tabs does not
        // tear fragments down.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        // Highlights the first tab by hand to match the adapter's starting page 0.
        updateTabAt(0);

        findViewById(R.id.tab1_button).setOnClickListener(this);
        findViewById(R.id.tab2_button).setOnClickListener(this);
        findViewById(R.id.tab3_button).setOnClickListener(this);
        findViewById(R.id.tab4_button).setOnClickListener(this);
        findViewById(R.id.tab5_button).setOnClickListener(this);
    }

    public void toExchangePage() {
        // Index 3 is the fourth page, which the adapter fills with Tab4Fragment.
        mViewPager.setCurrentItem(3);
    }

    /**
     * Expects each child of mTabLayout to be a LinearLayout with the icon at child 0 and the label
     * at child 1, in page order. For index 2 only the third item is selected and all others are
     * cleared; an index past the child count clears every item.
     */
    private void updateTabAt(int index) {
        if (mTabLayout == null) return;
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            LinearLayout tabItem = (LinearLayout) mTabLayout.getChildAt(i);
            View img = tabItem.getChildAt(0);
            View tv = tabItem.getChildAt(1);
            img.setSelected(index == i);
            tv.setSelected(index == i);
        }

    }

    // 获取最新版本信息
    private void checkVersion() {
        ShopApi.getVersion(new HttpCallback<CheckVersionResp>() {
            @Override
            public void onSuccess(CheckVersionResp resp) {
                // Only a version above the installed one opens the dialog. A missing version or url
                // shows nothing.
                if (resp != null && resp.data != null && !TextUtils.isEmpty(resp.data.version) && !TextUtils.isEmpty(resp.data.url) && isNewerVersion(resp.data.version)) {
                    // force_update and content are passed through to the dialog unchanged.
                    showVersionDialog(resp.data.version, resp.data.force_update, resp.data.url, resp.data.content);
                }
            }
        });
    }

    /**
     * Compares dotted numbers part by part with the installed versionName, a missing part
     * counting as 0: "1.10" is above "1.9", and "1.0.0" is the same as "1.0". A version that is
     * not made of numbers is never newer.
     */
    private boolean isNewerVersion(String version) {
        try {
            String[] remote = version.split("\\.");
            // Reads the versionName of this app's own package; a parse error or a missing
            // versionName lands in the catch and gives false.
            String[] local = getPackageManager().getPackageInfo(getPackageName(), 0).versionName.split("\\.");
            for (int i = 0; i < Math.max(remote.length, local.length); i++) {
                int r = i < remote.length ? Integer.parseInt(remote[i]) : 0;
                int l = i < local.length ? Integer.parseInt(local[i]) : 0;
                // The first differing part decides: remote "2.1" against local "2.0.5" gives 2 =
                // 2, then 1 > 0, so true.
                if (r != l) return r > l;
            }
        } catch (Exception e) {
            Log.e("version", " == " + e.getMessage());
        }
        return false;
    }

    private void showVersionDialog(String version, int force_update, String url, String content) {
        // Kept in a field so the download thread can report progress to it and dismiss it; each
        // call replaces the previous dialog.
        dialog = new VersionDialog(self(), force_update, content);
        dialog.setUpdateListener(() -> downloadApk(url));
        dialog.show();
    }

    /**
     * Written by the download thread and read later by the install call posted to the main thread.
     */
    File apkFile = null;
    private void downloadApk(final String apkUrl) {
        // Network and file I/O run on a new thread to keep the UI thread free.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;
                // Stays false unless the read loop ends and the byte count checks out; the finally
                // block uses it to choose between installing and deleting.
                boolean completed = false;
                try {
                    File directory = getExternalCacheDir();
                    // A millisecond timestamp name gives each attempt its own file in the cache
                    // dir.
                    String fileName = System.currentTimeMillis()+".apk";
                    apkFile = new File(directory, fileName);
                    // createNewFile returns false when the name already exists; the failure is
                    // shown through mHandler because this is not the UI thread.
                    if (!apkFile.createNewFile()) {
                        mHandler.post(() -> {
                            ToastDialog.toast("下载失败");
                            if (dialog != null)
                                dialog.dismiss();
                        });
                        return;
                    }
                    URL url = new URL(apkUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    // A connect or read stall beyond 30 seconds throws an IOException and goes
                    // straight to cleanup.
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    is  = conn.getInputStream();
                    // Is -1 when the server sends no usable Content-Length.
                    int total = conn.getContentLength();
                    fos = new FileOutputStream(apkFile);
                    byte[] buffer = new byte[2048];
                    int length = 0;
                    int progress = 0;
                    while ((length = is.read(buffer)) != -1){
                        fos.write(buffer,0,length);
                        progress += length;
                        // Percent of bytes so far, e.g. 1,048,576 of 4,194,304 bytes gives 25.
                        dialog.showProgress((int) (1.0F*progress/total*100));
                    }
                    // With an unknown length any finished stream counts as complete; otherwise the
                    // count must match, so 4096 of 5000 bytes is rejected.
                    completed = total <= 0 || progress == total;
                    dialog.showProgress(100);
                } catch (IOException ex) {

                }finally {
                    // Close failures are swallowed so the dialog is still dismissed and the
                    // outcome still reported.
                    try {
                        if (fos != null){
                            fos.close();
                        }
                        if (is != null){
                            is.close();
                        }
                        if (conn != null){
                            conn.disconnect();
                        }
                    } catch (Exception ex) {
                    }
                    dialog.dismiss();
                    if (completed) {
                        // Installs on the main thread, reading the apkFile field set above.
                        mHandler.post(() -> install(apkFile));
                    } else {
                        // fos is only non-null once the file was opened for writing, so only then
                        // is the partial file removed.
                        if (fos != null && apkFile != null) {
                            apkFile.delete();
                        }
                        mHandler.post(() -> ToastDialog.toast("下载失败"));
                    }
                }
            }
        }).start();
    }

    private void install(File file) {
        // Nothing happens when the download left no file.
        if (file == null || !file.exists()) return;
        // An archive not signed like this app is deleted and reported as a failed download.
        if (!hasSameSignatures(file)) {
            file.delete();
            ToastDialog.toast("下载失败");
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the installer start as its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
                //版本在7.0以上是不能直接通过uri访问的
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // 7.0+ 使用fileProvider
                Uri apkUri = FileProvider.getUriForFile(getApplicationContext(), "com.mall.yougou.trade.fileprovider", file);
                grantUriPermission(getPackageName(), apkUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The package-archive MIME type routes the content URI to the system package
                // installer.
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                // Below 7.0 a plain file URI is still accepted.
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            startActivity(intent);
            // Closes this screen once the installer has been launched.
            finish();
        } catch (Exception e) {
            Log.e("install", " == " + e.getMessage());
        }
    }

    private boolean hasSameSignatures(File file) {
        try {
            PackageManager pm = getPackageManager();
            // Parses the downloaded archive without installing it; the result is null when the
            // file cannot be read as a package.
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0) return false;
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals needs the same count and order of signatures, compared element by
            // element.
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (Exception e) {
            Log.e("install", " == " + e.getMessage());
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab button selects the page whose index is its number minus one.
        switch (v.getId()) {
            case R.id.tab1_button:
                mViewPager.setCurrentItem(0);

                break;
            case R.id.tab2_button:
                mViewPager.setCurrentItem(1);

                break;
            case R.id.tab3_button:
                mViewPager.setCurrentItem(2);

                break;
            case R.id.tab4_button:
                mViewPager.setCurrentItem(3);

                break;
            case R.id.tab5_button:
                mViewPager.setCurrentItem(4);

                break;
            default:
                break;
        }
    }

    /**
     * Creates all five fragments up front and always returns those same instances;
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed state.
     */
    static class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private Tab1Fragment tab1Fragment;
        private Tab2Fragment tab2Fragment;
        private Tab3Fragment tab3Fragment;
        private Tab4Fragment tab4Fragment;
        private Tab5Fragment tab5Fragment;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            tab1Fragment = Tab1Fragment.newInstance();
            tab2Fragment = Tab2Fragment.newInstance();
            tab3Fragment = Tab3Fragment.newInstance();
            tab4Fragment = Tab4Fragment.newInstance();
            tab5Fragment = Tab5Fragment.newInstance();
        }

        @NonNull
        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    return tab1Fragment;
                case 1:
                    return tab2Fragment;
                case 2:
                    return tab3Fragment;
                case 3:
                    return tab4Fragment;
                case 4:
                    return tab5Fragment;

            }
            // Only reached for an index outside 0..4, which getCount keeps the pager from asking
            // for.
            return new Fragment();
        }

        @Override
        public int getCount() {
            // Must equal the number of tab buttons and tab items wired in initView.
            return 5;
        }
    }

}
