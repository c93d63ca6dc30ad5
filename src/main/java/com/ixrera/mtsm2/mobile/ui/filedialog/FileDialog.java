/*
 * Lists one directory at a time as a file picker. show fills files and a matching list of display
 * names in the same order, so a list position indexes both; when a parent exists it is the first
 * row. Tapping a directory lists it. Tapping a file, or long-pressing a directory when
 * CAN_SELECT_DIR is set, returns that path under RESULT_PATH with RESULT_OK and finishes.
 */
package com.ixrera.mtsm2.mobile.ui.filedialog;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选文件：从extra "START_PATH" 起浏览目录，只列出目录和扩展名在 "FORMAT_FILTER" 中的文件；
 * 点文件返回它的路径（"RESULT_PATH"），"CAN_SELECT_DIR" 时长按目录返回目录。
 */
public class FileDialog extends ListActivity {
	private String[] formatFilter;
	private boolean canSelectDir;
	/**
	 * Rows in the same order as the adapter's names; each show call rebuilds it.
	 */
	private final List<File> files = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		formatFilter = getIntent().getStringArrayExtra("FORMAT_FILTER");
		canSelectDir = getIntent().getBooleanExtra("CAN_SELECT_DIR", false);
		String start = getIntent().getStringExtra("START_PATH");
		// Without START_PATH, browsing starts at the filesystem root.
		show(new File(start == null ? "/" : start));
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				File f = files.get(position);
				if (canSelectDir && f.isDirectory()) {
					select(f);
					return true;
				}
				// Returning false leaves the long press unhandled, so nothing is selected.
				return false;
			}
		});
	}

	private void show(File dir) {
		files.clear();
		List<String> names = new ArrayList<String>();
		if (dir.getParentFile() != null) {
			files.add(dir.getParentFile());
			names.add("../");
		}
		// listFiles gives null when the directory cannot be read, and the list then holds only the
		// parent row.
		File[] list = dir.listFiles();
		if (list != null) {
			// Arrays.sort orders File objects by path name, so directories and files are mixed
			// alphabetically.
			Arrays.sort(list);
			for (File f : list) {
				if (f.isDirectory() || accepted(f.getName())) {
					files.add(f);
					names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
				}
			}
		}
		setTitle(dir.getPath());
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	private boolean accepted(String name) {
		// With no FORMAT_FILTER extra, every file is listed.
		if (formatFilter == null) {
			return true;
		}
		for (String ext : formatFilter) {
			// The match ignores case and this code adds the dot itself: filter entry "PDF" accepts
			// "report.pdf", so entries carry no leading dot.
			if (name.toLowerCase().endsWith("." + ext.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	private void select(File f) {
		Intent data = new Intent();
		data.putExtra("RESULT_PATH", f.getPath());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File f = files.get(position);
		if (f.isDirectory()) {
			show(f);
		} else {
			select(f);
		}
	}
}
