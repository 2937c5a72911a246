/*
 * Holds the six built-in workspace transitions and finds the one whose name equals the active
 * transition setting, caching that match in mActiveTransition. getActiveTransition scans the list
 * again only when the cached transition is missing or its name no longer matches the setting.
 * recycle empties the list and the cache, after which no transition can be found.
 */
package com.huawei.launcher;

import java.util.ArrayList;

/**
 * Manages and stores the behavior of different transition effects in the workspace.
 * 
 */
public class WorkspaceTransitions {

    private static final int DEFAULT_WORKSPACE_TRANSITIONS_COUNT = 6;
    /**
     * The initial capacity matches the six transitions the constructor adds.
     */
    public ArrayList<WorkspaceTransition> mWorkspaceTransitions = new ArrayList<WorkspaceTransition>(
            DEFAULT_WORKSPACE_TRANSITIONS_COUNT);
    public WorkspaceTransition mActiveTransition = null;

    public WorkspaceTransitions() {
        // The list is always empty in a new instance, so all six defaults are always added.
        if (mWorkspaceTransitions.size() == 0) {
            /** Load the default transitions. */
            mWorkspaceTransitions.add(new NormalTransition());
            mWorkspaceTransitions.add(new FastCubeTransition());
            mWorkspaceTransitions.add(new StretchTransition());
            mWorkspaceTransitions.add(new RotationTransition());
            mWorkspaceTransitions.add(new FastFlipTransition());
            mWorkspaceTransitions.add(new FastFlipTransition2());
        }
    }

    /**
     * Invalidates all transitions.
     */
    public void invalidateTransitions() {
        int size = mWorkspaceTransitions.size();
        for (int n = 0; n < size; n++) {
            WorkspaceTransition transition = mWorkspaceTransitions.get(n);
            transition.invalidate();
        }
    }

    /**
     * Clears an old draw environment to restart again.
     */
    public void recycle() {
        try {
            // Once recycled, getActiveTransition finds nothing and returns null, because the list
            // stays empty.
            mWorkspaceTransitions.clear();
            mActiveTransition = null;
        } catch (Exception e) {
            /* Ignore */
        }
    }

    /**
     * Returns the transition whose name matches the active transition setting.
     */
    public WorkspaceTransition getActiveTransition() {
        // The name comparison lets a setting change take effect on the next call without any
        // explicit invalidation.
        if (mActiveTransition == null
                || !mActiveTransition.getName().equals(AppearanceSettings.ACTIVE_WORKSPACE_TRANSITION)) {
            int size = mWorkspaceTransitions.size();
            for (int n = 0; n < size; n++) {
                WorkspaceTransition transition = mWorkspaceTransitions.get(n);
                String name = transition.getName();
                // The first transition whose name matches wins; if none matches, the previous
                // cached transition, or null, is returned unchanged.
                if (name.equals(AppearanceSettings.ACTIVE_WORKSPACE_TRANSITION)) {
                    mActiveTransition = transition;
                    break;
                }
            }
            return mActiveTransition;
        } else {
            return mActiveTransition;
        }
    }
}
