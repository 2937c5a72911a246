/*
 * Declares an empty class with no fields or methods.
 */
package com.huawei.launcher;

public class GestureController {
	
}
