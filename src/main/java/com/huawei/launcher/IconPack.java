/*
 * A Theme subclass with no members of its own; the no-argument constructor gives an empty name and
 * package.
 */
package com.huawei.launcher;

/**
 * An icon pack: a theme package listed for its icons, with its name, package and icon.
 */
public class IconPack extends Theme {

    public IconPack() {
        super("", "");
    }

    public IconPack(String name, String packageName) {
        super(name, packageName);
    }
}
