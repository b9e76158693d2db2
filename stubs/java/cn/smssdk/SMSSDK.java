// Stand-in for MobSDK's SMS service (cn.smssdk.SMSSDK): makes a code for a well-formed phone
// number, delivers it to the log (tag "SMSSDK"), checks a submitted code against the one sent,
// and answers every registered handler on a background thread.
package cn.smssdk;

import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SMSSDK {
    public static final int RESULT_ERROR = 0;
    public static final int RESULT_COMPLETE = -1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final List<EventHandler> handlers = new ArrayList<>();
    private static final Map<String, String> sentCodes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "SMSSDK");
        t.setDaemon(true);
        return t;
    });

    public static void registerEventHandler(EventHandler handler) {
        synchronized (handlers) {
            if (!handlers.contains(handler)) handlers.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        synchronized (handlers) {
            handlers.remove(handler);
        }
    }

    public static void getVerificationCode(String country, String phone) {
        worker.execute(() -> {
            if (!isWellFormed(country, phone)) {
                answer(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new Throwable("malformed phone number: " + phone));
                return;
            }
            String code = String.format("%06d", random.nextInt(1000000));
            synchronized (sentCodes) {
                sentCodes.put(country + ":" + phone, code);
            }
            // This stub only writes the code to the log, unlike MobSDK's SMSSDK, which sends the
            // code to the phone as a text message.
            Log.i("SMSSDK", "verification code for +" + country + " " + phone + ": " + code);
            answer(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
        });
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        worker.execute(() -> {
            String sent;
            synchronized (sentCodes) {
                sent = sentCodes.get(country + ":" + phone);
                if (sent != null && sent.equals(code)) sentCodes.remove(country + ":" + phone);
            }
            if (sent == null || !sent.equals(code)) {
                answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("wrong verification code"));
                return;
            }
            Map<String, Object> data = new HashMap<>();
            data.put("country", country);
            data.put("phone", phone);
            answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        });
    }

    private static boolean isWellFormed(String country, String phone) {
        if (country == null || phone == null) return false;
        return phone.matches("86".equals(country) ? "1[3-9]\\d{9}" : "\\d{5,15}");
    }

    private static void answer(int event, int result, Object data) {
        List<EventHandler> current;
        synchronized (handlers) {
            current = new ArrayList<>(handlers);
        }
        for (EventHandler handler : current) {
            handler.afterEvent(event, result, data);
        }
    }
}
