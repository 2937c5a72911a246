/*
 * An image button driven by two actions. The normal action supplies the drawables and runs on a
 * tap or a long press. The optional drop action takes over the image during a drag and runs on a
 * drop. The drag controller calls onDragStart, then onDragEnter and onDragExit as the pointer
 * crosses, then acceptDrop and onDrop, and finally onDragEnd, which restores the normal drawables.
 * setNormalAction reloads the image at once.
 */
package com.huawei.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * A toolbar button: a tap runs its normal action, a long press the action's long-click variant.
 * With a drop action it is also a drop target, showing that action while a drag runs.
 */
public class ToolbarButton extends ImageView implements DragController.DragListener, DropTarget {
    /**
     * With null the button shows no image and taps do nothing.
     */
    private ToolbarAction mNormalAction;
    private ToolbarAction mDropAction;

    public ToolbarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mNormalAction != null) {
                    mNormalAction.executeAction();
                }
            }
        });
        setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (mNormalAction != null) {
                    mNormalAction.executeLongClickAction();
                }
                // Returns true even without an action, so the long press is consumed and no click
                // follows it.
                return true;
            }
        });
    }

    public void setNormalAction(ToolbarAction action) {
        mNormalAction = action;
        onLoadDrawables();
    }

    /**
     * Null makes the button refuse every drop.
     */
    public void setDropAction(ToolbarAction action) {
        mDropAction = action;
    }

    /**
     * The normal action's drawable, with its pressed drawable while pressed.
     */
    public void onLoadDrawables() {
        if (mNormalAction == null) {
            setImageDrawable(null);
            return;
        }
        StateListDrawable states = new StateListDrawable();
        // The pressed state is added first because StateListDrawable uses the first matching
        // entry, and the empty set added next matches every state.
        states.addState(View.PRESSED_ENABLED_STATE_SET, mNormalAction.getDrawablePressed());
        states.addState(new int[0], mNormalAction.getDrawable());
        setImageDrawable(states);
    }

    /**
     * The view id identifies this listener to the drag controller.
     */
    public int getDragListenerId() {
        return getId();
    }

    public void onDragStart(View view, DragSource source, Object info, int dragAction) {
        if (mDropAction != null) {
            // Any running drag shows the unpressed drop drawable; onDragEnter switches it to the
            // pressed one.
            setImageDrawable(mDropAction.getDrawable());
        }
    }

    public void onDragEnd() {
        onLoadDrawables();
    }

    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        // Once a drop action is set, anything that is dragged is accepted.
        return mDropAction != null;
    }

    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        mDropAction.executeAction(dragInfo);
    }

    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        if (mDropAction != null) {
            setImageDrawable(mDropAction.getDrawablePressed());
        }
    }

    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        if (mDropAction != null) {
            setImageDrawable(mDropAction.getDrawable());
        }
    }

    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
    }

    public Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo,
            Rect recycle) {
        // No estimated drop rectangle is given for this target.
        return null;
    }
}
