/*
 * An activity that shows one image full screen with zoom support. It reads the "filename" extra,
 * turns it into a URL with UIUtils.getOrderPathUrl and has Universal Image Loader load that URL
 * into an ImageView wrapped by a PhotoViewAttacher. A single tap on the photo closes the activity.
 * A failed load shows a toast for the failure type, and a finished load tells the attacher to
 * update for the new bitmap.
 */
package com.ixrera.mtsm.widget.showpicture;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm.widget.showpicture.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.yiqiao.app.R;

public class ShowBigPicture extends BaseActivity {

	/**
	 * getStringExtra returns null when the extra is absent, so this empty default survives only if
	 * reading the extra throws.
	 */
	private String filename = "";
	private ImageView mImageView;
	private PhotoViewAttacher mAttacher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_show_big_picture_fragment);
		try {
			filename = getIntent().getStringExtra("filename");
		} catch (Exception e) {
		}
		// initView must run first, because initData loads into mImageView and its callback updates
		// mAttacher.
		initView();
		initData();
	}

	private void initView() {
		mImageView = (ImageView) findViewById(R.id.image);
		mAttacher = new PhotoViewAttacher(mImageView);
		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View arg0, float arg1, float arg2) {
				finish();
			}
		});
	}

	private void initData() {
		String orderPathUrl = UIUtils.getOrderPathUrl(filename);
		ImageLoader.getInstance().displayImage(orderPathUrl, mImageView,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						String message = null;
						// DECODING_ERROR and NETWORK_DENIED share one message; each other failure
						// type gets its own.
						switch (failReason.getType()) {
						case IO_ERROR:
							message = "下载大图失败";
							break;
						case DECODING_ERROR:
							message = "图片无法显示";
							break;
						case NETWORK_DENIED:
							message = "图片无法显示";
							break;
						case OUT_OF_MEMORY:
							message = "图片太大无法显示";
							break;
						case UNKNOWN:
							message = "未知的错误";
							break;
						}
						UIUtils.makeToakt(message);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						mAttacher.update();
					}
				});
	}
}
