/*
 * Shows the members of the conference passed in the "conf" extra, which must be present because
 * its confid is read at once. Each ConfUsers row from ConfUsersDao is wrapped in a MeetingUser,
 * and the list goes, together with the conference, to HorizontalListViewAdapter inside a plain
 * ListView.
 */
package com.ixrera.mtsm2.mobile.meeting;

import android.os.Bundle;
import android.widget.ListView;

import com.ixrera.mts.mobile.persistence.dao.ConfUsersDao;
import com.ixrera.mts.mobile.persistence.model.Conf;
import com.ixrera.mts.mobile.persistence.model.ConfUsers;
import com.ixrera.mtsm2.mobile.MyActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议成员：extra "conf" 的会议的成员及其状态。
 */
public class MeetingMemberUI extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Conf conf = (Conf) getIntent().getSerializableExtra("conf");
		ArrayList<MeetingUser> users = new ArrayList<MeetingUser>();
		List list = new ConfUsersDao().getConfUsers(conf.getConfid());
		for (Object user : list) {
			users.add(new MeetingUser((ConfUsers) user));
		}
		ListView listView = new ListView(this);
		listView.setAdapter(new HorizontalListViewAdapter(this, users, conf));
		setContentView(listView);
	}
}
