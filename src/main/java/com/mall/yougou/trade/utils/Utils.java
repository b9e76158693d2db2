/*
 * Static helpers used across the app: input checks and masking, date and time formatting and
 * parsing, image file and URI setup, bitmap sample sizing, coordinate and address lookup, MD5
 * hashing, size and distance text, request bodies, and a daily API token. The methods are
 * independent except the formatRemainTime overloads and generateApiToken, which keeps a lazily
 * built formatter and digest in static fields. The parsing helpers catch exceptions and return a
 * fallback value instead of throwing.
 */
package com.mall.yougou.trade.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.mall.yougou.trade.BaseApplication;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 常用静态公共方法
 */

public class Utils {

    public static boolean emailCheck(String email) {
        return email.matches("[a-zA-Z0-9_]+@[a-zA-Z0-9]+(\\.[a-zA-Z0-9]+)+");
    }

    /**
     * 身份证、手机号 脱敏
     *
     * @param number 身份证号
     * @return
     */
    public static String numberDesensitization(String number) {
        if (number == null || number.length() <= 0) return "";
        StringBuilder builder = new StringBuilder();
        int end = number.length();
        for (int i = 0; i < end; i++) {
            // Keeps the first two and last two characters and stars the rest. For example,
            // 13812345678 becomes 13*******78. Strings of four characters or fewer come back
            // unchanged.
            if (i > 1 && i < end - 2) {
                builder.append('*');
            } else {
                builder.append(number.charAt(i));
            }
        }
        return builder.toString();
    }

    public static String formatTimeYMDHMS(Date date) {
        if (date == null) return "";
        // A new formatter on each call, using the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    public static String formatTimeYMD(Date date) {
        if (date == null) return "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    public static long parseSecondByYMDHMS(String time) {
        // Returns epoch seconds. Empty input, or text that fails to parse, falls back to the
        // current time instead.
        if (TextUtils.isEmpty(time)) return System.currentTimeMillis() / 1000;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = format.parse(time);
            if (date != null) {
                return date.getTime() / 1000;
            }
        } catch (Exception e) {
        }
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 获取照片文件
     *
     * @return
     */
    public static File getImageFile() {
        File image = null;
        try {
            // Uses the app-specific external files directory when the application context is set,
            // otherwise the shared external storage root.
            File androidDir = BaseApplication.applicationContext != null ? BaseApplication.applicationContext.getExternalFilesDir(null) : new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            File dir = new File(androidDir.getPath() + File.separator + "yougou" + File.separator + "pictures");
            dir.mkdirs();
            Log.e("getImageFile", "dir == " + dir.getAbsolutePath());
            // The file is only named from the current millis, not created. Any exception above
            // leaves image null, which is what the caller receives.
            String fileName = dir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
            image = new File(fileName);
        } catch (Exception e) {
            Log.e("getImageFile", " == " + e.getMessage());
        }
        return image;
    }


    /**
     * FileProvider 设置，7.0及以上通过FileProvider获取Uri
     *
     * @param context
     * @param file
     * @return
     */
    public static Uri getImageFileProvider(Context context, File file) {
        Uri imageUri;
        // On API 24 and above a content URI is built through FileProvider. The authority string
        // must match the provider declared in the manifest, or getUriForFile throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(context, "com.mall.yougou.trade.provider", file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        return imageUri;
    }

