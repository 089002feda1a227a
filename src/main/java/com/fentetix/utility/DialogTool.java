package com.fentetix.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Builds the app's dialogs. */
public class DialogTool {

	public static AlertDialog buildAlertDialog(Context context, int icon,
			String title, String message, String positive,
			DialogInterface.OnClickListener positiveListener, String negative,
			DialogInterface.OnClickListener negativeListener) {
		return new AlertDialog.Builder(context).setIcon(icon).setTitle(title)
				.setMessage(message)
				.setPositiveButton(positive, positiveListener)
				.setNegativeButton(negative, negativeListener).create();
	}
}
