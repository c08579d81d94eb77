/*
 * Lets the user swipe a RecyclerView row far enough to hold it open, instead of removing it, and
 * turns a tap on the drawn red DELETE area into a SwipeListener callback. While a swipe is in
 * progress, onChildDraw installs touch listeners on the RecyclerView. Each listener replaces the
 * one before it, in three stages: swipe release, next press and next release. Between those
 * stages, convertToAbsoluteDirection returns no direction so ItemTouchHelper does not finish the
 * swipe. The listeners and the drawing methods share swipeState, isSwipeActive, deleteButtonRect
 * and currentViewHolder.
 */
package com.zaltezo.murisimobile;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

class SwipeToDeleteCallback extends ItemTouchHelper.Callback {

    private boolean isSwipeActive = false;
    private VisibilityMode swipeState = VisibilityMode.GONE;
    /**
     * Tap target for the button. drawDeleteButton sets it only in the RIGHT_VISIBLE state and
     * nulls it otherwise.
     */
    private RectF deleteButtonRect = null;
    private RecyclerView.ViewHolder currentViewHolder = null;
    private SwipeListener swipeListener = null;

    public SwipeToDeleteCallback(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }



    /**
     * On the release after an opened row is pressed, redraws the row at offset 0, swaps in a
     * listener that ignores touches, re-enables child clicks and resets the state to GONE. If the
     * release point lies inside deleteButtonRect, RIGHT_VISIBLE reports onSwiped and LEFT_VISIBLE
     * reports onItemSelected, each with the adapter position.
     */
    private void attachUpTouch(final Canvas canvas, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    SwipeToDeleteCallback.super.onChildDraw(canvas, recyclerView, viewHolder, 0f, dY, actionState, isCurrentlyActive);
                    recyclerView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                    setChildrenClickable(recyclerView, true);
                    isSwipeActive = false;
                    if(swipeListener != null) {
                        if(deleteButtonRect != null && deleteButtonRect.contains(event.getX(), event.getY())) {
                            if(swipeState == VisibilityMode.LEFT_VISIBLE) swipeListener.onItemSelected(viewHolder.getAdapterPosition());
                            else if(swipeState == VisibilityMode.RIGHT_VISIBLE) swipeListener.onSwiped(viewHolder.getAdapterPosition());
                        }
                    }
                    swipeState = VisibilityMode.GONE;
                    currentViewHolder = null;
                }
                return false;
            }
        });
    }

    /**
     * Arms the release handler only on the next press, so the release that opened the row is not
     * counted as a tap.
     */
    private void attachDownTouch(final Canvas canvas, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    attachUpTouch(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                return false;
            }
        });
    }

    private void drawDeleteButton(Canvas canvas, RecyclerView.ViewHolder viewHolder) {
        View itemView = viewHolder.itemView;

        //draw red delete button
        Paint paint = new Paint();
        // The button is a 230-pixel strip at the row's right edge, spanning the row's full height.
        // For a row ending at x 1080 it covers x 850 to 1080.
        RectF buttonRect = new RectF(itemView.getRight() - 230, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        paint.setColor(Color.RED);
        canvas.drawRoundRect(buttonRect, 16, 16, paint);
        drawButtonText("DELETE", canvas, buttonRect, paint);
        deleteButtonRect = null;
        if(swipeState == VisibilityMode.RIGHT_VISIBLE) deleteButtonRect = buttonRect;
    }

    private void setChildrenClickable(RecyclerView recyclerView, boolean enabled) {
        // Blocks clicks on the attached rows while one is held open, so the tap that closes it
        // does not also click a row.
        int children = recyclerView.getChildCount();
        for(int index = 0; index < children; index++)
            recyclerView.getChildAt(index).setClickable(enabled);
    }

    private void drawButtonText(String buttonText, Canvas canvas, RectF button, Paint paint) {
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setTextSize(60);
        float textWidth = paint.measureText(buttonText);
        // Centres the text horizontally from its measured width. With a 200-pixel-wide label and a
        // button centre at x 965, the text starts at x 865.
        canvas.drawText(buttonText, button.centerX() - (textWidth / 2), button.centerY() + 30, paint);
    }

    private void attachSwipeTouch(final Canvas canvas, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only release or cancel counts. dX is the offset captured when this listener was
                // attached: more than 250 pixels left gives RIGHT_VISIBLE, more than 250 right
                // gives LEFT_VISIBLE, and anything in between keeps GONE.
                isSwipeActive = event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP;
                if(isSwipeActive) {
                    if(dX < -250) swipeState = VisibilityMode.RIGHT_VISIBLE;
                    else if(dX > 250) swipeState = VisibilityMode.LEFT_VISIBLE;
                    if(swipeState != VisibilityMode.GONE) {
                        attachDownTouch(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                        setChildrenClickable(recyclerView, false);
                    }
                }
                return false;
            }
        });
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // After a release, 0 is returned once so the row is not treated as swiped away. The flag
        // then stays set only while a row is open.
        if(isSwipeActive) {
            isSwipeActive = swipeState != VisibilityMode.GONE;
            return 0;     //disable swipe on touch drag
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) { }

    /**
     * Paints the button over the last row passed to onChildDraw. Nothing is painted before any row
     * has been drawn.
     */
    public void drawOverlay(Canvas canvas) {
        if(currentViewHolder != null) {
            drawDeleteButton(canvas, currentViewHolder);
        }
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if(actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            if(swipeState != VisibilityMode.GONE) {
                // While RIGHT_VISIBLE, the row is drawn at least 250 pixels left. A dX of -100
                // becomes -250, while -400 stays as it is.
                if(swipeState == VisibilityMode.RIGHT_VISIBLE) dX = Math.min(dX, -250);
                super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
            else {
                // Reattached on every swipe frame while no row is open, so the release handler
                // sees the latest dX.
                attachSwipeTouch(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }
        if(swipeState == VisibilityMode.GONE) super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        currentViewHolder = viewHolder;
    }
}