    /**
     * 图片二次采样
     *
     * @param options    图片信息对象
     * @param reqWidth   需要的宽
     * @param reqHeight  需要的高
     * @return
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        float width = options.outWidth;
        float height = options.outHeight;
        // Images already within both requested sizes are not scaled.
        if (height <= reqHeight && width <= reqWidth) {
            return 1;
        }
        // Both dimensions are divided by the larger requested size, rounded, and the larger result
        // is returned. For example, a 4000x3000 image with 800x600 requested uses divisor 800,
        // giving round(3.75)=4 and round(5.0)=5, so the result is 5.
        int sampleHeight = Math.round(height / (reqHeight > reqWidth ? reqHeight : reqWidth));
        int sampleWidth = Math.round(width / (reqHeight > reqWidth ? reqHeight : reqWidth));
        return sampleHeight > sampleWidth ? sampleHeight:sampleWidth;
    }

    private static double rad(double d){
        // Degrees to radians; 180 gives pi.
        return (d * Math.PI / 180.0);
    }

    /**
     * 转换经纬度
     * @param position
     * @return
     */
    public static double[] splitLatLng(String position){
        // Reads the first two comma-separated numbers, so "22.5,114.1" gives [22.5, 114.1]. Empty
        // input returns [0, 0]. If parsing fails partway, values already parsed are kept and the
        // rest stay 0.
        double[] data = new double[2];
        if(TextUtils.isEmpty(position)){
            return data;
        }
        try {
            String[] array = position.split(",");
            data[0] = Double.parseDouble(array[0]);
            data[1] = Double.parseDouble(array[1]);
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * 计算地址
     * @param context
     * @param latitude  纬度
     * @param longitude 经度
     * @return
     */
    public static String getAddressByLatLng(Context context, double latitude, double longitude){
        // Returns the first address line of the first geocoder match. The result is "" when there
        // is no match or the lookup throws IOException.
        String address = "";
        Geocoder geocoder = new Geocoder(context);
        try {
            List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
            Log.e("getAddressByLatLng"," == ");
            if(addressList != null && addressList.size() > 0){
                Address item = addressList.get(0);
                address = item.getAddressLine(0);
            }
        } catch (IOException e) {
            Log.e("getAddressByLatLng"," == " + e.getMessage());
        }
        return address;
    }

    public static String md5(String src) {
        String strDes = null;
        // Null or empty input returns "" without hashing.
        if (src == null || src.length() <= 0) return "";
        try {
            // getBytes uses the platform default charset, so the hash depends on it for non-ASCII
            // text.
            byte[] bt = src.getBytes();
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bt);
            strDes = "";
            for (byte b : md.digest()) {
                String hex = Integer.toHexString(b & 0xff);
                // Pads single-digit bytes so the result is always 32 lowercase hex characters;
                // byte 0x0a gives "0a", not "a".
                if (hex.length() == 1) {
                    strDes += "0" + hex;
                } else {
                    strDes += hex;
                }
            }
            return strDes;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 年月格式化 201901
     * @param year
     * @param month
     * @return
     */
    public static String formatYMDate(int year, int month){
        StringBuilder builder = new StringBuilder();
        builder.append(year);
        // Only the month is zero-padded, so month 3 becomes "03". The year is written as given and
        // the month is not range-checked.
        if(month < 10){
            builder.append("0");
        }
        builder.append(month);
        return builder.toString();
    }

    /**
     * 转化格式 20190101
     * @param year
     * @param month
     * @param day
     * @return
     */
    public static String formatYMDDate(int year, int month, int day){
        StringBuilder builder = new StringBuilder();
        builder.append(year);
        // Month and day are padded to two digits each, so month 3 and day 7 become "03" and "07".
        if(month < 10){
            builder.append("0");
        }
        builder.append(month);
        if(day < 10){
            builder.append("0");
        }
        builder.append(day);
        return builder.toString();
    }

    /**
     * 格式化预约时间
     * 预约格式 08:00-09:00
     * @return
     */
    public static String formatAppointTimeHM(String datetime, int hour){
        try {
            // Parses the start, adds hour hours, and prints both times as HH:mm joined by "-". A
            // start at 08:00 with hour 1 gives 08:00-09:00. If parsing fails, the input string is
            // returned unchanged.
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);

            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            Date date = format2.parse(datetime);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.HOUR_OF_DAY,hour);

            Date endDate = calendar.getTime();
            datetime = format.format(date) + "-" + format.format(endDate);

        } catch (Exception e) {
        }
        return datetime;
    }

    public static String formatAppointTime(String datetime, int hour){
        try {
            // Same as formatAppointTimeHM but prints MM-dd HH:mm for each end, so the month and
            // day of both times are shown.
            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = format2.parse(datetime);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.HOUR_OF_DAY,hour);

            Date endDate = calendar.getTime();
            datetime = format.format(date) + "-" + format.format(endDate);

        } catch (Exception e) {
        }
        return datetime;
    }

    public static String formatRemainTime(long endTime){
        // endTime is expected in epoch seconds, matching the division here.
        long nowTime = System.currentTimeMillis() / 1000;
        return formatRemainTime(endTime, nowTime);
    }

    public static String formatRemainTime(long endTime, long startTime){
        StringBuilder builder = new StringBuilder();
        // Hours are not wrapped at 24. For example, 3725 seconds gives 01時02分05秒, and 90000
        // seconds gives 25時00分00秒.
        long remainSeconds = endTime - startTime;
        long hour = remainSeconds / 3600;
        long minute = (remainSeconds % 3600) / 60;
        long second = (remainSeconds % 3600) % 60;
        if(hour < 10){
            builder.append("0");
        }
        builder.append(hour).append("時");
        if(minute < 10){
            builder.append("0");
        }
        builder.append(minute).append("分");
        if(second < 10){
            builder.append("0");
        }
        builder.append(second).append("秒");
        return builder.toString();
    }

