/*
 * Fills the list once in onCreate, from local storage only. The list holds a placeholder map, then
 * a map with the title under "content", then one map per stored info entry of the person with the
 * keys "type" and "content". When no person matches the id, only the first two maps are shown.
 * Back closes the screen, and nothing is saved here.
 */
package com.ixrera.mtsm.activity.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.MuchInfoDao;
import com.ixrera.mts.mobile.persistence.dao.PersonDao;
import com.ixrera.mts.mobile.persistence.model.MuchInfo;
import com.ixrera.mts.mobile.persistence.model.Person;
import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.adapter.EGTEditContentAdapter;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 联系人的编辑界面: 第一行是名字(extra "title"), 然后是这个人(extra "id" 为 pid)本地已有的
 * 资料类别, 最后一行是添加类别. EGTEditContentAdapter 从第二项读起, 所以第一项空着.
 */
public class EditContentActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_editcontent_layout);
		// A missing id extra gives 0, which is passed to the person lookup as it is.
		int id = getIntent().getIntExtra("id", 0);
		String title = getIntent().getStringExtra("title");
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(title);

		List<HashMap> content = new ArrayList<HashMap>();
		content.add(new HashMap<String, String>());
		HashMap<String, String> name = new HashMap<String, String>();
		name.put("content", title);
		content.add(name);
		Person person = new PersonDao().getPerson(id);
		if (person != null) {
			// The info entries are looked up by the person's own corp and book, and by the same id
			// used as pid.
			for (MuchInfo info : new MuchInfoDao().listMuchInfoByPid(person.getCorpid(), person.getBookid(), id)) {
				HashMap<String, String> type = new HashMap<String, String>();
				type.put("type", info.getInfotypename());
				type.put("content", info.getInfo());
				content.add(type);
			}
		}
		((ListView) findViewById(R.id.list)).setAdapter(new EGTEditContentAdapter(content));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}
}
