/*
 * Shared base for the app's screens. It registers each activity with AppManager from onCreate
 * until onDestroy. It also sets status bar style, wires a title bar found by fixed view ids and
 * runs an image-picking flow. In that flow, imagePickDialog asks for runtime permissions, and
 * gallery or camera then stores the RCallback and starts a system activity. onActivityResult later
 * passes the chosen file path to that stored callback. compressImage512 is a static helper that
 * downsizes an image file and re-encodes it as JPEG.
 */
package com.mall.yougou.trade.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.alertview.AlertView;
import com.mall.yougou.trade.R;
import com.mall.yougou.trade.data.RCallback;
import com.mall.yougou.trade.utils.AppManager;
import com.mall.yougou.trade.utils.FileUtil;
import com.mall.yougou.trade.utils.Utils;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

public class BaseActivity extends AppCompatActivity {

    /**
     * Request codes that let onActivityResult tell the two pickers apart. A subclass reusing 4 or
     * 8 for its own request would also trigger mCallback when it calls super.
     */
    private final int PICK_FROM_CAMERA = 0X4;       //使用拍照
    private final int PICK_FROM_GALLERY = 0X8;      //使用相册
    /**
     * Set by camera() before capture, because the camera app writes into the given file and
     * returns no path. onActivityResult reads it back.
     */
    private String cameraImagePath;
    private Uri cameraImageUri;
    /**
     * Holds the callback from the latest gallery() or camera() call. A later call replaces it, so
     * only the newest pick is reported.
     */
    private RCallback mCallback = null;

    //设置透明状态栏
    public void transparentStatusBar() {
        transparentStatusBar(Color.TRANSPARENT);
    }

