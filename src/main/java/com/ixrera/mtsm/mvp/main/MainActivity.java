/*
 * Hosts the main screen: a LazyViewPager filled by the inner FragmentPagerAdapter, a bottom bar of
 * image and text tabs, and two header views that both call openLudan. It is the passive View side
 * of MainContract. onCreate builds every view first and then hands itself to a MainPresenter. The
 * presenter calls back through openActivity, alrentShowMakeSure and the select methods, and
 * onDestroy stops it. User choices in the confirm dialog go back to the presenter as the same int
 * code it sent.
 */
package com.ixrera.mtsm.mvp.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.fragment.FragmentFactory;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm.widget.LazyViewPager;
import com.yiqiao.app.R;

import org.obvelia.mtsm.ui.MtsmApplication;

public class MainActivity extends BaseActivity implements MainContract.View, View.OnClickListener {
    private ImageView service_image;
    private ImageView egot_image;
    private ImageView setting_image;
    private View service;
    private View egot;
    private View setting;
    private TextView service_text;
    private TextView egot_text;
    private TextView setting_text;
    private TextView unread_record_num;
    private MainContract.Presenter presenter;
    private LazyViewPager viewPager;
    private ProgressDialog progressDialog;
    private FragmentManager supportFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_main);
        presenter = new MainPresenter();
        initView();
        // start runs only after initView, so callbacks from the presenter's background threads,
        // such as the upgrade dialog, find the views already built.
        presenter.start(this, this);

    }

    @Override
    protected void onDestroy() {
        // Stopping the presenter first ends its 10-second polling thread. Without this call, that
        // loop would keep running after the screen is gone.
        presenter.stop();
        super.onDestroy();
    }

    private void initView() {
        viewPager = (LazyViewPager) findViewById(R.id.viewPager);
        progressDialog = new ProgressDialog(this, R.style.Dialog);

        View actionbar_ludan = findViewById(R.id.actionbar_ludan);
        actionbar_ludan.setOnClickListener(this);
        View corp_list = findViewById(R.id.corp_list);
        corp_list.setOnClickListener(this);
        //导航
        supportFragmentManager = getSupportFragmentManager();
        // supportFragmentManager must be assigned on the line above before this constructor runs,
        // because MyAdapter passes that outer field to its superclass.
        viewPager.setAdapter(new MyAdapter());

        service = findViewById(R.id.service);
        egot = findViewById(R.id.egot);
        setting = findViewById(R.id.setting);

        service_image = (ImageView) findViewById(R.id.service_image);
        egot_image = (ImageView) findViewById(R.id.egot_image);
        setting_image = (ImageView) findViewById(R.id.setting_image);

        service_text = (TextView) findViewById(R.id.service_text);
        egot_text = (TextView) findViewById(R.id.egot_text);
        setting_text = (TextView) findViewById(R.id.setting_text);
        unread_record_num = (TextView) findViewById(R.id.unread_record_num);
    }

    @Override
    public void onClick(View v) {
        // Both header views lead to the same presenter call, and any other id is ignored.
        switch (v.getId()) {
            case R.id.actionbar_ludan:
                presenter.openLudan();
                break;
            case R.id.corp_list:
                presenter.openLudan();

                break;
            default:
                break;
        }
    }

    @Override
    public void openActivity(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        // putExtras copies the entries of bundle into the intent. openLudan passes url, title and
        // showTitle this way.
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void openActivity(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

    @Override
    public void alrentShowMakeSure(final int what, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 1);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(msg);
        // The positive button hands the same what code back to the presenter, which uses it to
        // tell which confirmation was accepted; for example, 0 opens the version update screen.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                presenter.alrentShowMakeSureResult(what);
            }
        });
        // This listener is empty, so the button only closes the dialog and cancelling has no other
        // effect.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        AlertDialog dialog = builder.create();
        // The size is set on the window attributes after create and before show. The values are in
        // pixels, so the dialog is 300 by 200 pixels at any screen density.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = 300;
        params.height = 200;
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }

    @Override
    public void selectFirstItem(boolean isManageApp) {
        // Each select method moves the pager and recolors all three tabs. The chosen tab gets its
        // select drawable and opaque ARGB text color 0xffffab19, and the other two get their
        // normal drawable and 0xff7b7f83.
        viewPager.setCurrentItem(0);
        service_image.setBackgroundResource(R.drawable.fuwu_select);
        egot_image.setBackgroundResource(R.drawable.egot_normal);
        setting_image.setBackgroundResource(R.drawable.set_normal);
        service_text.setTextColor(0xffffab19);
        egot_text.setTextColor(0xff7b7f83);
        setting_text.setTextColor(0xff7b7f83);
        // The title bar changes only when isManageApp is true. The first tab shows the back
        // control and hides search, the second does the reverse, and the third hides both.
        if (isManageApp) {
            showTitleBack();
            hideSeach();
        }
    }

    @Override
    public void selectSecondItem(boolean isManageApp) {
        viewPager.setCurrentItem(1);
        service_image.setBackgroundResource(R.drawable.fuwu_normal);
        egot_image.setBackgroundResource(R.drawable.egot_select);
        setting_image.setBackgroundResource(R.drawable.set_normal);
        service_text.setTextColor(0xff7b7f83);
        egot_text.setTextColor(0xffffab19);
        setting_text.setTextColor(0xff7b7f83);
        if (isManageApp) {
            hideTitleBack();
            showSeach();
        }
    }

    @Override
    public void selectThirdItem(boolean isManageApp) {
        viewPager.setCurrentItem(2);
        service_image.setBackgroundResource(R.drawable.fuwu_normal);
        egot_image.setBackgroundResource(R.drawable.egot_normal);
        setting_image.setBackgroundResource(R.drawable.set_select);
        service_text.setTextColor(0xff7b7f83);
        egot_text.setTextColor(0xff7b7f83);
        setting_text.setTextColor(0xffffab19);
        if (isManageApp) {
            hideTitleBack();
            hideSeach();
        }

    }

    /**
     * Supplies pages by position from FragmentFactory. isManageApp is read from shared preferences
     * once, when this adapter is built, so a later change to that setting is not seen by pages
     * this adapter creates afterwards.
     */
    class MyAdapter extends FragmentPagerAdapter {


        private String[] mTabNames;

        private boolean isManageApp;

        public MyAdapter() {

            super(supportFragmentManager);
            this.mTabNames = UIUtils.getStringArray(R.array.tab_names);
            isManageApp = MtsmApplication.getSharePreferenceUtil().getManageApp();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabNames[position];
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fg = FragmentFactory.getFragment(position, isManageApp);
            return fg;
        }

        /**
         * The page count is the length of tab_names, so getPageTitle accepts positions 0 to length
         * minus one; any other position throws ArrayIndexOutOfBoundsException.
         */
        @Override
        public int getCount() {
            return mTabNames.length;
        }
    }
}
