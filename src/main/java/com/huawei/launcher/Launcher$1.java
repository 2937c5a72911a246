/*
 * An empty package-private class with no fields, constructors of its own or methods.
 */
package com.huawei.launcher;

class Launcher$1 {
}
