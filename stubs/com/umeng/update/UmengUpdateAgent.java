// Stand-in for the Umeng update SDK class UmengUpdateAgent; not the real SDK.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

/** Only logs: no update is ever looked for. */
public class UmengUpdateAgent {
	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "update");
	}
}
