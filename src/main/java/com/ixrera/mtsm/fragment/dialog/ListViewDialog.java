/*
 * DialogFragment that shows a string list in an AlertDialog. The list is stored in the fragment's
 * argument Bundle under "items", so it is still there when the framework rebuilds the fragment.
 */
package com.ixrera.mtsm.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;

/**
 * 列表选择对话框: 点中一项后关闭, 并把位置交给所在的 Activity(它实现 ChoseItemClickListener);
 * 用 getTag() 区分是哪个对话框.
 */
public class ListViewDialog extends DialogFragment {

	public interface ChoseItemClickListener {
		void onChoseItem(int position, ListViewDialog listViewDialog);
	}

	/**
	 * The framework rebuilds fragments through this no-argument constructor, and the items are
	 * then read back from the saved arguments.
	 */
	public ListViewDialog() {
	}

	public ListViewDialog(ArrayList<String> items) {
		Bundle args = new Bundle();
		args.putStringArrayList("items", items);
		setArguments(args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ArrayList<String> items = getArguments().getStringArrayList("items");
		return new AlertDialog.Builder(getActivity())
				.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A host that does not implement the listener gets no callback, and the
						// tap only closes the dialog.
						if (getActivity() instanceof ChoseItemClickListener) {
							((ChoseItemClickListener) getActivity()).onChoseItem(which, ListViewDialog.this);
						}
					}
				}).create();
	}
}
