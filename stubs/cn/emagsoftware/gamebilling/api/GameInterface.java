// Stand-in for the China Mobile game-billing SDK class GameInterface; not the real SDK.
package cn.emagsoftware.gamebilling.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.util.HashSet;

/**
 * Answers as a billing service where nothing is paid: getActivateFlag is false and doBilling
 * calls back onBillingFail, unless setActivateFlag (for tests only) has marked the product paid.
 */
public class GameInterface {
	public interface BillingCallback {
		void onBillingSuccess(String billingIndex);
		void onBillingFail(String billingIndex);
		void onUserOperCancel(String billingIndex);
	}

	public interface GameExitCallback {
		void onConfirmExit();
		void onCancelExit();
	}

	public interface AnimationCompleteCallback {
		void onAnimationCompleted(boolean isMusicEnabled);
	}

	private static final String TAG = "GameInterface";
	private static HashSet<String> paid = new HashSet<String>();

	/** For tests only: marks a product paid or unpaid. Nothing in the game calls it. */
	public static void setActivateFlag(String billingIndex, boolean isPaid) {
		if (isPaid) {
			paid.add(billingIndex);
		} else {
			paid.remove(billingIndex);
		}
	}

	public static void initializeApp(Activity activity) {
		Log.i(TAG, "initializeApp");
	}

	/** Calls back at once: onBillingSuccess for a paid product, else onBillingFail. */
	public static void doBilling(Context context, boolean useSms, boolean isRepeated,
			String billingIndex, BillingCallback callback) {
		Log.i(TAG, "doBilling " + billingIndex);
		if (paid.contains(billingIndex)) {
			callback.onBillingSuccess(billingIndex);
		} else {
			callback.onBillingFail(billingIndex);
		}
	}

	public static boolean getActivateFlag(String billingIndex) {
		return paid.contains(billingIndex);
	}

	/** Asks with a plain dialog: confirm calls onConfirmExit, cancel calls onCancelExit. */
	public static void exit(Context context, final GameExitCallback callback) {
		new AlertDialog.Builder(context)
				.setMessage("Exit the game?")
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirmExit();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancelExit();
					}
				})
				.show();
	}

	public static void viewMoreGames(Context context) {
		Log.i(TAG, "viewMoreGames");
	}
}
