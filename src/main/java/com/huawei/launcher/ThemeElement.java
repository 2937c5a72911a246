/*
 * Descriptor for one themed element: strings for normal, pressed and focused drawables in portrait
 * and landscape, three state colors and a type, all initially null.
 */
package com.huawei.launcher;

public class ThemeElement {
    public String DrawableNormal;
    public String DrawablePressed;
    public String DrawableFocused;
    public String DrawableLandscapeNormal;
    public String DrawableLandscapePressed;
    public String DrawableLandscapeFocused;
    public String ColorNormal;
    public String ColorPressed;
    public String ColorFocused;
    public String Type;

    public ThemeElement() { }
}
