/*
 * ItemTouchHelper drives each swipe. onSelectedChanged picks the row, onChildDraw tracks its
 * offset while held and decides on release whether it stays open, then pins the open offset to one
 * button width. The callbacks and the tap listener share buttonShowedState, currentItemViewHolder
 * and buttonInstance, the rectangle onDraw last painted. The tap listener is added on the first
 * onChildDraw for a RecyclerView, so taps are handled only after a swipe has been drawn.
 * closeButtons resets the state and the row's translation.
 */
package bradafen.lawyerpro.utilities;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import bradafen.lawyerpro.R;

/**
 * Swipe buttons for list rows. Swiping a row right uncovers an edit button on its left, swiping it
 * left a delete button on its right; the row stays open until the button or anything else is
 * tapped. A tap on the button calls onLeftClicked (edit) or onRightClicked (delete) with the row's
 * position. The list's item decoration draws the buttons through onDraw(Canvas).
 */
public class SwipeController extends ItemTouchHelper.Callback {

    /**
     * Converted to pixels by buttonWidth; for example, 80 dp at density 2.0 gives 160 px.
     */
    private static final float BUTTON_WIDTH_DP = 80;

    private final SwipeControllerActions buttonsActions;
    /**
     * GONE, LEFT_VISIBLE (edit uncovered) or RIGHT_VISIBLE (delete uncovered). It always describes
     * currentItemViewHolder, so at most one row is open.
     */
    private ButtonsState buttonShowedState = ButtonsState.GONE;
    private RecyclerView.ViewHolder currentItemViewHolder;
    /**
     * Set by onDraw and nulled whenever nothing is open, so taps are tested only against a button
     * that was drawn.
     */
    private RectF buttonInstance;
    /**
     * Offset at the last frame the finger was down. A positive value means a swipe to the right.
     */
    private float lastActiveDx;
    /**
     * Keeps the tap listener from being added twice to the same list. It is invalidated after a
     * close.
     */
    private RecyclerView attachedRecyclerView;

    public SwipeController(SwipeControllerActions buttonsActions) {
        this.buttonsActions = buttonsActions;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // No drag directions, so rows can't be reordered; swipes both ways.
        return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // Moving rows is turned off.
        return false;
    }

