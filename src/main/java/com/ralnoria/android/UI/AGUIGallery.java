/*
 * Declares AGUIGallery as a subclass of AGUI with no members of its own.
 */
package com.ralnoria.android.UI;

public class AGUIGallery extends AGUI {
	
}