    //设置透明状态栏
    public void transparentStatusBar(int statusBarColor) {
        // Before Lollipop there is no setStatusBarColor, so the bar can only be made translucent
        // and the color argument is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(statusBarColor);
        }else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    //设置状态栏颜色
    public void switchStatusColor(boolean darkFont) {
        View rootView = getWindow().getDecorView();
        if(darkFont){//状态栏以深色字体展示
            //获取windows的根视图,因为window的内容都在他的子view上,
            //而View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR这个flag需要和一般View的visibility属性一样,
            //是作用在所有的父类、子类、兄弟节点的view上的!!!
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }else{//状态栏不以深色字体显示(白色)
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    //顶部标题栏
    public void initTitleBar(String title){
        // Both views are optional. A layout without back_button or tv_bar_title just skips that
        // part.
        View backButton = findViewById(R.id.back_button);
        if(null != backButton){
            backButton.setOnClickListener(v -> onBackPressed());
        }

        TextView titleBar = findViewById(R.id.tv_bar_title);
        if(null != titleBar){
            titleBar.setText(title);
        }
    }

    //从系统相册选择图片
    public void gallery(RCallback callback) {
        mCallback = callback;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, PICK_FROM_GALLERY);
    }

    //拍照选择图片
    public void camera(RCallback callback) {
        mCallback = callback;
        File image = Utils.getImageFile();
        // If no file or content Uri can be created, the camera is never started and the callback
        // is never called.
        if (image == null) return;

        // The camera app gets a content Uri instead of the raw file. The write grant lets it store
        // the photo there.
        final Uri imageUri = Utils.getImageFileProvider(getApplicationContext(), image);
        cameraImageUri = imageUri;
        if (imageUri == null) return;

        // The path is recorded only after both checks pass, so a failed setup leaves the previous
        // path in place.
        cameraImagePath = image.getAbsolutePath();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        startActivityForResult(intent, PICK_FROM_CAMERA);
    }

    //选择相机或相册
    public void imagePickDialog(RCallback callback){
        final RxPermissions rxPermissions = new RxPermissions(this);
        AlertView.Builder builder = new AlertView.Builder()
                .setContext(self())
                .setStyle(AlertView.Style.ActionSheet)
                .setCancelText("取消")
                .setOthers(new String[]{"相机", "相册"})
                .setOnItemClickListener((alertView, position) -> {
                    // Positions follow the setOthers order: 0 is the camera and 1 is the gallery.
                    // Any other position does nothing.
                    if(position == 1){//从系统相册选择
                        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(new Observer<Boolean>() {
                                @Override
                                public void onSubscribe(@NonNull Disposable disposable) { }

                                @Override
                                public void onNext(@NonNull Boolean granted) {
                                    // A denied permission ends the flow silently, and the callback
                                    // is not called.
                                    if(granted){
                                        gallery(callback);
                                    }
                                }

                                @Override
                                public void onError(@NonNull Throwable throwable) { }

                                @Override
                                public void onComplete() { }
                            });

                    }else if(position == 0){//从相机拍摄
                        // With several permissions, RxPermissions emits a single true only when
                        // all of them are granted.
                        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(granted -> {
                                if(granted){
                                    camera(callback);
                                }
                            });

                    }
                });

        AlertView alertView = builder.build();
        alertView.setCancelable(true).show();
    }

    //图片压缩
    public static File compressImage512(String imageFilePath) {
        // Returns null for a null path, and the unchanged File if it does not exist, cannot be
        // decoded or its copy cannot be written. Otherwise it returns a new JPEG at
        // Utils.getImageFile().
        File imageFile = null;
        if(imageFilePath == null) return imageFile;

        imageFile = new File(imageFilePath);
        if (!imageFile.exists()) return imageFile;

        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFilePath, options);

        // Only images wider than 720 px are subsampled. The factor comes from
        // Utils.calculateInSampleSize with a 750 by 750 target.
        if (options.outWidth > 720) {
            int width = 750, height = 750; //最大压缩尺寸

            // Must be reset, otherwise the second decode would again return only bounds and a null
            // bitmap.
            options.inJustDecodeBounds = false;
            options.inSampleSize = Utils.calculateInSampleSize(options, width, height);
            bitmap = BitmapFactory.decodeFile(imageFilePath, options);
        } else {
            bitmap = BitmapFactory.decodeFile(imageFilePath);
        }

        if(bitmap == null) return imageFile;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        long maxCompressSize = 450; //最大压缩网络数据（KB）
        // Output goes to a new file, and the source file is left untouched.
        imageFile = Utils.getImageFile();

        // getByteCount is the decoded pixel size, not the file size. A 1000x800 ARGB_8888 bitmap
        // is 3,200,000 bytes, which is above 450*1024 = 460,800, so it is written at quality 92.
        // Smaller bitmaps are written at 100.
        if (bitmap.getByteCount() > maxCompressSize * 1024) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 92, bos);
        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        }

        try {
            FileOutputStream fos = new FileOutputStream(imageFile);
            fos.write(bos.toByteArray());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            // If writing fails, the caller gets the original file back.
            return new File(imageFilePath);
        }

        Log.e("compress_image", imageFile.getName() + " == " + Utils.formatFileSize(imageFile.length()));

        return imageFile;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK, such as a cancelled picker, never reach the callback.
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_FROM_GALLERY) {
            if (data == null) return;

            Uri intentUri = data.getData();
            if (intentUri == null) return;

            String filePath = FileUtil.getFilePathByUri(self(), intentUri);
            Log.e("Pick_Gallery", intentUri.toString() + " == " + filePath);

            //调用回调接口
            if(mCallback != null){
                mCallback.onCall(filePath);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == PICK_FROM_CAMERA) {
            //调用回调接口
            if(mCallback != null){
                // Uses the path saved by the latest camera() call, since the capture intent
                // returns no data.
                mCallback.onCall(cameraImagePath);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with removeActivity in onDestroy, so AppManager only holds activities that are
        // still alive.
        AppManager.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppManager.getInstance().removeActivity(this);
    }

    //返回当前Activity
    public Activity self() {
        // Gives an Activity reference usable inside anonymous classes, where this means the inner
        // object.
        return this;
    }
}
