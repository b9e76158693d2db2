package com.mall.yougou.trade.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * The file path behind a picked Uri: a file Uri's own path; for a content Uri the path the
     * media store tells, or else a copy of the content in the cache dir. Null when it can't be read.
     */
    public static String getFilePathByUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }

        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                String path = index >= 0 ? cursor.getString(index) : null;
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) { }

        // Newer systems keep the path from apps: the content is copied into the app's cache.
        File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            return null;
        }
        return file.getAbsolutePath();
    }
}
