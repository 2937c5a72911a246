/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.huawei.launcher;

class SoftHashMap$1 {
}
