/*
 * Declares an empty public class, AGUI, which AGUIGallery extends.
 */
package com.ralnoria.android.UI;

public class AGUI {
	
}
