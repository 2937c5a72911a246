/*
 * Callbacks for scrolling one step right or left during drags.
 */
package com.huawei.launcher;

public interface DragScroller {
    void scrollRight();

    void scrollLeft();
}
