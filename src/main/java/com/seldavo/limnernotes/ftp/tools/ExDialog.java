/*
 * Browses folders as a list of names. showDir rebuilds names in place and notifies the adapter,
 * which holds that same list, so the rows follow it. A click goes up on the ".." row, lists a
 * folder, or returns a file as a file Uri with RESULT_OK and finishes.
 */
package com.seldavo.limnernotes.ftp.tools;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文件选择：从intent的data目录开始浏览本地文件，选中文件后以file Uri返回RESULT_OK。
 * The title comes from the "explorer_title" extra; the first row goes up one folder.
 */
public class ExDialog extends ListActivity {

	private static final String UP = "..";

	/**
	 * The folder being shown; clicked names are resolved against it.
	 */
	private File currentDir;
	private List<String> names = new ArrayList<>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("explorer_title"));
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
		setListAdapter(adapter);
		Uri data = getIntent().getData();
		// Without a data Uri, browsing starts at the filesystem root.
		showDir(new File(data != null ? data.getPath() : "/"));
	}

	private void showDir(File dir) {
		currentDir = dir;
		names.clear();
		// The root has no parent, so it gets no up row.
		if (dir.getParentFile() != null)
			names.add(UP);
		// list gives null for an unreadable folder, leaving only the up row.
		String[] files = dir.list();
		if (files != null) {
			Arrays.sort(files);
			for (String name : files) {
				names.add(new File(dir, name).isDirectory() ? name + "/" : name);
			}
		}
		// The adapter wraps names itself, so a notify is enough to refresh the rows.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String name = names.get(position);
		if (UP.equals(name)) {
			showDir(currentDir.getParentFile());
			return;
		}
		// A folder row's trailing "/" is dropped by File's path normalization, so "docs/" resolves
		// to the folder docs.
		File file = new File(currentDir, name);
		if (file.isDirectory()) {
			showDir(file);
		} else {
			Intent intent = new Intent();
			intent.setData(Uri.fromFile(file));
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
