/*
 * Pairs a color's name with its integer value.
 */
package com.huawei.launcher;

public class ThemeColor {
    public String Name;
    public Integer Color;

    public ThemeColor(String name, Integer color) {
        Name = name;
        Color = color;
    }
}