    /**
     * 获取视频文件，截取一帧视频，用于视频封面
     * @param filePath
     * @return
     */
    public static Bitmap getVideoThumb(String filePath) {
        Log.e("getVideoThumb"," == " + filePath);
        // The retriever is released in finally whether or not the frame is read. getFrameAtTime
        // with no argument returns the retriever's default frame.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(filePath);
            return media.getFrameAtTime();
        } finally {
            try {
                media.release();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 格式化 2018-05-18
     * @param year
     * @param month
     * @param day
     * @return
     */
    public static String formatDateByInt(int year, int month, int day){
        StringBuilder builder = new StringBuilder();
        builder.append(year);
        builder.append("-");

        // Month and day are zero-padded and joined with dashes, so month 5 and day 8 become "05"
        // and "08".
        if(month < 10){
            builder.append("0");
        }
        builder.append(month);
        builder.append("-");

        if(day < 10){
            builder.append("0");
        }
        builder.append(day);
        return builder.toString();
    }

    /**
     * 判断是否超过24小时
     * @param datetime
     * @return
     */
    public static boolean beyond24Hour(String datetime){
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = format.parse(datetime);
            long time = date.getTime();
            // Elapsed seconds from the given time to now. A time in the future gives a negative
            // value and returns false, and parse failures also return false.
            long dateDiff = (System.currentTimeMillis() - time) / 1000;
            Log.e("beyond24Hour", time + " == " + dateDiff);
            if(dateDiff >= 24 * 60 * 60){
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static String computeAge(String birthday){
        // Empty input, or input that fails to parse as yyyy-MM-dd, returns "".
        if(TextUtils.isEmpty(birthday)) return "";
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            Date date = simpleDateFormat.parse(birthday);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            Calendar now = Calendar.getInstance();
            int nowYear = now.get(Calendar.YEAR);
            int birthYear = calendar.get(Calendar.YEAR);
            // Starts from the year difference before the birthday adjustment. For example, a birth
            // year 20 years back gives 20, or 19 if the birthday has not yet come this year.
            int age = nowYear - birthYear;
            // One year less while this year's birthday is still to come.
            if (now.get(Calendar.MONTH) < calendar.get(Calendar.MONTH) || now.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                    && now.get(Calendar.DAY_OF_MONTH) < calendar.get(Calendar.DAY_OF_MONTH)) {
                age--;
            }
            return String.valueOf(age);
        } catch (Exception e) {
        }
        return "";
    }

    public static String formatFileSize(long size){
        // Integer division truncates: 1536 gives "1kb", and anything under 1024 gives "0kb".
        return size / 1024 + "kb";
    }

    public static String computeDistance(int distance){
        // Meters are truncated to whole kilometers: 2500 gives "<2Km", and anything under 1000
        // gives "<0Km".
        int km = distance / 1000;
        return "<" + km + "Km";
    }

    /**
     * 将字符串转为 RequestBody
     * @param src
     * @return
     */
    public static RequestBody generateMultipartFormBody(String src){
        // Wraps plain text as a request body typed multipart/form-data so it can be sent as a form
        // part.
        return RequestBody.create(src, MediaType.parse("multipart/form-data"));
    }

    /**
     * Built on the first generateApiToken call and reused after that.
     */
    private static MessageDigest apiTokenMessageDigest;
    private static SimpleDateFormat dateFormat;
    /**
     * Hex digits indexed by nibble value.
     */
    private static String[] chars = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    /**
     * 用当天日期（GMT+8）加固定后缀的MD5作为接口token，按天变化
     * @return
     */
    public static String generateApiToken(){
        String token = "";
        try {
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // The day is fixed to GMT+8 whatever the device time zone, so the token changes at
                // that zone's midnight.
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            }
            token = dateFormat.format(new Date()) + "YOUR_API_TOKEN_SALT";
            if (apiTokenMessageDigest == null) {
                apiTokenMessageDigest = MessageDigest.getInstance("MD5");
            }
            // digest(byte[]) also resets the cached MessageDigest, so the next call starts from a
            // clean state.
            byte[] array = apiTokenMessageDigest.digest(token.getBytes());
            StringBuilder md5 = new StringBuilder(32);
            for (byte anArray : array) {
                // High nibble first, then low nibble; byte 0xA3 gives "a3".
                md5.append(chars[((anArray & 0xF0) >>> 4)]).append(chars[(anArray & 0xF)]);
            }
            token = md5.toString();
        }catch (Exception e){
        }
        return token;
    }

    public static File getImageCacheFile(String url){
        return null;
    }

}
