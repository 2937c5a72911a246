/*
 * Drag origin: receives its controller and the drop's target and outcome.
 */
package com.huawei.launcher;

import android.view.View;

interface DragSource {
    void setDragger(DragController dragger);

    void onDropCompleted(View target, boolean success);
}
