package com.huawei.launcher;

import android.graphics.Rect;

/**
 * A view that can receive dragged objects. x and y locate the drag, and xOffset and yOffset locate
 * the original touch within the dragged object. The object's top-left corner is at x - xOffset, y
 * - yOffset: for example, a touch 10 px into an icon at x 100 puts the icon's left edge at 90.
 * acceptDrop tells whether onDrop would take the object, and estimateDropLocation may fill the
 * given Rect rather than allocating one.
 */
public interface DropTarget {
    /**
     * Handle an object being dropped on the DropTarget
     * 
     * @param source DragSource where the drag started
     * @param x X coordinate of the drop location
     * @param y Y coordinate of the drop location
     * @param xOffset Horizontal offset with the object being dragged where the original touch happened
     * @param yOffset Vertical offset with the object being dragged where the original touch happened
     * @param dragInfo Data associated with the object being dragged
     */
    void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);

    /**
     * React to an object being dragged over the DropTarget
     * 
     * @param source DragSource where the drag started
     * @param x X coordinate of the drag location
     * @param y Y coordinate of the drag location
     * @param xOffset Horizontal offset with the object being dragged where the original touch happened
     * @param yOffset Vertical offset with the object being dragged where the original touch happened
     * @param dragInfo Data associated with the object being dragged
     */
    void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);

    /**
     * Check if a drop action can occur at, or near, the requested location.
     * 
     * @param source DragSource where the drag started
     * @param x X coordinate of the drop location
     * @param y Y coordinate of the drop location
     * @param xOffset Horizontal offset with the object being dragged where the original touch happened
     * @param yOffset Vertical offset with the object being dragged where the original touch happened
     * @param dragInfo Data associated with the object being dragged
     * @return True if the drop will be accepted, false otherwise.
     */
    boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);

    /**
     * Estimate the surface area where this object would land if dropped at the given location.
     * 
     * @param source DragSource where the drag started
     * @param x X coordinate of the drop location
     * @param y Y coordinate of the drop location
     * @param xOffset Horizontal offset with the object being dragged where the original touch happened
     * @param yOffset Vertical offset with the object being dragged where the original touch happened
     * @param dragInfo Data associated with the object being dragged
     * @param recycle {@link Rect} object to be possibly be recycled.
     * @return Estimated area that would be occupied if object was dropped at the given location.
     */
    Rect estimateDropLocation(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo,
            Rect recycle);

    /**
     * The DragController has entered this DropTarget's bounds
     */
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);

    /**
     * The DragController has left this DropTarget's bounds
     */
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);

}
