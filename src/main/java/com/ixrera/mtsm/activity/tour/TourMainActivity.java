/*
 * Hosts the three tour pages in a NoScrollViewPager and keeps a bottom bar of three tabs in step
 * with it. Each tab click resets all icons and labels to their unselected look, then selects its
 * own tab and moves the pager to the matching page. On creation the views are bound first, and
 * then any stored link URL is consumed: the pager jumps to the mine page and the link opens in
 * WebViewUI.
 */
package com.ixrera.mtsm.activity.tour;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.widget.NoScrollViewPager;
import com.ixrera.mtsm2.mobile.setting.WebViewUI;
import com.yiqiao.app.R;

import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * Tour的主页面，管理下面的三个Fragment
 * 
 */
public class TourMainActivity extends BaseActivity implements View.OnClickListener {

	private View view_tour;
	private View view_record;
	private View view_mine;
	private ImageView tour_image; // 图片
	private ImageView record_image;
	private ImageView mine_image;

	private TextView tour_text; // 文字
	private TextView record_text;
	private TextView mine_text;

	/**
	 * Page indices that match the positions TourFragmentPagerAdapter returns fragments for.
	 */
	public static final int PAGE_TOUR = 0;
	public static final int PAGE_RECORD = 1;
	public static final int PAGE_ME = 2;
	private ProgressDialog progressDialog;

	private NoScrollViewPager viewPager;
	private FragmentManager supportFragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tour_activity_main);
		initViews();
		// Runs after initViews because it uses the pager and the tab image and text fields that
		// initViews assigns.
		procLinkUrl();
	}

	// 处理保存的链接url
	private void procLinkUrl() {
		String url = MtsmApplication.getSharePreferenceUtil().getLinkUrl();
		if (url != null && url.length() != 0) {
			// Setting the page directly does not run the tab listener, so the tour and mine tab
			// looks are switched here by hand; the record tab keeps its initial look.
			viewPager.setCurrentItem(2);
			tour_image.setBackgroundResource(R.drawable.tour_normal);
			tour_text.setTextColor(0xFF7B7F83);
			mine_image.setBackgroundResource(R.drawable.mine_select);
			mine_text.setTextColor(0xFFFFAB19);
			// Cleared before the web page starts so the same stored link is opened only once.
			MtsmApplication.getSharePreferenceUtil().setLinkUrl("");
			Intent intent = new Intent(this, WebViewUI.class);
			intent.putExtra("url", url);
			intent.putExtra("showTitle", false);
			startActivity(intent);
		}
	}

	private void initViews() {
		viewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
		progressDialog = new ProgressDialog(this, R.style.Dialog);
		supportFragmentManager = getSupportFragmentManager();
		viewPager.setAdapter(new TourFragmentPagerAdapter(supportFragmentManager));
		// With three pages, a limit of 2 keeps the pages on both sides of any current page, so all
		// three fragments stay created while switching.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setScanScroll(false);

		setBottomIndicator();
	}

	private void setBottomIndicator() {
		// 获取底部三个选项
		view_tour = findViewById(R.id.tour);
		view_record = findViewById(R.id.record);
		view_mine = findViewById(R.id.mine);

		// 获取图片
		tour_image = (ImageView) findViewById(R.id.tour_image);
		record_image = (ImageView) findViewById(R.id.record_image);
		mine_image = (ImageView) findViewById(R.id.mine_image);

		// 获取文字
		tour_text = (TextView) findViewById(R.id.tour_text);
		record_text = (TextView) findViewById(R.id.record_text);
		mine_text = (TextView) findViewById(R.id.mine_text);

		tour_image.setBackgroundResource(R.drawable.tour_select);// 选中第一个图片
		tour_text.setTextColor(0xFFFFAB19);// 选中时的字体颜色
		setBottomIndicatorListener(view_tour);
		setBottomIndicatorListener(view_record);
		setBottomIndicatorListener(view_mine);
	}

	private void setBottomIndicatorListener(View v) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resetting all three tabs first means only the tapped tab ends up highlighted;
				// for example, tapping record while on tour leaves tour normal and shows record
				// selected on page 1.
				tour_image.setBackgroundResource(R.drawable.tour_normal);// 将三个图片都刷成未选中状态
				record_image.setBackgroundResource(R.drawable.record_normal);
				mine_image.setBackgroundResource(R.drawable.mine_normal);

				tour_text.setTextColor(0xFF7B7F83); 
				record_text.setTextColor(0xFF7B7F83);
				mine_text.setTextColor(0xFF7B7F83);

				switch (v.getId()) {
				case R.id.tour:
					viewPager.setCurrentItem(PAGE_TOUR);
					tour_image.setBackgroundResource(R.drawable.tour_select);
					tour_text.setTextColor(0xFFFFAB19);
					break;
				case R.id.record:
					viewPager.setCurrentItem(PAGE_RECORD);
					record_image.setBackgroundResource(R.drawable.record_select);
					record_text.setTextColor(0xFFFFAB19);
					break;
				case R.id.mine:
					viewPager.setCurrentItem(PAGE_ME);
					mine_image.setBackgroundResource(R.drawable.mine_select);
					mine_text.setTextColor(0xFFFFAB19);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

}
