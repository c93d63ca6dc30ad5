/*
 * Shows a loading animation while it refreshes the locally stored company data, then logs the user
 * in and opens the main screen. Work runs as a chain of Runnables that report back through one
 * main-thread Handler by message code. The chain is: checkVersion, then checkRole, then ten
 * parallel sync tasks, then addgroup, then login. The sync tasks share boolean flags, and the
 * Handler fires the group sync only once all of them are set. Login results come back through the
 * LoginListener callbacks, which either start the main screen or finish with a failure toast.
 */
package com.ixrera.mtsm2.mobile;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.ixrera.mts.iface.FacadeImpl;
import com.ixrera.mts.iface.IFacade;
import com.ixrera.mts.iface.model.User;
import com.ixrera.mts.mobile.persistence.dao.BookDirDao;
import com.ixrera.mts.mobile.persistence.dao.MsgTitleDao;
import com.ixrera.mts.mobile.persistence.dao.PersonDao;
import com.ixrera.mts.mobile.persistence.model.MsgTitle;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm.activity.telmanage.TelManageActiviry;
import com.ixrera.mtsm.bean.AD_GROUP;
import com.ixrera.mtsm.bean.Orders;
import com.ixrera.mtsm.dao.AD_GROUPDao;
import com.ixrera.mtsm.dao.New_Address_BeanDao;
import com.ixrera.mtsm.dao.OrdersDao;
import com.ixrera.mtsm.litebean.Person;
import com.ixrera.mtsm.litebean.RoleShow;
import com.ixrera.mtsm.litebean.ServiceModule;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.protocol.PersonInfoFromSoap;
import com.ixrera.mtsm.protocol.SetPermissionData;
import com.ixrera.mtsm.protocol.bean.GetUserLinkDirResult;
import com.ixrera.mtsm.utils.AddressUpdataUtils;
import com.ixrera.mtsm.utils.AddressUtils;
import com.ixrera.mtsm.utils.LiteOrmDBUtil;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.setting.SubFun;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.obvelia.mtsm.LoginListener;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.Receiver;

/**
 * 下载基本信息
 *
 */
public class DownloadingDataUI extends MyActivity implements LoginListener {

	/**
	 * Company and user ids read in handlerIntent; loadAddressRoleData uses corpID, and checkRole
	 * and loadAddressRoleData use pid.
	 */
	private int corpID, pid;

	private SharePreferenceUtil mSpUtil;

	/**
	 * Message codes sent to the handler; each code selects the next step of the chain in
	 * handleMessage.
	 */
	private final int SYCH_SUCCESS = 101;
	private final int SYNCH_THREAD_SUCCESS = 102;
	private final int SYNCH_GROUP_SUCCESS = 103;
	private final int SYNCH_CONTENT_SUCCESS = 104;
	private final int INIT_MAINUI = 105;
	private final int LOGIN_FAILED = 106;
	private final int CHECKVERSION_SUCCESS = 107;
	private final int ROLE_DEFAULT = 108;
	private final int ROLE_COMM_MANAGER = 109;

	private Handler handler;

	/**
	 * Guards onStart so that coming back to this screen does not start the version check and the
	 * whole sync chain a second time.
	 */
	private boolean syncStarted = false;

	/**
	 * One completion flag per parallel sync task, set by the task just before it posts
	 * SYNCH_THREAD_SUCCESS. synchOther starts true and is not cleared by the reset, so it never
	 * holds back the gate.
	 */
	private boolean synchBookDir = false,

			synchMuchInfo = false,

			synchPerson = false,

			synchPersonLink = false,

			synchRole = false,

			synchAdinfotype = false,

			synchServiceModule = false,

			synchCorpFriend = false,

			synchAddressRoleData = false,

			synchSubnumber = false,

