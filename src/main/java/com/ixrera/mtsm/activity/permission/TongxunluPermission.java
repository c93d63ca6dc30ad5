/*
 * Subclass of SetPermission that shows the contacts-permission screen: it sets the title, hides
 * openBox, marks the directories the server already grants and saves the new selection from a
 * worker thread. Both loading and saving pair the inherited bookid with the intent extra "id",
 * which is 0 when absent.
 */
package com.ixrera.mtsm.activity.permission;

import android.view.View;
import android.widget.TextView;

import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * 部门的通讯录权限（部门设置里的“拥有者、编辑者”）：该部门可查看的部门，按 bookid、id（dirid）
 * 由 GetBookDirRole 读出、SetBookDirRole 保存。
 */
public class TongxunluPermission extends SetPermission {

	@Override
	protected void initView() {
		super.initView();
		((TextView) findViewById(R.id.actionbar_title)).setText("通讯录权限");
		openBox.setVisibility(View.GONE);
	}

	@Override
	protected Set<String> loadChecked() {
		Set<String> checked = new HashSet<String>();
		// A null reply, or entries that are not objects, leave the set empty or shorter rather
		// than failing.
		JSONArray role = new DataFromSoap().getBookDirRole(bookid, getIntent().getIntExtra("id", 0));
		if (role != null) {
			for (int i = 0; i < role.length(); i++) {
				JSONObject o = role.optJSONObject(i);
				if (o != null) {
					// Keys take the form BOOKID_DIRID, so BOOKID 3 and DIRID 17 give "3_17";
					// optInt yields 0 for a missing field.
					checked.add(o.optInt("BOOKID") + "_" + o.optInt("DIRID"));
				}
			}
		}
		return checked;
	}

	@Override
	protected void save() {
		final String dirs = getSelectData();
		putThread(new Runnable() {
			@Override
			public void run() {
				boolean result = new DataFromSoap().setBookDirRole(bookid, getIntent().getIntExtra("id", 0), dirs);
				if (result) {
					UIUtils.makeToakt("保存成功");
					finish();
				} else {
					UIUtils.makeToakt("保存失败");
				}
			}
		});
	}
}
