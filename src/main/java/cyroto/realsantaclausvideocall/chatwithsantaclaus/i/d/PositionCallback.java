/*
 * Reports a click on the item at the given position.
 */
package cyroto.realsantaclausvideocall.chatwithsantaclaus.i.d;

public interface PositionCallback {
    void onClick(int position);
}