    /**
     * Left empty, since the thresholds below never let a row be swiped out.
     */
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    /**
     * A row is never swiped away: released, it settles with its button uncovered or closes.
     */
    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        return Float.MAX_VALUE;
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        // Same for flings: no speed counts as a swipe-out.
        return Float.MAX_VALUE;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Returns at once after the first call for this list.
        attachTapListener(recyclerView);
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            float buttonWidth = buttonWidth(recyclerView);
            if (isCurrentlyActive) {
                // Tracks the finger so the release position is known when isCurrentlyActive turns
                // false.
                lastActiveDx = dX;
            } else if (buttonShowedState == ButtonsState.GONE && viewHolder == currentItemViewHolder
                    && Math.abs(lastActiveDx) >= buttonWidth) {
                // Released past the button width: the row stays open on that side.
                buttonShowedState = lastActiveDx > 0 ? ButtonsState.LEFT_VISIBLE : ButtonsState.RIGHT_VISIBLE;
            }
            // Only the chosen row is pinned. For example, at density 2 an open left row is drawn
            // at dX 160 while ItemTouchHelper animates it back toward 0.
            if (viewHolder == currentItemViewHolder) {
                if (buttonShowedState == ButtonsState.LEFT_VISIBLE) {
                    dX = buttonWidth;
                } else if (buttonShowedState == ButtonsState.RIGHT_VISIBLE) {
                    dX = -buttonWidth;
                }
            }
        }
        // Other rows and non-swipe actions are drawn with their own dX.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // A new swipe first closes any open row. Resetting lastActiveDx to 0 keeps a short drag
        // from reusing the previous row's offset.
        if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            closeButtons();
            currentItemViewHolder = viewHolder;
            lastActiveDx = 0;
        }
    }

    /**
     * An open row keeps its offset once the settle animation ends.
     */
    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Skipping super leaves the open row translated. closeButtons clears it later through the
        // default UI util.
        if (viewHolder != currentItemViewHolder || buttonShowedState == ButtonsState.GONE) {
            super.clearView(recyclerView, viewHolder);
        }
    }

    /**
     * Draws the uncovered button of the open row, if any.
     */
    public void onDraw(Canvas c) {
        // Reset first, so a closed row leaves no rectangle for the tap listener to hit.
        buttonInstance = null;
        if (currentItemViewHolder == null || buttonShowedState == ButtonsState.GONE) {
            return;
        }
        View itemView = currentItemViewHolder.itemView;
        float buttonWidth = buttonWidth(itemView);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        String label;
        if (buttonShowedState == ButtonsState.LEFT_VISIBLE) {
            // Covers the strip on the left from which the row slid away.
            buttonInstance = new RectF(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + buttonWidth, itemView.getBottom());
            paint.setColor(ContextCompat.getColor(itemView.getContext(), R.color.colorPrimary));
            label = "EDIT";
        } else {
            // The right-hand strip, for a row swiped left.
            buttonInstance = new RectF(itemView.getRight() - buttonWidth, itemView.getTop(), itemView.getRight(), itemView.getBottom());
            paint.setColor(ContextCompat.getColor(itemView.getContext(), R.color.colorHoloRed));
            label = "DELETE";
        }
        c.drawRect(buttonInstance, paint);

        paint.setColor(Color.WHITE);
        // 14 sp, following the user's font scale.
        paint.setTextSize(14 * itemView.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        // Centers the text vertically because ascent is negative. For example, ascent -20 and
        // descent 6 put the baseline 7 px below centerY.
        float textY = buttonInstance.centerY() - (paint.descent() + paint.ascent()) / 2;
        c.drawText(label, buttonInstance.centerX(), textY, paint);
    }

    private void attachTapListener(RecyclerView recyclerView) {
        if (attachedRecyclerView == recyclerView) {
            return;
        }
        attachedRecyclerView = recyclerView;
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Only a fresh touch while a row is open is looked at. Moves and lifts pass
                // through.
                if (buttonShowedState == ButtonsState.GONE || e.getActionMasked() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                if (buttonInstance != null && buttonInstance.contains(e.getX(), e.getY())) {
                    // The tap is completed in onTouchEvent.
                    return true;
                }
                // A touch anywhere else closes the row and still reaches the list, so scrolling or
                // tapping another row works as usual.
                closeButtons();
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Only the finger lifting completes a tap.
                if (e.getActionMasked() != MotionEvent.ACTION_UP || currentItemViewHolder == null) {
                    return;
                }
                // Read before closeButtons resets the state.
                ButtonsState tappedButton = buttonShowedState;
                // NO_POSITION when the row no longer has an adapter position, for example after
                // its data changed; then no action runs.
                int position = currentItemViewHolder.getAdapterPosition();
                // The finger may have slid off the button since the touch began; then the row just
                // closes.
                boolean onButton = buttonInstance != null && buttonInstance.contains(e.getX(), e.getY());
                closeButtons();
                if (onButton && position != RecyclerView.NO_POSITION) {
                    if (tappedButton == ButtonsState.LEFT_VISIBLE) {
                        buttonsActions.onLeftClicked(position);
                    } else if (tappedButton == ButtonsState.RIGHT_VISIBLE) {
                        buttonsActions.onRightClicked(position);
                    }
                }
            }
        });
    }

    private void closeButtons() {
        // Returns early when nothing is open, so every new swipe can call it.
        if (buttonShowedState == ButtonsState.GONE) {
            return;
        }
        buttonShowedState = ButtonsState.GONE;
        buttonInstance = null;
        if (currentItemViewHolder != null) {
            // Moves the row back to zero offset, which clearView skipped while it was open.
            getDefaultUIUtil().clearView(currentItemViewHolder.itemView);
        }
        if (attachedRecyclerView != null) {
            // Redraws the list so onDraw stops painting the button.
            attachedRecyclerView.invalidate();
        }
    }

    private static float buttonWidth(View view) {
        // dp times screen density gives pixels.
        return BUTTON_WIDTH_DP * view.getResources().getDisplayMetrics().density;
    }
}
