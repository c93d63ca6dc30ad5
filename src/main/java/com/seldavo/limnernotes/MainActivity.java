/*
 * Collects the inputs for a drawing test and launches TestDemo with them. The user picks an image
 * either from the device through a content chooser or from an FTP browser screen, fills in the
 * peer address and ports, ticks the sender and receiver roles and picks a test mode. Listeners
 * keep fileChoose, mFile and the static TestMode, testSender and testReceiver in step with the
 * widgets, and they refresh the summary text after each change. onCreate wires the widgets first,
 * then derives the user ID from the WiFi address before the first summary is drawn. A background
 * task can also fetch a file over FTP into PATHFTP and make it the chosen file.
 */
package com.seldavo.limnernotes;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.seldavo.demo.TestDemo;
import com.seldavo.limnernotes.ftp.Activity_FtpClient;
import com.seldavo.limnernotes.tools.Global;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.yiqiao.app.R;

import it.sauronsoftware.ftp4j.FTPClient;

import java.io.File;
import java.net.URI;
import java.util.Random;

public class MainActivity extends MyActivity {
	public final static int REQ_FROM_PHOTO = 1;
	public final static int REQ_FROM_PHOTOEDIT = 2;
	public final static int REQ_FROM_FTP = 3;
	/**
	 * Download folder for DownloadTask, built from the external storage root once, when the class
	 * loads.
	 */
	public final static String PATHFTP = Environment.getExternalStorageDirectory().getPath() + "/FTP_Test/";
	
	/**
	 * The file the start button hands to TestDemo; null means nothing is chosen yet, and it is
	 * reset whenever the file source changes.
	 */
	File mFile = null;
	/**
	 * Decides which picker the choose-file button opens.
	 */
	int fileChoose = 0; //0 代表本地文件， 1代表FTP
	/**
	 * Raw WiFi address as WifiInfo packs it into an int, or a random int; it is shown in the
	 * summary and passed to TestDemo.
	 */
	int int_userID;
	/**
	 * High 16 bits of int_userID, which hold the last two octets of the WiFi IP address.
	 */
	short userID;									//根据WiFi的IP地址块产生，如果获取失败则随机生成
	/**
	 * Static so other classes can read the chosen mode; it is 0 or 1 and is set by the mode radio
	 * group.
	 */
	public static int TestMode;
	/**
	 * Static role flags set by the checkboxes; initiNetwork starts both as true.
	 */
	public static boolean testSender;
	public static boolean testReceiver;
	
