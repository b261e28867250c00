/*
 * Package-private three-value state: gone, left visible or right visible.
 */
package bradafen.lawyerpro.utilities;

enum ButtonsState {
    GONE,
    LEFT_VISIBLE,
    RIGHT_VISIBLE
}
