/*
 * Declares AGUIListener, an interface with no methods for classes to implement.
 */
package com.ralnoria.android.UI;

public interface AGUIListener {
	
}
