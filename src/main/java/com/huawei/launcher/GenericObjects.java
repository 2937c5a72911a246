/*
 * Returns its argument unchanged as an Object, with no conversion or check.
 */
package com.huawei.launcher;

public class GenericObjects
{
    public static Object Cast(final Object obj) {
        return obj;
    }
}
