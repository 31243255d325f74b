/*
 * Receives an action string for a list position, as NavigationHelper.performAction forwards it.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.i.d;

public interface ActionListener {
    void onAction(int position, String action);
}
