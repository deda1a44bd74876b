package com.welvavan.sdk.framework.base.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The screens' dialogs: one progress dialog, and message dialogs with OK or OK and Cancel. Each
 * manager shows one dialog at a time.
 */
public class DialogManager {

	public interface OkDialogListener {
		void onOk();
	}

	public interface OkCancelDialogListener extends OkDialogListener {
		void onCancel();
	}

	/**
	 * Builds the message dialogs. The progress dialog uses the context passed to it instead.
	 */
	private final Context mContext;
	private Dialog mDialog;

	public DialogManager(Context context) {
		mContext = context;
	}

	public void showProgressDialog(Context context, String msg, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCancelable(cancelable);
		show(dialog);
	}

	public void hideProgressDialog() {
		// Only a progress dialog is closed here. A message dialog stays open.
		if (mDialog instanceof ProgressDialog) {
			dismissDialog();
		}
	}

	public void showOkDialog(String msg, boolean cancelable, OkDialogListener listener) {
		// With a null listener the button only closes the dialog.
		show(okBuilder(msg, cancelable, listener).create());
	}

	public void showOkCancelDialog(String msg, boolean cancelable, final OkCancelDialogListener listener) {
		// Only the Cancel button calls onCancel. Closing by back key or outside touch calls
		// neither method.
		show(okBuilder(msg, cancelable, listener).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		}).create());
	}

	private AlertDialog.Builder okBuilder(String msg, boolean cancelable, final OkDialogListener listener) {
		return new AlertDialog.Builder(mContext).setMessage(msg).setCancelable(cancelable)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onOk();
						}
					}
				});
	}

	public void dismissDialog() {
		// A dialog the user already closed is not dismissed again.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}

	private void show(Dialog dialog) {
		// The previous dialog closes first, so at most one is open per manager.
		dismissDialog();
		mDialog = dialog;
		mDialog.show();
	}
}
