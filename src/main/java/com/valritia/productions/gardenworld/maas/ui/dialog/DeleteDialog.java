/*
 * Confirmation dialog whose OK button reports the choice to the registered callback, while Cancel
 * closes it directly. Register the callback with delete(...) before the dialog is shown.
 */
package com.valritia.productions.gardenworld.maas.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * 删除确认对话框：确定时回调 {@link DeleteDialogInterface#success(Boolean)}，
 * 由调用方在删除完成后 dismiss()
 */
public class DeleteDialog extends DialogFragment {
	/**
	 * The callback is kept only in this field, so a dialog recreated by the system after a
	 * configuration change has none, and OK then does nothing.
	 */
	private DeleteDialogInterface deleteInterface;

	public static DeleteDialog newInstance() {
		return new DeleteDialog();
	}

	/** 设置确认删除的回调 */
	public void delete(DeleteDialogInterface deleteInterface) {
		this.deleteInterface = deleteInterface;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle("提示").setMessage("确定删除吗？")
				.setPositiveButton("确定", null)
				.setNegativeButton("取消", null).create();
		// 确定后不自动关闭，删除完成后由调用方关闭
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								v.setEnabled(false); // 只确认一次
								if (deleteInterface != null) {
									deleteInterface.success(true);
								}
							}
						});
			}
		});
		return dialog;
	}
}
