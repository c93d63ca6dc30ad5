/*
 * Base screen for sharing a link to a WeChat chat, the WeChat timeline, a QQ chat or Qzone.
 * Subclasses set their layout, then call initView, which wires whichever share buttons that layout
 * contains, and then initData, which reads a "json" extra holding title, detail, url and pic into
 * the msg fields. Each click builds a share request from those fields. The WeChat paths run on a
 * worker thread that registers the API, attaches a thumbnail built from pic and sends the request.
 * The QQ paths build a Bundle and pass it to the Tencent SDK on the calling thread.
 */
package com.ixrera.mtsm.activity.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.yiqiao.app.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShareBaseActivity extends Activity implements OnClickListener
{
	private final String TAG = "SHARE";

	/**
	 * The raw extra string; parseJsonStr reads its fields from here.
	 */
	protected String mJsonStr		= null;
	
	protected String msgtitle		= null;
	protected String msgdetail		= null;
	protected String msgurl	        = null;
	protected String msgpic         = null;
	
	protected View mViewWXSession	= null;
	protected View mViewWXSpace		= null;
	protected View mViewQQSession	= null;
	protected View mViewQQSpace		= null;
	protected View mViewTour		= null;
	protected View mViewCancel		= null;
	
	private   IWXAPI wxapi          = null;
	private final String APP_ID     = "YOUR_WX_APP_ID";
	private static final int THUMB_SIZE = 150;
	
	protected void initView()
	{
		mViewWXSession	= findViewById(R.id.func_share_wx1);
		mViewWXSpace	= findViewById(R.id.func_share_wx2);
		mViewQQSession	= findViewById(R.id.func_share_qq1);
		mViewQQSpace	= findViewById(R.id.func_share_qq2);
		mViewTour		= findViewById(R.id.func_share_tour);
		mViewCancel		= findViewById(R.id.function_share_cancel);
		
		// The null checks let a layout leave out any button; a missing button just means that
		// share target is not offered.
		if(mViewWXSession != null)
			mViewWXSession.setOnClickListener(this);
		if(mViewWXSpace != null)
			mViewWXSpace.setOnClickListener(this);
		if(mViewQQSession != null)
			mViewQQSession.setOnClickListener(this);
		if(mViewQQSpace != null)
			mViewQQSpace.setOnClickListener(this);
		if(mViewTour != null)
			mViewTour.setOnClickListener(this);
		if(mViewCancel != null)
			mViewCancel.setOnClickListener(this);
	}
	
	protected void initData()
	{
		Intent intent = getIntent();
		Bundle bdl = intent.getExtras();
		// With no extras every msg field stays null.
		if(bdl != null)
		{
			mJsonStr = bdl.getString("json");
			parseJsonStr(mJsonStr);
		}
	}
	
	private boolean parseJsonStr(String jsonStr)
	{
		boolean procResult = false;
		
		try
		{
			// initData passes mJsonStr itself, so the argument checked here and the field parsed
			// next hold the same string.
			if(jsonStr != null)
			{
				JSONObject jo	= new JSONObject(mJsonStr);
				// optString gives an empty string for a missing key, so a parsed message never has
				// null fields.
				msgtitle		= jo.optString("title");
				msgdetail		= jo.optString("detail");
				msgurl			= jo.optString("url");
				msgpic			= jo.optString("pic");
				
				procResult		= true;
			}
		}
		catch(Exception e)
		{
			// Malformed JSON fails in the JSONObject constructor before any field is set, so all
			// msg fields stay null; initData ignores the false result.
			procResult = false;
		}
		
		return procResult;
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.func_share_wx1:
				ProcShareWXSession();
				break;
				
			case R.id.func_share_wx2:
				ProcShareWXSpace();
				break;
				
			case R.id.func_share_qq1:
				ProcShareQQSession();
				// The QQ paths close the screen at once after handing the request to the SDK.
				finish();
				break;
				
			case R.id.func_share_qq2:
				ProcShareQQSpace();
				finish();
				break;
				
			case R.id.function_share_cancel:
				finish();
				break;
				
			case R.id.func_share_tour:
				finish();
				break;
		}
	}
	
	private boolean initWXApi()
	{
		boolean initResult = false;
		
		// Every WeChat share creates and registers a new API instance; if creation returns null
		// the share is skipped and the screen stays open.
		wxapi = WXAPIFactory.createWXAPI(this, APP_ID, false);
        if(wxapi != null)
        {
        	wxapi.registerApp(APP_ID);
        	initResult = true;
        }
        
        return initResult;
	}
	
    private String buildTransaction(final String type)
    {
    	// Gives the type followed by the current millisecond count, e.g. "webpage" at 12345 ms
    	// gives "webpage12345"; a null type gives the number alone.
    	return ((type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis());
    }
    
	private void ProcShareWXSession()
	{
		new Thread(new Runnable() 
		{
			@Override
			public void run()
			{
				if(initWXApi())
				{
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl      = msgurl;
					
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title          = msgtitle;
					msg.description    = msgdetail;
					try
					{
						// Any exception while building the thumbnail only drops the image, and the
						// link is still sent.
						msg.thumbData      = Util.getHtmlByteArray(msgpic);
						// Thumbnails of 32000 bytes or more are dropped, e.g. 31999 bytes are kept
						// and 32000 bytes are sent without an image.
						if((msg.thumbData != null) && (msg.thumbData.length >= 32000))
						{
							msg.thumbData = null;
						}
					}
					catch(Exception e)
					{
						msg.thumbData = null;
					}
					
	                SendMessageToWX.Req req = new SendMessageToWX.Req();
	                req.transaction = buildTransaction("webpage");
	                req.message 	= msg;
	                // WXSceneSession sends to a chat; ProcShareWXSpace uses WXSceneTimeline
	                // instead.
	                req.scene 		= SendMessageToWX.Req.WXSceneSession;
	                wxapi.sendReq(req);
	                
	                // The screen closes only once a request has been sent.
	                finish();
				}
			}
		}).start();
	}
	
	private void ProcShareWXSpace()
	{
		new Thread(new Runnable() 
		{
			@Override
			public void run()
			{
				if(initWXApi())
				{
		            WXWebpageObject webpage = new WXWebpageObject();
		            webpage.webpageUrl      = msgurl;
		            
		            WXMediaMessage msg = new WXMediaMessage(webpage);
		            msg.title          = msgtitle;
		            msg.description    = msgdetail;
					try
					{
						msg.thumbData      = Util.getHtmlByteArray(msgpic);
						if((msg.thumbData != null) && (msg.thumbData.length >= 32000))
						{
							msg.thumbData = null;
						}
					}
					catch(Exception e)
					{
						msg.thumbData = null;
					}
		            
		            SendMessageToWX.Req req = new SendMessageToWX.Req();
		            req.transaction         = buildTransaction("webpage");
		            req.message             = msg;
		            req.scene               = SendMessageToWX.Req.WXSceneTimeline;
		            wxapi.sendReq(req);
		            
		            finish();
				}
			}
		}).start();
	}
	
	private void ProcShareQQSession()
	{
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", msgtitle);
		params.putString("summary", msgdetail);
		params.putString("targetUrl", msgurl);
		params.putString("imageUrl", msgpic);

        // A new SDK instance is created for each share, and the null listener means no outcome is
        // reported back.
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        mTencent.shareToQQ(this, params, null);
	}
	
	private void ProcShareQQSpace()
	{
		final Bundle params = new Bundle();
	    params.putInt("req_type", 1);
	    params.putString("title", msgtitle);
	    params.putString("summary", msgdetail);
	    params.putString("targetUrl", msgurl);
	    // Qzone takes a list of image URLs; a null or empty pic leaves the key out, so the post
	    // has no image.
	    if((msgpic != null) && (!msgpic.equals("")))
	    {
	    	ArrayList<String> imageUrls = new ArrayList<String>();
	    	imageUrls.add(msgpic);
	    	params.putStringArrayList("imageUrl", imageUrls);
	    }
		
	    Bundle ext = new Bundle();
	    ext.putString("hulian_extra_scene", "");
	    ext.putString("hulian_call_back", "");
	    params.putBundle("extMap", ext);
		
		// Cancel, error and completion are all ignored, so the outcome does not change anything on
		// this screen.
		IUiListener qZoneShareListener = new IUiListener()
		{
		    @Override
		    public void onCancel()
		    {
		    }

			@Override
			public void onError(UiError error)
			{
			}

			@Override
			public void onComplete(Object response)
			{
			}
		};
		Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		mTencent.shareToQzone(this, params, qZoneShareListener);		
	}
}
