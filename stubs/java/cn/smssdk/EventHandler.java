// Stand-in for MobSDK's SMS service (cn.smssdk.EventHandler): the callback SMSSDK answers.
package cn.smssdk;

public class EventHandler {

    /** Called off the main thread; data is never null (a Throwable on error). */
    public void afterEvent(int event, int result, Object data) {
    }
}