	/**
	 * Returns the connection's IPv4 address as an int; a value of 0, meaning no address, is
	 * replaced with a random int so the caller still gets an ID.
	 */
	private int getUserID() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);  
        WifiInfo info = wifi.getConnectionInfo();
        int ipAddress = info.getIpAddress();

        if (ipAddress == 0) {
        	Random rd = new Random();
        	ipAddress = rd.nextInt()+1;
        }
        return ipAddress;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.limnernotes_main);
		
		//测试本地文件
		initiFileChoose();
		//测试网络参数
		initiNetwork();
		//测试模式选择
		initiMode();

		//下一步按钮
		Button Bt_openPhoto = (Button) findViewById(R.id.bt_start);
		// The launch needs a chosen file, a name accepted by Global.isImageFile and two numeric
		// ports; each failed check shows a toast and leaves this screen open.
		Bt_openPhoto.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				if (mFile == null) {
					Toast.makeText(getBaseContext(), "\t\t\tNO File! \nPlease Choose File", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (Global.isImageFile(mFile.getName())) {
					Intent intent = new Intent(MainActivity.this, TestDemo.class);
					intent.putExtra("mfile",mFile.getPath());
					
					//读入网络参数
					EditText et_RemoteAddr = (EditText) findViewById(R.id.et_remoteAddr);
					// These fields are read even when setNetworkControlEnabled has greyed them
					// out, so their last contents are always sent.
					EditText et_LocalPort = (EditText) findViewById(R.id.et_localPort);
					EditText et_RemotePort = (EditText) findViewById(R.id.et_remotePort);
					
					// An empty or non-numeric port field is reported and the launch stops.
					int local_port, remote_port;
					try {
						local_port = Integer.parseInt(et_LocalPort.getText().toString());
						remote_port = Integer.parseInt(et_RemotePort.getText().toString());
					} catch (NumberFormatException e) {
						Toast.makeText(getBaseContext(), "Port is not a number!", Toast.LENGTH_SHORT).show();
						return;
					}
					String remote_addr = et_RemoteAddr.getText().toString();
					
					//传递网络参数
					intent.putExtra("local_port",local_port);
					intent.putExtra("remote_port",remote_port);
					intent.putExtra("remote_addr",remote_addr);
					// userID is put as a short extra and int_userID as an int, so the receiving
					// screen needs getters of the matching types.
					intent.putExtra("user_ID",userID);
					intent.putExtra("int_userID",int_userID);
					
					startActivity(intent);
				} else {
					Toast.makeText(getBaseContext(), "File is not bitmap!", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		});
		
		// Computed after the listeners are set and before setInfoTxt, because the summary prints
		// int_userID.
		int_userID = getUserID();
		// An unsigned shift and then narrowing keeps bits 31 to 16; for example, 0x6401A8C0 gives
		// 0x6401.
		userID = (short) (int_userID >>> 16);
		setInfoTxt();
	}
	
	
	/**
	 * Sets up the local/FTP source switch and the choose-file button; local is the default, and
	 * the FTP address box can only be edited in FTP mode.
	 */
	private void initiFileChoose() {
		fileChoose = 0;
		
		EditText et_FtpAddr = (EditText) findViewById(R.id.et_ftpAddr);
		et_FtpAddr.setEnabled(false);
		
		//设置默认
		RadioButton rb_LocalFile = (RadioButton) findViewById(R.id.rb_localFile);		
		// Checked before the listener is attached, so setting this default does not run the
		// listener.
		rb_LocalFile.setChecked(true);
		
		//设置RadioButton监听器
		RadioGroup rg_FileChoose = (RadioGroup) findViewById(R.id.rg_fileChoose);
		rg_FileChoose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb_FtpFile = (RadioButton) findViewById(R.id.rb_FtpFile);
				RadioButton rb_LocalFile = (RadioButton) findViewById(R.id.rb_localFile);
				EditText et_FtpAddr = (EditText) findViewById(R.id.et_ftpAddr);
				
	            if (rb_LocalFile.isChecked()) {
	            	et_FtpAddr.setEnabled(false);
	            	fileChoose = 0;
	            }
	            else if (rb_FtpFile.isChecked()) {
	            	et_FtpAddr.setEnabled(true);
	            	fileChoose = 1;
	            }
	            
	            // Any source change drops the chosen file, so the start button refuses to launch
	            // until a file is picked again.
	            mFile = null;
	            setInfoTxt();
			}
		});		
		
		//选择文件按钮
		Button Bt_openPhoto = (Button) findViewById(R.id.bt_openFile);
		Bt_openPhoto.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				// FTP mode hands the typed address to Activity_FtpClient, and local mode asks any
				// content provider for an openable image; both results come back through
				// onActivityResult under their request codes.
				if (fileChoose == 1) {
					EditText et_FtpAddr = (EditText) findViewById(R.id.et_ftpAddr);
					String ftpAddr = et_FtpAddr.getText().toString();
					
					Intent mIntent = new Intent(MainActivity.this, Activity_FtpClient.class);
					mIntent.putExtra("ftpAddr", ftpAddr);
					startActivityForResult(mIntent, REQ_FROM_FTP);
				} else {
					Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT);
					mIntent.addCategory(Intent.CATEGORY_OPENABLE);
					mIntent.setType("image/*");
					startActivityForResult(mIntent, REQ_FROM_PHOTO);
				}
			}
		});
	}
	
	private void initiNetwork() {
		//设置默认
		testSender = true;
		testReceiver = true;
		
		CheckBox cb_receiver = (CheckBox) findViewById(R.id.cb_receiver);
		cb_receiver.setChecked(testReceiver);
		// Unticking a role greys the network fields only when the other role is also off; ticking
		// either role enables them again.
		cb_receiver.setOnClickListener(new CheckBox.OnClickListener(){
			public void onClick(View v) {
                if(((CheckBox)v).isChecked()) {
                	testReceiver = true;
                	setNetworkControlEnabled(true);
                } else {
                	testReceiver = false;
                	if (testSender == false) {
                		setNetworkControlEnabled(false);
                	}
                }

                setInfoTxt();
        	}
		});
		
		CheckBox cb_sender = (CheckBox) findViewById(R.id.cb_sender);
		cb_sender.setChecked(testSender);
		cb_sender.setOnClickListener(new CheckBox.OnClickListener(){
			public void onClick(View v) {
                if(((CheckBox)v).isChecked()) {
                	testSender = true;
                	setNetworkControlEnabled(true);
                } else {
                	testSender = false;
                	if (testReceiver == false) {
                		setNetworkControlEnabled(false);
                	}
                }
                
                setInfoTxt();
        	}
		});
	}
	
	/**
	 * Enables or greys the three network inputs together with their labels.
	 */
	private void setNetworkControlEnabled(boolean isEnabled) {
		EditText et_RemoteAddr = (EditText) findViewById(R.id.et_remoteAddr);
		EditText et_LocalPort = (EditText) findViewById(R.id.et_localPort);
		EditText et_RemotePort = (EditText) findViewById(R.id.et_remotePort);
		
		et_RemoteAddr.setEnabled(isEnabled);
		et_LocalPort.setEnabled(isEnabled);
		et_RemotePort.setEnabled(isEnabled);
		
		TextView tv_LocalPort = (TextView) findViewById(R.id.tv_localPort);
		TextView tv_RemoteAddr = (TextView) findViewById(R.id.tv_remoteAddr);
		TextView tv_RemotePort = (TextView) findViewById(R.id.tv_remotePort);
		
		tv_LocalPort.setEnabled(isEnabled);
		tv_RemoteAddr.setEnabled(isEnabled);
		tv_RemotePort.setEnabled(isEnabled);
	}

	/**
	 * Resets TestMode to 0 and ticks mode 0 before the listener is attached, so setting the
	 * default does not fire it.
	 */
	private void initiMode() {
		TestMode = 0;
		
		//设置默认模式
		RadioButton rb_mode0 = (RadioButton) findViewById(R.id.rb_mode0);		
		rb_mode0.setChecked(true);
		
		//设置RadioButton监听器
		RadioGroup rg_testMode = (RadioGroup) findViewById(R.id.rg_testMode);
		rg_testMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb_mode0 = (RadioButton) findViewById(R.id.rb_mode0);
				RadioButton rb_mode1 = (RadioButton) findViewById(R.id.rb_mode1);
				
	            // A checked id that matches neither button leaves TestMode unchanged.
	            if (rb_mode0.isChecked()) {
	            	TestMode = 0;
	            }
	            else if (rb_mode1.isChecked()) {
	            	TestMode = 1;
	            }

	            setInfoTxt();
			}
		});
	}
	
	///////////////////////////
	//
	//  接收文件的操作
	//
	///////////////////////////
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
 
		// Cancelled or failed results change nothing; REQ_FROM_PHOTOEDIT has no branch here, so
		// such a result only refreshes the summary.
		if (resultCode==RESULT_OK) { 
			//从本地选择图片
			if (requestCode == REQ_FROM_PHOTO) {
				Uri uri = data.getData();
				// If the URI's own path is not an existing file, GetPath tries the MediaStore
				// lookup instead.
				String path = uri.getPath();
				
				File f = new File(path);
				if (!f.exists()) {
					path = this.GetPath(uri);
					if (path != null) {
						f = new File(path);
					}
				}
				
				// mFile is replaced only by a file that exists, so a pick that cannot be resolved
				// keeps the previous choice.
				if (f.exists()) {
					mFile = f;	
				}
			}
			//从FTP获取文件
			if (requestCode == REQ_FROM_FTP) {
				// The URI in the FTP screen's result is read as a plain local path string.
				File f = new File(data.getData().toString());
				if (f.exists()) {
					mFile = f;	
				}
			}	
			setInfoTxt();
		}

	}
	/**
	 * Resolves a URI to a file path: first its own path if that names an existing file, otherwise
	 * the MediaStore.Images.Media.DATA column of the first row from managedQuery. Any exception in
	 * the query, such as a null cursor or a missing DATA column, is printed and null is returned.
	 */
	private String GetPath(Uri uri)
	{
		String path = uri.getPath();
		File mfile = new File(path);
		if (mfile.exists()) {
			return mfile.getPath();
		}
		
		String[] projection = { MediaStore.Images.Media.DATA };
		try {
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// On an empty cursor getString throws, and the catch turns that into null.
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
 
	
	
	/**
	 * Rebuilds the summary line from mFile, int_userID and the static test settings; every
	 * listener and result handler calls it after changing state. For example, file a.png, ID
	 * 16885952, mode 0 and both roles give a.png【16885952】【mode 0】【Sender】【Receiver】.
	 */
	private void setInfoTxt() {
		TextView TV_Info = (TextView) findViewById(R.id.TV_Info);
		
		if (mFile == null) {
			TV_Info.setText(getString(R.string.no_file));
		} else {
			String fileName = mFile.getName();
			if (fileName == null) {
				TV_Info.setText(getString(R.string.no_file));
			} else {
				String info = fileName;
				info += "【" + int_userID + "】";
				
				if (TestMode == 0) {
					info += "【mode 0】";
				} else if (TestMode == 1) {
					info += "【mode 1】";
				}
				
				if (testSender == true) {
					info += "【Sender】";
				}
				if (testReceiver == true) {
					info += "【Receiver】";
				}
				
				TV_Info.setText(info);
			}
		}
	}
	
	
	
	////////////////////////////////////
	//
	// 测试用FTP下载文件
	// 专门定义一个Task，在后台执行下载
	//
	///////////////////////////////////
	private class DownloadTask extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Progress dialog shown in onPreExecute and dismissed in onPostExecute.
		 */
		private Dialog dialog;
		
		String fileName;
		URI uriFtp;
		
		/**
		 * Creates PATHFTP if it is missing, on the thread that builds the task, so the download
		 * has a target folder.
		 */
		public DownloadTask(URI uri) {
			uriFtp = uri;
			File path = new File(PATHFTP);
			if (!path.exists()) {
				path.mkdirs();
			}
		}
		
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(MainActivity.this, "提示", "正在加载,请稍候...");
			super.onPreExecute();
		}
		
		protected Boolean doInBackground(String... args) {
			if (uriFtp == null) {
				return false;
			}
			
			//从uri中获取服务器地址、服务器端口、用户名、密码等信息
			String host = uriFtp.getHost();
			if (host == null) {
				Toast.makeText(getBaseContext() ,"Ftp ip is erro!", Toast.LENGTH_SHORT).show();
			}
			
			int port = uriFtp.getPort();
			port = (port <= 0) ? 21 : port;
			
			String username = "anonymous";
			String password = "";
			
			String userinfo = uriFtp.getUserInfo();
			if ((userinfo != null) && (userinfo.length() != 0)) {
				// Splits at the last colon, so the user part may itself hold colons: a:b:c gives
				// user a:b and password c.
				int index = userinfo.lastIndexOf(":");
				if (index == -1) {
					username = userinfo;
				} else {
					username = userinfo.substring(0, index);
					username = (username != null) ? username : "anonymous";
					
					password = userinfo.substring(index+1);
					password = (password != null) ? password : "";
				}
			}
			
			String path = uriFtp.getPath();
			if ((path == null) || (path.length() == 0)) {
				return false;
			}
			
			// A path ending in / gives an empty name and fails here.
			fileName = path.substring(path.lastIndexOf("/")+1);
			if ((fileName == null) || (fileName.length() == 0)) {
				return false;
			}
			
			try {
				FTPClient mClient = new FTPClient();
				mClient.connect(host, port);
				mClient.login(username, password);
				mClient.download(path, new File(PATHFTP+fileName));
			}
			catch (Exception e) {
				return false;
			}
			return true;
		}
		
		
		@Override
		protected void onPostExecute(Boolean result) {
			// result is true only after connect, login and download have all returned; the file is
			// checked again before it becomes mFile.
			dialog.dismiss();
			if (result) {
				File f = new File(PATHFTP+fileName);
				if (f.exists()) {
					mFile = f;
					Toast.makeText(getBaseContext() ,"Download Succeed!", Toast.LENGTH_SHORT).show();
					setInfoTxt();
				}
			} else {
				Toast.makeText(getBaseContext() ,"Download file fail!", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
}
