/*
 * Fetches sub-number and Hntgrp lists from the remote service and parses replies shaped as a JSON
 * object with "result", "data" and, for sub-numbers, "key". corpSubnumber sends the key stored
 * under "SUBNUMBER" for the corp, or an empty string when none is stored. On result 0 it builds
 * the list and stores the returned key. The two methods report failure differently: a nonzero
 * result gives null from corpSubnumber but an empty list from corpHntgrp. An exception gives
 * whatever was added before it was caught.
 */
package com.ixrera.mts.mobile.pbx;

import android.util.Log;

import com.ixrera.mts.mobile.persistence.dao.SychKeyDao;
import com.ixrera.mts.mobile.persistence.model.Hntgrp;
import com.ixrera.mts.mobile.persistence.model.Subnumber;
import com.ixrera.mts.mobile.persistence.model.SychKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PbxUtil {
	public List<Subnumber> corpSubnumber(int corpid) {
		List<Subnumber> list = new ArrayList<Subnumber>();
		try {
			SychKey sychkey = new SychKeyDao().getSychKey(
					corpid, "SUBNUMBER");
			
			String jsonStr = MtsSoapClient.subnumbers(corpid,
					sychkey == null ? "" : sychkey.getKey());
			
			JSONTokener tokener = new JSONTokener(jsonStr);
			
			// If the top-level JSON value is not an object, this cast throws, and the catch below
			// logs it.
			JSONObject jsonObj = (JSONObject) tokener.nextValue();
			
			int res = jsonObj.getInt("result");
			if(res == 0){
				JSONArray jsonArray = jsonObj.getJSONArray("data");
				for (int i=0;i<jsonArray.length();i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					Subnumber sub = new Subnumber(obj);
					list.add(sub);			
				}
				

				SychKey newKey = new SychKey();
				// Carries over the stored record's id, or null when no key was stored, into
				// saveOrUpdate.
				newKey.setId(sychkey == null ? null : sychkey.getId());
				newKey.setCorpid(corpid);
				newKey.setVar("SUBNUMBER");
				// The key is saved only after every data entry has parsed. If "key" is missing,
				// this throws after the list is full, so the entries are returned but no key is
				// stored.
				newKey.setKey(jsonObj.getString("key"));
				new SychKeyDao().saveOrUpdate(newKey);
			}
			else{
				// Null lets callers tell a refused request apart from an empty but successful
				// reply.
				list = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("WARN", e.toString());
		}
		return list;
	}
	public List<Hntgrp> corpHntgrp() {
		List<Hntgrp> list = new ArrayList<Hntgrp>();
		try {
			String jsonStr = MtsSoapClient.hntgrps();
			JSONTokener tokener = new JSONTokener(jsonStr);
			JSONObject jsonObj = (JSONObject) tokener.nextValue();
			int res = jsonObj.getInt("result");
			if(res != 0){
				Log.e("WARN", "soap res is "+res);
				return list;
			}
			JSONArray jsonArray = jsonObj.getJSONArray("data");
			// The length is read once; the array is not changed inside the loop.
			for(int i = 0, len = jsonArray.length();i < len;i++){
				JSONObject obj = jsonArray.getJSONObject(i);
				Hntgrp grp = new Hntgrp(obj);
				list.add(grp);	
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("WARN", e.toString());
		}
		return list;
	}
}
