/*
 * Overridable left and right click callbacks taking a position; both default to doing nothing.
 */
package bradafen.lawyerpro.utilities;

public class SwipeControllerActions {

    public void onLeftClicked(int position) {
    }

    public void onRightClicked(int position) {
    }
}
