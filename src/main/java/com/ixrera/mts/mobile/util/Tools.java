package com.ixrera.mts.mobile.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.ixrera.mts.iface.SoapService;
import com.ixrera.mts.mobile.SoapClient;
import com.ixrera.mts.mobile.contacts.ContactsUtil;
import com.ixrera.mts.mobile.contacts.Group;
import com.ixrera.mts.mobile.contacts.MtsSoapClient;
import com.ixrera.mts.mobile.contacts.PersonInfo;
import com.ixrera.mts.mobile.persistence.dao.AdInfoTypeDao;
import com.ixrera.mts.mobile.persistence.dao.ContactDao;
import com.ixrera.mts.mobile.persistence.dao.ContactGroupDao;
import com.ixrera.mts.mobile.persistence.dao.CrDhcnvDao;
import com.ixrera.mts.mobile.persistence.dao.MuchInfoDao;
import com.ixrera.mts.mobile.persistence.dao.RelayDao;
import com.ixrera.mts.mobile.persistence.dao.SychMarkDao;
import com.ixrera.mts.mobile.persistence.model.AdInfoType;
import com.ixrera.mts.mobile.persistence.model.Contact;
import com.ixrera.mts.mobile.persistence.model.ContactGroup;
import com.ixrera.mts.mobile.persistence.model.CrDhcnv;
import com.ixrera.mts.mobile.persistence.model.Relay;
import com.ixrera.mts.mobile.persistence.model.SychMark;
import com.ixrera.mtsm.dao.EGTAdressBookDao;
import com.ixrera.mtsm2.mobile.ContactP;
import com.ixrera.mtsm2.mobile.contact.HanziToPinyin;
import com.ixrera.util.SharePreferenceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * Shared helpers: the app server's port, the local folders, the address-book sync into the local
 * tables, face and logo pictures, chat and meeting picture transfer, voice mail and dialling.
 *
 * What the servers are asked (A = http://{serverIp}:{casePort}/appservice, the stand-in answers
 * the same):
 * - GET  A/faceAction!download.action?corpid=C&userid=U: face picture of user U (downloadFace);
 *        ?corpid=C&dirid=D: logo of directory D (downloadDirLogo).
 * - POST A/chatImageAction!orderUpload.action, multipart file "image" plus corpid, userid (the
 *        sender), ttype, tid, receiver (the receiver's userid): a chat picture; the server then
 *        sends the receiver message 1050626 whose content is the file name (uploadChatImage).
 * - POST A/chatImageAction!meetingUpload.action, "image" plus corpid, userid, confid, mid.
 * - GET  A/chatImageAction!orderPicDownload.action?fileName=F: any uploaded picture by name.
 * - POST A/cookbookAction!upload.action, optional "image" plus corpid, pid, name, star, remark.
 * - GET  http://{mtsRecvIp}:{mtsRecvIpPort}/record/F: a voice-mail recording (8 kHz A-law .voc).
 * SOAP on MtsService (styles as in SoapClient):
 * - sychBookDirZip, sychPersonZip, sychPersonLinkZip, sychMuchInfoZip, sychSubnumberZip
 *   (p50 id, p51 sid: the nid and sid of the last sync of that table, 0 and 0 at first) reply
 *   {"result":0,"nid":N,"sid":S,"dels":"ID,ID,...","datas":{"zipStr":Z}}: dels are the numeric ids
 *   of removed rows ("" for none), Z is a ZipUtil text of the JSON array of changed rows, each
 *   {"ID":..,"p1":CORPID,"p2":..} with p2.. in this order (the same rows as sychAdFriend):
 *   BookDir: BOOKID, PARENTID, DIRID, NAME, IDINDEX, SEQ;
 *   Person: BOOKID, PID, NAME, USERID, PINYIN, PINYINUPPER, ISMSPERSON;
 *   PersonLink: BOOKID, PID, DIRID;
 *   MuchInfo: BOOKID, PID, INFOID, INFO, BTNTYPE;
 *   Subnumber: SUBNUB, NAME, CPG, CLAZZ, SERVICE, SEQ_ID, SUBLNUB, DNTYPE.
 * - listRole: {"result":0,"data":[{"ID" roleid,"NAME","REMARK" (may be absent)}]}.
 * - listInfoType: {"result":0,"data":[{"p2" infoid,"p3" name,"p4" btntype,"p5" pri,"p6" bookid,
 *   "p7" datashowtype,"p8" datadefault}]}.
 * - listRelay: {"result":0,"data":[{"CORPID","LNUB"}]}; innerLineDhcnv: {"result":0,
 *   "datas":[{"p1" dnh,"p2" addstr}]}.
 * - getGroup: {"result":0,"data":[{"ID","NAME","CORPID","USERID"}]}.
 * - getCorpContacts: {"result":0,"key":K,"infos":[{"p2" pid,"p3" infoid,"p4" info}]} (infoid
 *   -100000 is the name).
 * - getMsIntroduce (p50 pid or dirid, p51 0 for a person, 1 for a directory):
 *   {"result":0,"data":{"REMARK":..}}.
 * - addVocOwn: p50 = Base64 of the recorded greeting.
 * - AddTimerCall on the MTS server (soapInMtsm): p50 mid, p51 ctime, p52 "", p53 numbers,
 *   p54 Base64 of the recorded voice: {"result":0,"mid":..,"grpid":..}.
 */
public class Tools {
	private static final String TAG = "Tools";

	/**
	 * Decoded face and logo pictures by file path. clearCache drops them, so pictures downloaded
	 * again are read anew.
	 */
	public static final LocalImageLoader imageLoader = new LocalImageLoader();

	public static class LocalImageLoader {
		private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(64);

		/**
		 * The picture in the file, or null when there is no readable picture.
		 */
		public Bitmap load(String path) {
			Bitmap bitmap = cache.get(path);
			if (bitmap == null && new File(path).isFile()) {
				bitmap = BitmapFactory.decodeFile(path);
				if (bitmap != null) {
					cache.put(path, bitmap);
				}
			}
			return bitmap;
		}

		public void clearCache() {
			cache.evictAll();
		}
	}

	/**
	 * The app server's web port, which carries its SOAP services, uploads, downloads and update
	 * files. It is the saved web port setting for every corp.
	 */
	public static String casePort(String corpid) {
		return String.valueOf(sp().getWebPort());
	}

	/* ---------------- folders ---------------- */

	/** The authority of the manifest's FileProvider, which hands the app's files to other apps. */
	public static final String FILE_PROVIDER = "com.yiqiao.app.fileprovider";

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The file path of an image picked from the gallery, or null when its provider gives none. */
	public static String pickedImagePath(Context context, Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		String path = null;
		if (cursor != null && cursor.moveToFirst()) {
			int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column >= 0)
				path = cursor.getString(column);
		}
		if (cursor != null)
			cursor.close();
		return path;
	}

	/**
	 * The app's own folder: on external storage when it is mounted, else in internal storage.
	 * Every folder getter creates its folder and returns its path ending in "/".
	 */
	public static String programFolder() {
		Context context = MtsmApplication.getContext();
		File dir = null;
		if (hasSdcard()) {
			dir = context.getExternalFilesDir(null);
		}
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return folder(dir.getAbsolutePath());
	}

	public static String tempFolder() {
		return folder(programFolder() + "temp");
	}

	public static String tempFolderInOrders() {
		return folder(programFolder() + "orders");
	}

	public static String chatImgFolder() {
		return folder(programFolder() + "chatimg");
	}

	public static String meetingImgFolder(int mid) {
		return folder(programFolder() + "meeting/" + mid);
	}

	public static String faceFolder() {
		return folder(programFolder() + "face");
	}

	public static String voiceMailFolder() {
		return folder(programFolder() + "voicemail");
	}

	public static String timerCallVocFolder() {
		return folder(programFolder() + "timercall");
	}

	public static String tourTempImgFolder() {
		return folder(programFolder() + "tourtemp");
	}

	private static String folder(String path) {
		File dir = new File(path);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + "/";
	}

	/**
	 * Creates all the app's folders.
	 */
	public static void initProgramFileSystem() {
		tempFolder();
		tempFolderInOrders();
		chatImgFolder();
		faceFolder();
		voiceMailFolder();
		timerCallVocFolder();
		tourTempImgFolder();
	}

	/**
	 * Forgets the contact and voice-mailbox lists kept in memory, so they are read again from the
	 * freshly synced tables.
	 */
	public static void initDatas() {
		MtsmApplication.contactInnerLine = null;
		MtsmApplication.contactOuterLine = null;
		MtsmApplication.voiceMailBoxSettings = null;
	}

	/**
	 * Copies src to dst, replacing dst; false when src cannot be read or dst written.
	 */
	public static boolean copyFile(String src, String dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			copy(in, out);
			return true;
		} catch (IOException e) {
			Log.w(TAG, "copyFile " + src + " -> " + dst + ": " + e);
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/* ---------------- address-book sync ---------------- */

	/**
	 * Brings the BookDir table up to the server's changes since the last sync; returns the dirids
	 * that were added, changed or removed (empty when nothing changed or the sync failed).
	 */
	public static ArrayList<String> sychBookDirZip(int corpid) {
		return sychZip(corpid, "BookDir");
	}

	/**
	 * As sychBookDirZip for the Person table; returns the pids touched.
	 */
	public static ArrayList<String> sychPersonZip(int corpid) {
		return sychZip(corpid, "Person");
	}

	/**
	 * As sychBookDirZip for the PersonLink table; returns the pids touched.
	 */
	public static ArrayList<String> sychPersonLinkZip(int corpid) {
		return sychZip(corpid, "PersonLink");
	}

	/**
	 * As sychBookDirZip for the MuchInfo table; returns the pids touched.
	 */
	public static ArrayList<String> sychMuchInfoZip(int corpid) {
		return sychZip(corpid, "MuchInfo");
	}

	public static void sychSubnumbersZip(int corpid) {
		sychZip(corpid, "Subnumber");
	}

	/**
	 * One table's sync: ask for the changes since the stored mark, delete the removed rows, write
	 * the changed ones in one transaction, then store the new mark. The mark moves only when all
	 * of that succeeded, so a failed sync is asked again in full next time.
	 */
	private static ArrayList<String> sychZip(int corpid, String tname) {
		LinkedHashSet<String> keys = new LinkedHashSet<String>();
		try {
			SychMarkDao markDao = new SychMarkDao();
			SychMark mark = markDao.getSychMark(corpid, tname);
			long nid = mark == null ? 0 : mark.getNid();
			long sid = mark == null ? 0 : mark.getSid();
			String json;
			String sql;
			String keyColumn;
			if ("BookDir".equals(tname)) {
				json = SoapService.sychBookDirZip(corpid, nid, sid);
				sql = "replace into BookDir(ID,CORPID,BOOKID,PARENTID,DIRID,NAME,IDINDEX,SEQ) values(?,?,?,?,?,?,?,?)";
				keyColumn = "DIRID";
			} else if ("Person".equals(tname)) {
				json = SoapService.sychPersonZip(corpid, nid, sid);
				sql = "replace into Person(ID,CORPID,BOOKID,PID,NAME,USERID,PINYIN,PINYINUPPER,ISMSPERSON) values(?,?,?,?,?,?,?,?,?)";
				keyColumn = "PID";
			} else if ("PersonLink".equals(tname)) {
				json = SoapService.sychPersonLinkZip(corpid, nid, sid);
				sql = "replace into PersonLink(ID,CORPID,BOOKID,PID,DIRID) values(?,?,?,?,?)";
				keyColumn = "PID";
			} else if ("MuchInfo".equals(tname)) {
				json = SoapService.sychMuchInfoZip(corpid, nid, sid);
				sql = "replace into MuchInfo(ID,CORPID,BOOKID,PID,INFOID,INFO,BTNTYPE) values(?,?,?,?,?,?,?)";
				keyColumn = "PID";
			} else {
				json = SoapService.sychSubnumberZip(corpid, nid, sid);
				sql = "replace into Subnumber(ID,SUBNUB,NAME,CPG,CLAZZ,SERVICE,SEQ_ID,SUBLNUB,DNTYPE) values(?,?,?,?,?,?,?,?,?)";
				keyColumn = null;
			}
			JSONObject obj = (JSONObject) new JSONTokener(json).nextValue();
			if (obj.getInt("result") != 0) {
				Log.w(TAG, tname + " sync result " + obj.getInt("result"));
				return new ArrayList<String>();
			}

			// Removed rows: their keys are read first, then they are deleted by ID (within the corp
			// where the table has a CORPID column).
			String dels = obj.optString("dels", "").trim();
			if (dels.length() > 0) {
				String[] ids = dels.split(",");
				StringBuilder marks = new StringBuilder();
				Object[] args = new Object[ids.length];
				for (int i = 0; i < ids.length; i++) {
					marks.append(i == 0 ? "?" : ",?");
					args[i] = ids[i].trim();
				}
				String where = " where ID in (" + marks + ")";
				if (keyColumn != null) {
					where += " and CORPID=" + corpid;
					Cursor c = markDao.execSql("select " + keyColumn + " from " + tname + where, args);
					while (c.moveToNext()) {
						keys.add(c.getString(0));
					}
					c.close();
				}
				markDao.execSql("delete from " + tname + where, args);
			}

			JSONObject datas = obj.optJSONObject("datas");
			String zipStr = datas == null ? "" : datas.optString("zipStr", "");
			if (zipStr.length() > 0) {
				JSONArray rows = new JSONArray(ZipUtil.uncompress(zipStr));
				SQLiteDatabase db = markDao.sqliteHelper.getWriterHandler();
				SQLiteStatement statement = db.compileStatement(sql);
				int columns = sql.length() - sql.replace("?", "").length();
				db.beginTransaction();
				try {
					for (int i = 0; i < rows.length(); i++) {
						JSONObject row = rows.getJSONObject(i);
						statement.clearBindings();
						// Placeholder 1 is the ID; in the tables with a CORPID column placeholder 2
						// is the corp asked for and x+1 takes "p"+x; Subnumber has no CORPID
						// column, so its placeholders 2.. take p2...
						statement.bindString(1, row.getString("ID"));
						for (int x = 1; x < columns; x++) {
							String key = "p" + (keyColumn == null ? x + 1 : x);
							if (keyColumn != null && x == 1) {
								statement.bindLong(2, corpid);
							} else if (row.isNull(key)) {
								statement.bindNull(x + 1);
							} else {
								statement.bindString(x + 1, row.getString(key));
							}
						}
						if (keyColumn != null) {
							keys.add(row.getString("DIRID".equals(keyColumn) ? "p4" : "p3"));
						}
						statement.executeInsert();
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}

			SychMark newMark = new SychMark();
			newMark.setCorpid(corpid);
			newMark.setTname(tname);
			newMark.setNid(obj.optLong("nid", nid));
			newMark.setSid(obj.optLong("sid", sid));
			if (mark == null) {
				markDao.insSychMark(newMark);
			} else {
				markDao.updSychMark(newMark);
			}
		} catch (Exception e) {
			Log.e(TAG, tname + " sync failed", e);
			return new ArrayList<String>();
		}
		return new ArrayList<String>(keys);
	}

	/**
	 * Replaces the corp's roles (CorpRole table) with the server's list.
	 */
	public static void sychCorpRole(int corpid) {
		try {
			JSONObject obj = (JSONObject) new JSONTokener(SoapService.listCorpRole(corpid)).nextValue();
			if (obj.getInt("result") != 0) {
				return;
			}
			JSONArray rows = obj.getJSONArray("data");
			EGTAdressBookDao dao = new EGTAdressBookDao();
			dao.clearCorpRole(corpid);
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				dao.addCorpRole(row.getString("ID"), row.getString("NAME"), row.optString("REMARK", ""));
			}
		} catch (Exception e) {
			Log.e(TAG, "sychCorpRole failed", e);
		}
	}

	/**
	 * Replaces the corp's contact-field types (AdInfoType table) with the server's list.
	 */
	public static void sychInfoType(int corpid) {
		try {
			JSONObject obj = (JSONObject) new JSONTokener(SoapService.listInfoType(corpid, "")).nextValue();
			if (obj.getInt("result") != 0) {
				return;
			}
			JSONArray rows = obj.getJSONArray("data");
			List<AdInfoType> types = new ArrayList<AdInfoType>();
			for (int i = 0; i < rows.length(); i++) {
				AdInfoType type = new AdInfoType(rows.getJSONObject(i));
				type.setCorpid(corpid);
				types.add(type);
			}
			AdInfoTypeDao dao = new AdInfoTypeDao();
			dao.clearCorpDatas(corpid);
			for (AdInfoType type : types) {
				dao.saveOrUpdate(type);
			}
		} catch (Exception e) {
			Log.e(TAG, "sychInfoType failed", e);
		}
	}

	/**
	 * The other corp tables: trunk numbers (Relay), inner-line number conversions (CrDhcnv) and
	 * the contact-field types.
	 */
	public static void sychAll(int corpid) {
		try {
			JSONObject obj = (JSONObject) new JSONTokener(SoapService.listRelay(corpid, "")).nextValue();
			if (obj.getInt("result") == 0) {
				JSONArray rows = obj.getJSONArray("data");
				RelayDao dao = new RelayDao();
				dao.clearRelay(corpid);
				for (int i = 0; i < rows.length(); i++) {
					dao.saveOrUpdate(new Relay(rows.getJSONObject(i)));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "listRelay failed", e);
		}
		try {
			JSONObject obj = (JSONObject) new JSONTokener(SoapService.innerLineDhcnv(corpid, "")).nextValue();
			if (obj.getInt("result") == 0) {
				JSONArray rows = obj.getJSONArray("datas");
				CrDhcnvDao dao = new CrDhcnvDao();
				dao.clearCrDhcnv();
				for (int i = 0; i < rows.length(); i++) {
					CrDhcnv cnv = new CrDhcnv(rows.getJSONObject(i));
					cnv.setCorpid(corpid);
					dao.saveOrUpdate(cnv);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "innerLineDhcnv failed", e);
		}
		sychInfoType(corpid);
	}

	/**
	 * Replaces the user's contact groups (ContactGroup table) with the server's list.
	 */
	public static void sychGroup() {
		try {
			JSONObject obj = (JSONObject) new JSONTokener(MtsSoapClient.userGroup()).nextValue();
			if (obj.getInt("result") != 0) {
				return;
			}
			JSONArray rows = obj.getJSONArray("data");
			ContactGroupDao dao = new ContactGroupDao();
			dao.execSql("delete from ContactGroup", new Object[0]);
			for (int i = 0; i < rows.length(); i++) {
				Group group = new Group(rows.getJSONObject(i));
				ContactGroup cg = new ContactGroup();
				cg.setGid(group.getGid());
				cg.setName(group.getName());
				cg.setCorpid(group.getCorpid());
				cg.setUserid(group.getUserid());
				dao.saveOrUpdate(cg);
			}
		} catch (Exception e) {
			Log.e(TAG, "sychGroup failed", e);
		}
	}

	/**
	 * Fetches the corp's contact list: every entry goes into the Contact table, and the name
	 * entries (infoid -100000) become the application's corp contact list.
	 */
	public static void synccustomer(int corpid) {
		List infos = ContactsUtil.getContact(corpid);
		if (infos == null) {
			return;
		}
		List<Contact> names = new ArrayList<Contact>();
		ContactDao dao = new ContactDao();
		dao.execSql("delete from Contact", new Object[0]);
		for (Object o : infos) {
			PersonInfo pi = (PersonInfo) o;
			Contact c = new Contact();
			c.setPid(pi.getP2());
			c.setInfoid(pi.getP3());
			c.setInfo(pi.getP4());
			if (pi.getP3() == -100000) {
				c.setPinyin(HanziToPinyin.getPinYin(pi.getP4()));
				names.add(c);
			}
			dao.saveOrUpdate(c);
		}
		MtsmApplication.getInstance().setCorpContacts(names);
	}

	/* ---------------- numbers and times ---------------- */

	/**
	 * Dials the number directly on the phone.
	 */
	public static void call(Context context, String tel) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Applies the corp's inner-line number conversion: a number that starts with a conversion's
	 * head (dnh) gets that conversion's addstr in front; the longest matching head wins. Other
	 * numbers come back unchanged.
	 */
	public static String convertDhcnv(String tel) {
		if (tel == null) {
			return null;
		}
		CrDhcnv best = null;
		for (CrDhcnv cnv : new CrDhcnvDao().getList()) {
			String dnh = cnv.getDnh();
			if (dnh != null && dnh.length() > 0 && tel.startsWith(dnh)
					&& (best == null || dnh.length() > best.getDnh().length())) {
				best = cnv;
			}
		}
		if (best == null || best.getAddstr() == null) {
			return tel;
		}
		return best.getAddstr() + tel;
	}

	/**
	 * The pid of the contact that has this number, or "" when none has.
	 */
	public static String getPidByTel(String tel) {
		return new MuchInfoDao().getPidByNumber(tel);
	}

	/**
	 * True when the number belongs to a contact who is a user of the app.
	 */
	public static boolean hasUserid(String tel) {
		return useridByTel(tel) != null;
	}

	private static String useridByTel(String tel) {
		if (tel == null) {
			return null;
		}
		String pid = getPidByTel(tel);
		if (pid == null || pid.length() == 0) {
			return null;
		}
		return new ContactDao().getUseridByPid(pid);
	}

	/**
	 * Time of a conversation in the list: "HH:mm" today, "昨天" yesterday, "MM-dd" earlier this
	 * year, else "yyyy-MM-dd". Text that is not "yyyy-MM-dd HH:mm:ss" comes back as it is.
	 */
	public static String castShowTime(String time) {
		Date date = parseTime(time);
		if (date == null) {
			return time;
		}
		int days = daysBefore(date);
		if (days == 0) {
			return new SimpleDateFormat("HH:mm").format(date);
		} else if (days == 1) {
			return "昨天";
		} else if (sameYear(date)) {
			return new SimpleDateFormat("MM-dd").format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * Time of a chat message: "HH:mm" today, "MM-dd HH:mm" earlier this year, else
	 * "yyyy-MM-dd HH:mm". Text that is not "yyyy-MM-dd HH:mm:ss" comes back as it is.
	 */
	public static String castShowTime2(String time) {
		Date date = parseTime(time);
		if (date == null) {
			return time;
		}
		if (daysBefore(date) == 0) {
			return new SimpleDateFormat("HH:mm").format(date);
		} else if (sameYear(date)) {
			return new SimpleDateFormat("MM-dd HH:mm").format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	private static Date parseTime(String time) {
		if (time == null) {
			return null;
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Calendar days from the date to today: 0 today, 1 yesterday, negative in the future.
	 */
	private static int daysBefore(Date date) {
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		clearTime(day);
		Calendar today = Calendar.getInstance();
		clearTime(today);
		long diff = today.getTimeInMillis() - day.getTimeInMillis();
		return (int) Math.round(diff / (24.0 * 60 * 60 * 1000));
	}

	private static void clearTime(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	private static boolean sameYear(Date date) {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		c.setTime(date);
		return c.get(Calendar.YEAR) == year;
	}

	/* ---------------- faces and logos ---------------- */

	/**
	 * Shows the face of the contact with this number.
	 */
	public static void face(Context context, View iv, String tel) {
		showFace(iv, useridByTel(tel));
	}

	/**
	 * Shows a face by chat type: 0 the signed-in user (tid unused), 1 the contact with pid tid,
	 * 2 the contact with number tid; others show the placeholder.
	 */
	public static void face(Context context, View iv, int ttype, String tid) {
		String userid = null;
		if (ttype == 0) {
			userid = sp().getUserId();
		} else if (ttype == 1 && tid != null) {
			userid = new ContactDao().getUseridByPid(tid);
		} else if (ttype == 2) {
			userid = useridByTel(tid);
		}
		showFace(iv, userid);
	}

	public static void face(Context context, View iv, ContactP cp) {
		if (cp.getUserid() != null && cp.getUserid().length() > 0) {
			showFace(iv, cp.getUserid());
		} else if (cp.getPid() != null) {
			face(context, iv, 1, cp.getPid());
		} else {
			face(context, iv, cp.getTel());
		}
	}

	/**
	 * The downloaded face (faceFolder()+userid, no extension), else a placeholder face: the
	 * picture of an ImageView, the background of any other view (the call screen's face frames).
	 */
	private static void showFace(View v, String userid) {
		Bitmap bitmap = null;
		if (userid != null && userid.length() > 0) {
			bitmap = imageLoader.load(faceFolder() + userid);
		}
		if (v instanceof ImageView) {
			if (bitmap != null) {
				((ImageView) v).setImageBitmap(bitmap);
			} else {
				((ImageView) v).setImageResource(LogoUtil.personLogo());
			}
		} else if (bitmap != null) {
			v.setBackgroundDrawable(new BitmapDrawable(v.getResources(), bitmap));
		} else {
			v.setBackgroundResource(LogoUtil.personLogo());
		}
	}

	/**
	 * Shows the directory's logo (downloaded, else a placeholder) and returns what was shown:
	 * "dirid", and "path" (the logo file) or "res" (the placeholder drawable).
	 */
	public static Map<String, Object> dirLogo(Context context, ImageView iv, ContactP cp) {
		Map<String, Object> res = dirParentLogo(cp.getCorpid(), cp.getDirid());
		if (res.containsKey("path")) {
			iv.setImageBitmap(imageLoader.load((String) res.get("path")));
		} else {
			iv.setImageResource((Integer) res.get("res"));
		}
		return res;
	}

	/**
	 * The logo of the directory as dirLogo describes it, without showing it.
	 */
	public static Map<String, Object> dirParentLogo(int corpId, int dirId) {
		Map<String, Object> res = new HashMap<String, Object>();
		res.put("dirid", dirId);
		String path = dirLogoPath(String.valueOf(dirId));
		if (imageLoader.load(path) != null) {
			res.put("path", path);
		} else {
			res.put("res", LogoUtil.dirLogo());
		}
		return res;
	}

	private static String dirLogoPath(String dirid) {
		return faceFolder() + "dir" + dirid;
	}

	/**
	 * Opens the introduction of a directory in the web window (getMsIntroduce type 1).
	 */
	public static void openDirWebWindow(Context context, ContactP cp) {
		openIntroduce(context, cp.getCorpid(), cp.getDirid(), 1, cp.getName());
	}

	/**
	 * Opens the introduction of a person in the web window (getMsIntroduce type 0).
	 */
	public static void openMsWebWindow(Context context, ContactP cp) {
		openIntroduce(context, cp.getCorpid(), Integer.parseInt(cp.getPid()), 0, cp.getName());
	}

	/**
	 * Fetches the introduction off the main thread, then shows it as a page in WebViewUI. The
	 * screen is named by class name so that this helper does not depend on the screens.
	 */
	private static void openIntroduce(final Context context, final int corpid, final int pdid, final int type,
			final String title) {
		new Thread(new Runnable() {
			public void run() {
				String remark = "";
				try {
					JSONObject obj = (JSONObject) new JSONTokener(SoapService.getMsIntroduce(corpid, pdid, type)).nextValue();
					if (obj.getInt("result") == 0) {
						remark = obj.getJSONObject("data").optString("REMARK", "");
					}
				} catch (Exception e) {
					Log.e(TAG, "getMsIntroduce failed", e);
				}
				String html = "<html><head><meta charset=\"utf-8\"></head><body>"
						+ android.text.TextUtils.htmlEncode(remark).replace("\n", "<br/>") + "</body></html>";
				final Intent intent = new Intent();
				intent.setClassName(context, "com.ixrera.mtsm2.mobile.setting.WebViewUI");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("title", title);
				try {
					intent.putExtra("url", "data:text/html;charset=utf-8;base64,"
							+ Base64.encodeToString(html.getBytes("UTF-8"), Base64.NO_WRAP));
				} catch (IOException e) {
					return;
				}
				MtsmApplication.getHandler().post(new Runnable() {
					public void run() {
						context.startActivity(intent);
					}
				});
			}
		}).start();
	}

	/* ---------------- downloads ---------------- */

	public static boolean downloadFace(String userid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("corpid", sp().getCorpId());
		params.put("userid", userid);
		return download(appServer() + "/faceAction!download.action", params, faceFolder() + userid);
	}

	public static boolean downloadDirLogo(String dirid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("corpid", sp().getCorpId());
		params.put("dirid", dirid);
		return download(appServer() + "/faceAction!download.action", params, dirLogoPath(dirid));
	}

	public static boolean downloadChatImage(String fileName) {
		return download(picUrl(), picParams(fileName), chatImgFolder() + fileName);
	}

	public static boolean downloadMeetingImage(int mid, String fileName) {
		return download(picUrl(), picParams(fileName), meetingImgFolder(mid) + fileName);
	}

	/**
	 * Fetches the recording into voiceMailFolder() under its name, then writes the playable copy
	 * beside it with "voc" replaced by "wav" in the name, as the players look it up: a recording
	 * that is already a RIFF file is copied, a headerless A-law one gets a WAV header.
	 */
	public static boolean downloadVoiceMail(String fileName) {
		SharePreferenceUtil sp = sp();
		String url = "http://" + sp.getMtsRecvIp() + ":" + sp.getMtsRecvIpPort() + "/record/" + fileName;
		String vocPath = voiceMailFolder() + fileName;
		if (!download(url, null, vocPath)) {
			return false;
		}
		String wavPath = voiceMailFolder() + fileName.replaceAll("voc", "wav");
		try {
			byte[] voc = readFile(vocPath);
			OutputStream out = new FileOutputStream(wavPath);
			try {
				if (!(voc.length >= 4 && voc[0] == 'R' && voc[1] == 'I' && voc[2] == 'F' && voc[3] == 'F')) {
					out.write(alawWavHeader(voc.length));
				}
				out.write(voc);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "voice mail " + fileName, e);
			return false;
		}
	}

	/**
	 * 44-byte WAV header for 8 kHz mono A-law (format 6) data of the given length.
	 */
	private static byte[] alawWavHeader(int dataLength) {
		byte[] h = new byte[44];
		putAscii(h, 0, "RIFF");
		putInt(h, 4, 36 + dataLength);
		putAscii(h, 8, "WAVE");
		putAscii(h, 12, "fmt ");
		putInt(h, 16, 16);
		putShort(h, 20, 6);
		putShort(h, 22, 1);
		putInt(h, 24, 8000);
		putInt(h, 28, 8000);
		putShort(h, 32, 1);
		putShort(h, 34, 8);
		putAscii(h, 36, "data");
		putInt(h, 40, dataLength);
		return h;
	}

	private static void putAscii(byte[] b, int at, String s) {
		for (int i = 0; i < s.length(); i++) {
			b[at + i] = (byte) s.charAt(i);
		}
	}

	private static void putInt(byte[] b, int at, int v) {
		putShort(b, at, v & 0xffff);
		putShort(b, at + 2, (v >> 16) & 0xffff);
	}

	private static void putShort(byte[] b, int at, int v) {
		b[at] = (byte) (v & 0xff);
		b[at + 1] = (byte) ((v >> 8) & 0xff);
	}

	private static String picUrl() {
		return appServer() + "/chatImageAction!orderPicDownload.action";
	}

	private static HashMap<String, String> picParams(String fileName) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("fileName", fileName);
		return params;
	}

	/**
	 * Saves the reply into a part file first and moves it over savePath only when it is complete,
	 * so a failed download leaves any older copy in place.
	 */
	private static boolean download(String url, Map<String, String> params, String savePath) {
		File part = new File(savePath + ".part");
		try {
			SocketHttpRequester.get(url, params, part.getAbsolutePath());
			File target = new File(savePath);
			target.delete();
			return part.renameTo(target);
		} catch (Exception e) {
			Log.w(TAG, "download " + url + ": " + e);
			part.delete();
			return false;
		}
	}

	/* ---------------- uploads ---------------- */

	/**
	 * Sends a chat picture to the server, which passes it on to the receiver (userid).
	 */
	public static boolean uploadChatImage(int ttype, String tid, String path, String userid) {
		File file = new File(path);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("corpid", sp().getCorpId());
		params.put("userid", sp().getUserId());
		params.put("ttype", String.valueOf(ttype));
		params.put("tid", tid);
		params.put("receiver", userid == null ? "" : userid);
		return upload(appServer() + "/chatImageAction!orderUpload.action", params,
				new FormFile(file.getName(), file, "image", null));
	}

	public static boolean uploadMeetingImage(String path, int confid, int mid) {
		File file = new File(path);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("corpid", sp().getCorpId());
		params.put("userid", sp().getUserId());
		params.put("confid", String.valueOf(confid));
		params.put("mid", String.valueOf(mid));
		return upload(appServer() + "/chatImageAction!meetingUpload.action", params,
				new FormFile(file.getName(), file, "image", null));
	}

	/**
	 * Publishes a dish of the person's menu; with hasImg the cropped picture of the dish screen
	 * (tempFolder()+"tmp_cookimg.jpg") goes with it.
	 */
	public static boolean uploadCookbook(boolean hasImg, int corpid, int pid, String name, int star, String remark) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("corpid", String.valueOf(corpid));
		params.put("pid", String.valueOf(pid));
		params.put("name", name);
		params.put("star", String.valueOf(star));
		params.put("remark", remark == null ? "" : remark);
		FormFile image = null;
		if (hasImg) {
			File file = new File(tempFolder() + "tmp_cookimg.jpg");
			image = new FormFile(file.getName(), file, "image", "image/jpeg");
		}
		return upload(appServer() + "/cookbookAction!upload.action", params, image);
	}

	private static boolean upload(String url, Map<String, String> params, FormFile file) {
		try {
			return SocketHttpRequester.post(url, params, file);
		} catch (Exception e) {
			Log.w(TAG, "upload " + url + ": " + e);
			return false;
		}
	}

	/**
	 * Creates a timed broadcast call that plays the recorded voice to the numbers; returns the
	 * server's JSON reply (with "mid" and "grpid"), or null when it failed.
	 */
	public static String addAutoCall(String mid, String ctime, String numbers, String vocFile) {
		try {
			String voice = Base64.encodeToString(readFile(vocFile), Base64.NO_WRAP);
			String res = SoapClient.soapInMtsm("AddTimerCall", new Object[] { mid, ctime, "", numbers, voice });
			JSONObject obj = (JSONObject) new JSONTokener(res).nextValue();
			if (obj.getInt("result") == 0) {
				return res;
			}
		} catch (Exception e) {
			Log.e(TAG, "addAutoCall failed", e);
		}
		return null;
	}

	/**
	 * Sends the recorded voice-mailbox greeting.
	 */
	public static void addVocOwn(String file) {
		try {
			SoapService.addVocOwn(Base64.encodeToString(readFile(file), Base64.NO_WRAP));
		} catch (Exception e) {
			Log.e(TAG, "addVocOwn failed", e);
		}
	}

	/* ---------------- plumbing ---------------- */

	private static SharePreferenceUtil sp() {
		return MtsmApplication.getSharePreferenceUtil();
	}

	private static String appServer() {
		return "http://" + sp().getserverIp() + ":" + casePort(sp().getCorpId()) + "/appservice";
	}

	private static byte[] readFile(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			copy(in, out);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
