package com.huawei.launcher;

import android.view.View;

/**
 * Starts drags and tells the registered listeners when a drag starts and ends.
 */
public interface DragController {

    /**
     * These values are passed as dragAction to startDrag and onDragStart.
     */
    static final int DRAG_ACTION_COPY = 1;
    static final int DRAG_ACTION_MOVE = 2;

    void addDragListener(DragListener l);

    void removeDragListener(DragListener l);

    boolean isDragging();

    void startDrag(View v, DragSource source, Object dragInfo, int dragAction);

    public interface DragListener {

        /**
         * A drag event has been started.
         */
        void onDragStart(View view, DragSource source, Object info, int dragAction);

        /**
         * The drag event has terminated.
         */
        void onDragEnd();

        /**
         * Return the DragListener id.
         */
        int getDragListenerId();
    }

}
