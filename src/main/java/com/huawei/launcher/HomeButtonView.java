/*
 * An image view that moves focus to the all-apps view when a directional move finds no next view
 * in certain directions, then lets ImageView handle the move as usual.
 */
package com.huawei.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class HomeButtonView extends ImageView {

    public HomeButtonView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, final int direction) {
        // Orientation value 1 redirects up, left and down; any other value redirects up, left and
        // right.
        if(ActivityController.SCREEN_ORIENTATION == 1) {
                if (direction == View.FOCUS_UP || direction == View.FOCUS_LEFT || direction == View.FOCUS_DOWN) {
                    ViewController controller =
                        (ViewController) Launcher.getActiveInstance().
                        getController(ViewController.VIEW_CONTROLLER);
                    AllApps allApps = controller.getAllApps();
                    allApps.setFocus();
                }
        } else {
            if (direction == View.FOCUS_UP || direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
                ViewController controller =
                    (ViewController) Launcher.getActiveInstance().
                    getController(ViewController.VIEW_CONTROLLER);
                AllApps allApps = controller.getAllApps();
                allApps.setFocus();
            }
        }

        // The move is still passed to ImageView after any focus change, so its result decides what
        // is returned.
        return super.dispatchUnhandledMove(focused, direction);
    }
}
