package com.huawei.launcher;

import android.graphics.Canvas;

/**
 * A workspace transition effect. WorkspaceTransitions picks it when getName equals
 * AppearanceSettings.ACTIVE_WORKSPACE_TRANSITION. If two transitions share a name, the one earlier
 * in the list wins.
 */
public interface WorkspaceTransition {
    /**
     * Draws the specified workspace according to the transition.
     * 
     * @param canvas
     * @param workspace
     */
    public void draw(Canvas canvas, Workspace workspace);

    /**
     * Draws the background of a specified workspace.
     * 
     * @param canvas
     * @param workspace
     */
    public void drawBackground(Canvas canvas, Workspace workspace);

    /**
     * Draws a specified screen of the background of a specified workspace.
     * 
     * @param canvas
     * @param workspace
     * @param screen that should be drawn
     */
    public void drawBackgroundScreen(Canvas canvas, Workspace workspace, int screen);

    /**
     * If true, workspace uses the bitmap transition cache for the draw method.
     */
    public boolean isCacheable();

    /**
     * True if the transition uses a background cache.
     */
    public boolean isBackgroundCacheable();

    /**
     * True if the transition supports rotation.
     */
    public boolean supportsRotate();

    /**
     * Invalidated the transition.
     * 
     */
    public void invalidate();

    /**
     * Get the transition name.
     */
    public String getName();

    /**
     * Clears an old transition.
     */
    public void clear();
}
