// Stand-in for the 7moor customer service SDK (com.m7.imkfsdk): asks Android for permissions and
// goes on only when all of them are granted.
package com.m7.imkfsdk.utils.permission;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks through a one-shot launcher per call; the callback runs only when every permission is
 * granted, never on refusal.
 */
public class PermissionXUtil {

    public interface OnGrantedCallback {
        void onGranted();
    }

    private static final AtomicInteger nextKey = new AtomicInteger();

    public static void checkPermission(FragmentActivity activity, OnGrantedCallback callback, String... permissions) {
        @SuppressWarnings("unchecked")
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("permissionx#" + nextKey.getAndIncrement(),
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    launcher[0].unregister();
                    if (!result.isEmpty() && !result.containsValue(false)) {
                        callback.onGranted();
                    }
                });
        launcher[0].launch(permissions);
    }
}
