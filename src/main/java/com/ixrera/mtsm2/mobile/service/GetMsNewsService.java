/*
 * Runs once per start on the IntentService worker thread and then stops. It asks listMsNews for
 * news of the current corp newer than the highest ID stored locally, and saves each returned entry
 * under its ID.
 */
package com.ixrera.mtsm2.mobile.service;

import android.app.IntentService;
import android.content.Intent;

import com.ixrera.mts.iface.SoapService;
import com.ixrera.mts.mobile.persistence.dao.MsNewsDao;
import com.ixrera.mts.mobile.persistence.model.MsNews;

import org.json.JSONArray;
import org.json.JSONObject;
import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * 消息中心：每次启动取一次比本地最新的还新的企业新闻（listMsNews）存起来，然后停止。
 */
public class GetMsNewsService extends IntentService {

	public GetMsNewsService() {
		super("GetMsNewsService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			int corpid = Integer.parseInt(MtsmApplication.getSharePreferenceUtil().getCorpId());
			MsNewsDao dao = new MsNewsDao();
			// Any failure, including a non-numeric corp id or malformed JSON, is printed and
			// dropped; the next start asks again from the same max ID.
			JSONObject obj = new JSONObject(SoapService.listMsNews(corpid, dao.getMaxNewsId(corpid)));
			// Only result 0 counts as success; any other value saves nothing.
			if (obj.getInt("result") == 0) {
				JSONArray datas = obj.getJSONArray("datas");
				for (int i = 0; i < datas.length(); i++) {
					MsNews news = new MsNews();
					news.setId(datas.getJSONObject(i).getString("ID"));
					news.setCorpid(corpid);
					dao.saveOrUpdate(news);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
