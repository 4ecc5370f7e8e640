/*
 * Callback contract that receives an intent together with the context it arrived in.
 */
package nornelin.content;

public interface BroadcastReceiver {
    void onReceive(Context context, Intent intent);
}
