/*
 * A callback that takes no arguments and returns nothing.
 */
package com.renlaria.android.functions;

public interface VoidF0 {
	void f();
}
