/*
 * Single-method callback that receives a ChangeObserver as its argument.
 */
package unnamed;

public interface ChangeObserver {
    void onChanged(ChangeObserver changeObserver);
}
