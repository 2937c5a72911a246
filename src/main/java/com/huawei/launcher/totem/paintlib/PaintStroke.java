/*
 * Holds the fixed tool type that PaintServer.createObject gives each new paint object.
 */
package com.huawei.launcher.totem.paintlib;

/**
 * The stroke style of a paint object: the tool it was made with (2 pen, 3 erase, 4 symbol, 5 text).
 */
public class PaintStroke {
    public final int mType;

    public PaintStroke(int type) {
        mType = type;
    }
}
