/*
 * Callback with a start notice and an end carrying a Boolean result.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.i.d;

public interface LoadCallback {
    void onStart();

    void onEnd(Boolean result);
}
