package mi.meiji.slidingmenu.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogManager {

	/**
	 * Shows an alert with the title, the message and an OK button that closes it. status is
	 * accepted for the callers and changes nothing.
	 */
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}
}