			synchOther = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_downloadingdata);

		initView();

		handlerIntent();

		initHander();

	}

	/**
	 * The frame view's background must be an AnimationDrawable, or the cast throws and onCreate
	 * fails.
	 */
	private void initView() {

		ImageView v = (ImageView) findViewById(R.id.fram);
		AnimationDrawable a = (AnimationDrawable) v.getBackground();
		a.start();
	}

	/**
	 * 读取已保存的企业和用户信息
	 */
	private void handlerIntent() {

		// Integer.parseInt throws NumberFormatException if either stored id is empty or not
		// numeric, so both must be saved before this screen opens.
		mSpUtil = MtsmApplication.getSharePreferenceUtil();
		corpID = Integer.parseInt(mSpUtil.getCorpId());
		pid = Integer.parseInt(mSpUtil.getpId());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The database is created on every onStart, before any task that reads or writes it is
		// started.
		LiteOrmDBUtil.createDb();
		if (!syncStarted) {
			syncStarted = true;
			new Thread(checkVersion).start();
		}
	}

	private void initHander() {
		// Created with no Looper argument inside onCreate, so it is bound to the main thread and
		// every case below runs there, whatever thread sent the message.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SYCH_SUCCESS:

					break;
				// Each parallel task sends this message when it finishes. For example, after nine
				// of ten tasks are done the check fails and nothing happens; the tenth task sets
				// the last flag and the check passes.
				case SYNCH_THREAD_SUCCESS:

					// 所有同步任务都完成后才继续同步分组
					if (synchBookDir && synchMuchInfo && synchPerson && synchPersonLink && synchSubnumber
							&& synchOther && synchRole && synchAdinfotype && synchServiceModule && synchCorpFriend
							&& synchAddressRoleData) {
						// The flags are cleared before addgroup is queued, so a further
						// SYNCH_THREAD_SUCCESS cannot queue addgroup again until every flag is set
						// anew.
						synchBookDir = false;
						synchMuchInfo = false;
						synchPerson = false;
						synchPersonLink = false;
						synchSubnumber = false;
						synchAdinfotype = false;
						synchRole = false;
						synchServiceModule = false;
						synchCorpFriend = false;
						synchAddressRoleData = false;
						putThread(addgroup);
					}

					break;
				case SYNCH_GROUP_SUCCESS:

					// Group sync goes straight on to the login step; nothing else is loaded
					// between them.
					handler.sendEmptyMessage(SYNCH_CONTENT_SUCCESS);

					break;
				case SYNCH_CONTENT_SUCCESS:

					// Passes this activity as the LoginListener, so the result comes back through
					// onRegisterSuccess or onRegisterFailure with index 0.
					Receiver.isautoLogin = false;
					Receiver.startLogin(DownloadingDataUI.this, DownloadingDataUI.this);

					break;

				case INIT_MAINUI:

					Receiver.clearLoginUI();
					Receiver.isautoLogin = true;
					// Clears the first-login mark and stores the default role id, which the
					// ROLE_COMM_MANAGER branch would otherwise have replaced, before opening
					// MainActivity.
					mSpUtil.setFIRST_LOGIN(false);
					MtsmApplication.getSharePreferenceUtil()
							.setRoleId(UIUtils.getInteger(R.integer.role_default));
					Intent intent = new Intent(getApplicationContext(),
							MainActivity.class);
					startActivity(intent);

					finish();

					break;
				case LOGIN_FAILED:

					// Tears down the login registration and registers again with index 0, then
					// shows the failure toast and closes this screen.
					Receiver.clearLoginUI();
					Receiver.unregister();
					Receiver.reRegister(0);
					UIUtils.makeToakt("登录失败");
					finish();

					break;
				case CHECKVERSION_SUCCESS:
					putThread(checkRole);

					break;
				// Ordinary users get all ten sync tasks queued at once; each one reports back
				// through SYNCH_THREAD_SUCCESS in whatever order it finishes.
				case ROLE_DEFAULT:
					putThread(subnumber);

					putThread(person);

					putThread(personLink);

					putThread(muchinfo);

					putThread(bookDir);

					putThread(role);

					putThread(adinfotype);

					putThread(serviceModule);

					putThread(loadCorpFriend);
					putThread(loadAddressRoleData);
					break;
				case ROLE_COMM_MANAGER:
					// Communication managers skip data sync and login here. Their role id is
					// stored and they go straight to TelManageActiviry, flagged as the main
					// activity.
					MtsmApplication.getSharePreferenceUtil().setRoleId(UIUtils.getInteger(R.integer.role_comm_manager));
					Intent intent2 = new Intent(DownloadingDataUI.this, TelManageActiviry.class);
					intent2.putExtra("isMainActivity", true);
					startActivity(intent2);
					finish();
					break;
				default:
					break;
				}
			};
		};
	}

	/**
	 * 同步部门信息
	 */
	Runnable bookDir = new Runnable() {
		// Each sync task in this shape follows the same steps. It reads the company id from the
		// application's preferences, runs one Tools sync for that id, sets its own flag, and then
		// posts SYNCH_THREAD_SUCCESS. The flag must be set before the post so the gate sees it.
		public void run() {
			SharePreferenceUtil mSpUtil = MtsmApplication.getInstance()
					.getSpUtil();
			String sCorpid = mSpUtil.getCorpId();
			int iCorpid = Integer.parseInt(sCorpid);
			Tools.sychBookDirZip(iCorpid);
			synchBookDir = true;
			handler.sendEmptyMessage(SYNCH_THREAD_SUCCESS);
		}

	};

	/**
	 * 同步用户页面信息
	 */
	Runnable muchinfo = new Runnable() {
		public void run() {
			SharePreferenceUtil mSpUtil = MtsmApplication.getInstance()
					.getSpUtil();
			String sCorpid = mSpUtil.getCorpId();
			int iCorpid = Integer.parseInt(sCorpid);
			Tools.sychMuchInfoZip(iCorpid);

			synchMuchInfo = true;
			handler.sendEmptyMessage(SYNCH_THREAD_SUCCESS);
		}

	};

	/**
	 * 同步联系人信息
	 */
	Runnable person = new Runnable() {
		public void run() {
			SharePreferenceUtil mSpUtil = MtsmApplication.getInstance()
					.getSpUtil();
			String sCorpid = mSpUtil.getCorpId();
			int iCorpid = Integer.parseInt(sCorpid);
			Tools.sychPersonZip(iCorpid);

			synchPerson = true;
			handler.sendEmptyMessage(SYNCH_THREAD_SUCCESS);
		}
	};

	/**
	 * 同步客户信息
	 */
	Runnable ccustomer = new Runnable() {

		@Override
		public void run() {
			SharePreferenceUtil mSpUtil = MtsmApplication.getInstance()
					.getSpUtil();
			String sCorpid = mSpUtil.getCorpId();
			int iCorpid = Integer.parseInt(sCorpid);
			Tools.synccustomer(iCorpid);

			handler.sendEmptyMessage(SYNCH_THREAD_SUCCESS);
		}
	};

	/**
	 * 同步联系人关系信息
	 */
	Runnable personLink = new Runnable() {
		public void run() {
			SharePreferenceUtil mSpUtil = MtsmApplication.getInstance()
					.getSpUtil();
			String sCorpid = mSpUtil.getCorpId();
			int iCorpid = Integer.parseInt(sCorpid);
			Tools.sychPersonLinkZip(iCorpid);
			synchPersonLink = true;
			handler.sendEmptyMessage(SYNCH_THREAD_SUCCESS);
		}

	};

	/**
	 * 同步内部号码信息
	 */
	Runnable subnumber = new Runnable() {
		public void run() {
			SharePreferenceUtil mSpUtil = MtsmApplication.getInstance()
					.getSpUtil();
			String sCorpid = mSpUtil.getCorpId();
			int iCorpid = Integer.parseInt(sCorpid);
			Tools.sychSubnumbersZip(iCorpid);
			// The user's own extension, which the call and extension screens read with getUserFjh.
			User user = new FacadeImpl().getUserInfo();
			if (user != null) mSpUtil.setUserFjh(user.getFjh());
			synchSubnumber = true;
			handler.sendEmptyMessage(SYNCH_THREAD_SUCCESS);
		}

	};

	/**
	 * 清理旧数据，新版本时把旧的消息和工单迁移到新表
	 */
	Runnable checkVersion = new Runnable() {

		@Override
		public void run() {
			// Runs first and unconditionally, before any version check.
			new_Address_BeanDao.deleteOtherData();
			try {
				PackageInfo packageInfo = getApplicationContext()
						.getPackageManager().getPackageInfo(getPackageName(), 0);
				// For example, versionCode 201 migrates the old messages and orders, and 200 does
				// not. Any exception from the package lookup or the migration is swallowed, and
				// CHECKVERSION_SUCCESS is still sent.
				if (packageInfo.versionCode>200) {
					copyOldOrderToNewOrder();
				}
			} catch (Exception e) {
			}
			handler.sendEmptyMessage(CHECKVERSION_SUCCESS);
		}
	};

	/**
	 * 同步其它信息
	 * 
	 */

	Runnable other = new Runnable() {
		public void run() {

			SharePreferenceUtil mSpUtil = MtsmApplication.getInstance()
					.getSpUtil();
			String sCorpid = mSpUtil.getCorpId();
			int iCorpid = Integer.parseInt(sCorpid);
			Tools.sychAll(iCorpid);

			synchOther = true;
			handler.sendEmptyMessage(SYNCH_THREAD_SUCCESS);

		}

	};

	Runnable role = new Runnable() {
		public void run() {
			SharePreferenceUtil mSpUtil = MtsmApplication.getInstance()
					.getSpUtil();
			String sCorpid = mSpUtil.getCorpId();
			int iCorpid = Integer.parseInt(sCorpid);
			Tools.sychCorpRole(iCorpid);

			synchRole = true;
			handler.sendEmptyMessage(SYNCH_THREAD_SUCCESS);
		}

	};

	Runnable adinfotype = new Runnable() {
		public void run() {
			SharePreferenceUtil mSpUtil = MtsmApplication.getInstance()
					.getSpUtil();
			String sCorpid = mSpUtil.getCorpId();
			int iCorpid = Integer.parseInt(sCorpid);
			Tools.sychInfoType(iCorpid);

			synchAdinfotype = true;
			handler.sendEmptyMessage(SYNCH_THREAD_SUCCESS);
		}

	};

	Runnable serviceModule = new Runnable() {
		public void run() {
			DataFromSoap soap = new DataFromSoap();
			ArrayList<ServiceModule> list = soap.getCorpType();
			// The stored module table is replaced only when the server returns at least one
			// module; a null or empty list leaves the old rows in place.
			if (list != null && list.size() != 0) {
				LiteOrmDBUtil.deleteAll(ServiceModule.class);
				LiteOrmDBUtil.insertAll(list);
			}
			// The flag becomes true if any module has service type 0 or 3. For example, types [1,
			// 3] give true, [1, 2] give false, and a null list gives false.
			boolean isWebFragment = false;
			for (int i = 0; list != null && i < list.size(); i++) {
				switch (list.get(i).getServiceType()) {
				case 0:
				case 3:
					isWebFragment = true;
					break;
				}
			}
			mSpUtil.setManageApp(isWebFragment);

			synchServiceModule = true;
			handler.sendEmptyMessage(SYNCH_THREAD_SUCCESS);
		}

	};
	Runnable addgroup = new Runnable() {

		public void run() {

			DataFromSoap soap = new DataFromSoap();
			JSONObject object = soap.GetGroup();

			try {
				// If object is null, the stored groups are kept and SYNCH_GROUP_SUCCESS is still
				// sent below, so login goes ahead.
				if (object != null && object.getInt("result") == 0) {
					JSONArray jArray = object.getJSONArray("data");

					AD_GROUPDao dao = new AD_GROUPDao();

					JSONObject jObject;

					// Stored groups are deleted before the new ones are inserted. If a
					// JSONException occurs part-way through, the table holds only the rows
					// inserted before it.
					dao.deleteData();

					for (int i = 0; i < jArray.length(); i++) {

						jObject = jArray.getJSONObject(i);

						AD_GROUP bean = new AD_GROUP();
						bean.setBookid(jObject.getString("BOOKID"));
						bean.setCorpid(jObject.getString("CORPID"));
						bean.setUserid(jObject.getString("USERID"));
						bean.setgName(jObject.getString("GNAME"));
						bean.setUsers(jObject.getString("USERS"));
						bean.setGid(jObject.getString("ID"));

						dao.setData(bean);

					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Sent whether or not parsing succeeded, so a bad group response never stops the login
			// step.
			handler.sendEmptyMessage(SYNCH_GROUP_SUCCESS);
		}
	};

	Runnable syncDatas = new Runnable() {

		@Override
		public void run() {

			IFacade service = new FacadeImpl();
			Tools.initDatas();
			SubFun sf = service.getSubFunction(mSpUtil.getUserFjh());
			MtsmApplication.getInstance().setLiuyanlanjie(
					sf.isLiuyanLanjie());
			if (sf.getBind() != null) {
				mSpUtil.setBindLnumber(sf.getBind());
			}
			handler.sendEmptyMessage(SYCH_SUCCESS);
		}
	};

	Runnable loadContent = new Runnable() {

		@Override
		public void run() {
			handler.sendEmptyMessage(SYNCH_CONTENT_SUCCESS);
		}
	};

	@Override
	public void onRegisterSuccess(int index) {
		// Only index 0 is acted on; the same index is passed to reRegister in the failure path.
		if (index == 0) {
			Tools.initProgramFileSystem();
			// Marks the application as logged in before the main screen is requested through
			// INIT_MAINUI.
			MtsmApplication mApp = (MtsmApplication) getApplicationContext();
			if (!mApp.isLogined()) {
				mApp.setLogined(true);
			}
			handler.sendEmptyMessage(INIT_MAINUI);
		}
	}

	@Override
	public void onRegisterFailure(int index) {
		if (index == 0) {
			handler.sendEmptyMessage(LOGIN_FAILED);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key is consumed so the user cannot leave while sync and login are still
		// running; other keys go to the default handling.
		case KeyEvent.KEYCODE_BACK:
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	private BookDirDao bookDirDao = new BookDirDao();
	private New_Address_BeanDao new_Address_BeanDao = new New_Address_BeanDao();

	Runnable loadAddressRoleData = new Runnable() {
		@Override
		public void run() {
			// Admins skip the per-user role download entirely. Every branch below sets
			// synchAddressRoleData and posts SYNCH_THREAD_SUCCESS, so this task never holds back
			// the gate.
			boolean admin = bookDirDao
					.isAdmin(mSpUtil.getpId());
			mSpUtil.setADMIN(admin);
			if (admin) {
				synchAddressRoleData = true;
				AddressUtils.instance.reset();
				handler.sendEmptyMessage(SYNCH_THREAD_SUCCESS);
				return;
			}
			SetPermissionData soap = new DataFromSoap();
			JSONArray personRole = soap.getPersonRole(pid);
			// Stored RoleShow rows are replaced only when the server returns a non-empty array; a
			// null or empty response keeps the old rows.
			if (personRole != null && personRole.length() != 0) {
				LiteOrmDBUtil.deleteAll(RoleShow.class);
				ArrayList<RoleShow> arrayList = new ArrayList<RoleShow>();
				for (int j = 0; j < personRole.length(); j++) {
					try {
						JSONObject jsonObject = personRole.getJSONObject(j);
						int bookid = jsonObject.getInt("BOOKID");
						int dirid = jsonObject.getInt("DIRID");
						RoleShow roleShow = new RoleShow();
						roleShow.setCorpid(corpID);
						roleShow.setBookid(bookid);
						roleShow.setDirid(dirid);
						arrayList.add(roleShow);
					} catch (JSONException e) {
						// An entry without an integer BOOKID or DIRID is skipped, and the rest are
						// still stored.
						continue;
					}
				}
				LiteOrmDBUtil.insertAll(arrayList);
				AddressUtils.instance.reset();
				synchAddressRoleData = true;
				handler.sendEmptyMessage(SYNCH_THREAD_SUCCESS);
			} else {
				synchAddressRoleData = true;
				AddressUtils.instance.reset();
				handler.sendEmptyMessage(SYNCH_THREAD_SUCCESS);
			}
		}
	};

	Runnable loadCorpFriend = new Runnable() {
		@Override
		public void run() {
			// The list sync is outside the try, so an exception from it ends the task before the
			// flag is set.
			AddressUpdataUtils.sychCorpFriendList();
			// A failure in the zip sync only shows a toast; the flag is still set so login can go
			// ahead.
			try {
				AddressUpdataUtils.sychCorpFriendZip(Integer.parseInt(MtsmApplication
						.getInstance().getSpUtil().getCorpId()), -1);
			} catch (Exception e) {
				e.printStackTrace();
				UIUtils.makeToakt("同步友商出错,如有需要请尝试重新登陆");
			}
			synchCorpFriend = true;
			handler.sendEmptyMessage(SYNCH_THREAD_SUCCESS);
		}
	};

	Runnable checkRole = new Runnable() {
		@Override
		public void run() {
			// This call runs on the worker thread; the result chooses between the manager screen
			// and the normal sync path.
			boolean role = isCommManager(pid);
			if (role) {
				handler.sendEmptyMessage(ROLE_COMM_MANAGER);
			} else {
				handler.sendEmptyMessage(ROLE_DEFAULT);
			}
		}
	};
	/**
	 * Copies each old message title into the new table and attaches a Person holding the name
	 * found by its tid. It then calls delAll on the old DAO and repeats the same copy-then-delete
	 * for orders. An insert that throws stops the method before the delete, so the old rows are
	 * still there for the next run.
	 */
	private void copyOldOrderToNewOrder() {
		MsgTitleDao tDao = new MsgTitleDao();
		List<MsgTitle> lst = tDao.getList();
		for (int i = 0; i < lst.size(); i++) {
			MsgTitle old = lst.get(i);
			com.ixrera.mtsm.litebean.MsgTitle newM = new com.ixrera.mtsm.litebean.MsgTitle();
			newM.setCreatems(old.getCreatems());
			newM.setMid(old.getMid());
			newM.setTtype(old.getTtype());
			newM.setTid(old.getTid());
			newM.setType(old.getType());
			newM.setNewcount(old.getNewcount());
			newM.setUpdatetime(old.getUpdatetime());
			newM.setRemark(old.getRemark());
			newM.setInfo1(old.getInfo1());
			newM.setOrderType(old.getOrderType());
			newM.setPid(old.getPid());
			PersonDao personDao = new PersonDao();
			String name = personDao.getPersonNameByPid(old.getTid());
			Person p = new Person();
			p.setName(name);
			newM.pserson = p;
			LiteOrmDBUtil.insert(newM);
		}
		tDao.delAll();

		OrdersDao ordersDao = new OrdersDao();
		List<Orders> allList = ordersDao.getAllList();
		for (int i = 0; i < allList.size(); i++) {
			Orders old = allList.get(i);
			com.ixrera.mtsm.litebean.Orders o = new com.ixrera.mtsm.litebean.Orders();
			o.setOrderID(old.getOrderID());
			o.setOrderNO(old.getOrderNO());
			o.setTitle(old.getTitle());
			o.setUpDataTime(old.getUpDataTime());
			o.setUserID(old.getUserID());
			o.setNewCount(old.getNewCount());
			o.setStar(old.getStar());
			o.setState(old.getState());
			o.setOrderType(old.getOrderType());
			LiteOrmDBUtil.insert(o);
		}
		ordersDao.deleteAll();
	}

	private boolean isCommManager(int pid) {
		PersonInfoFromSoap soap = new DataFromSoap();
		GetUserLinkDirResult getUserLinkDirResult = soap
				.getUserLinkDir(String.valueOf(pid));
		// True only when the lookup succeeds with exactly one directory whose BOOKID equals
		// corp_inner and whose DIRID equals comm_manager. For example, two directories, or one
		// with a different DIRID, give false.
		if (getUserLinkDirResult.result == 0 && getUserLinkDirResult.dirs != null
				&& getUserLinkDirResult.dirs.size() == 1) {
			GetUserLinkDirResult.Dirs dirs = getUserLinkDirResult.dirs.get(0);
			if (UIUtils.getInteger(R.integer.corp_inner) == dirs.BOOKID
					&& UIUtils.getInteger(R.integer.comm_manager) == dirs.DIRID) {
				return true;
			}
		}
		return false;
	}
}
