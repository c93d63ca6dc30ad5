/*
 * Runs the main screen's logic. start stores the view and context, makes the database, fragment
 * and push setup calls, then launches two background threads. CheckVersion fetches the server
 * version once and, if it is newer, asks the view on the UI thread to confirm an upgrade. The
 * answer returns through alrentShowMakeSureResult with the same code and opens VersionUI with the
 * fetched Version. NetCheck polls network and login state every 10 seconds and broadcasts the
 * result until stop ends it.
 */
package com.ixrera.mtsm.mvp.main;

import android.content.Context;
import android.os.Bundle;

import com.ixrera.mtsm.fragment.FragmentFactory;
import com.ixrera.mtsm.utils.LiteOrmDBUtil;
import com.ixrera.mtsm.utils.PushUtils;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.ixrera.mtsm2.mobile.setting.WebViewUI;
import com.ixrera.mtsm2.mobile.version.Version;
import com.ixrera.mtsm2.mobile.version.VersionHttp;
import com.ixrera.mtsm2.mobile.version.VersionUI;
import com.ixrera.mtsm2.mobile.version.VersionUtil;

import org.obvelia.mtsm.ui.Receiver;
import org.obvelia.net.NetUtil;

public class MainPresenter implements MainContract.Presenter {

    /**
     * This code travels through the view's confirm dialog and back into alrentShowMakeSureResult
     * to mark the upgrade prompt.
     */
    private final int ALRENT_SURE_UPDATA_VERSON = 0;
    private MainContract.View v;
    private CheckVersion checkVersion;
    private Context context;
    /**
     * Written by the CheckVersion thread and read later on the UI thread when the user confirms
     * the upgrade.
     */
    private Version newVersion;
    private NetCheck netCheck;

    @Override
    public void start(MainContract.View view, Context context) {
        this.v = view;
        this.context = context;
        LiteOrmDBUtil.createDb();
        FragmentFactory.clearMainFragment();
        PushUtils.openOtherPush();
        netCheck = new NetCheck();
        new Thread(netCheck).start();
        checkVersion = new CheckVersion();
        new Thread(checkVersion).start();

    }

    /**
     * Ends the network poll; its thread may be asleep, so it is interrupted too.
     */
    @Override
    public void stop() {
        netCheck.stopRequested = true;
        if (netCheck.runThread != null) {
            netCheck.runThread.interrupt();
        }
    }

    @Override
    public void openLudan() {
        Bundle bundle = new Bundle();
        // WebViewUI reads the page address, the title and showTitle false from these extras.
        bundle.putString("url", "http://portal.example:10080/mobileLogin.jsp?urlType=1");
        bundle.putString("title", "录单");
        bundle.putBoolean("showTitle", false);
        v.openActivity(WebViewUI.class, bundle);
    }

    @Override
    public void alrentShowMakeSureResult(int what) {
        // Any code other than ALRENT_SURE_UPDATA_VERSON is ignored.
        switch (what) {
            case ALRENT_SURE_UPDATA_VERSON:
                Bundle bundle = new Bundle();
                bundle.putSerializable("vObj", newVersion);
                v.openActivity(VersionUI.class, bundle);
                break;
        }
    }

    private class CheckVersion implements Runnable {
        @Override
        public void run() {

            int local_versionCode = VersionUtil.getVerCode(context);
            try {
                newVersion = VersionHttp.getNewVersion();
                if (newVersion != null) {
                    // A prompt appears only when the server code is strictly greater: with local
                    // 5, server 6 prompts, while 5 or 4 does nothing. A null Version or any
                    // exception during the fetch ends the check without a dialog.
                    if (newVersion.getVersionCode() > local_versionCode) {
                        // The dialog is a view, so it is shown on the UI thread.
                        UIUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                v.alrentShowMakeSure(ALRENT_SURE_UPDATA_VERSON, "有新版客户端,请升级");
                            }
                        });
                    }
                }

            } catch (Exception e) {
            }
        }
    }

    private class NetCheck implements Runnable {
        private Thread runThread;
        private volatile boolean stopRequested;

        @Override
        public void run() {
            // The thread is recorded so that stop can interrupt it while it sleeps.
            runThread = Thread.currentThread();
            stopRequested = false;
            while (!stopRequested) {
                boolean net_connect = NetUtil.isNetConnected(UIUtils.getContext());
                if (net_connect) {
                    BroadcastManager.netConnect();
                    // Exceptions from the login check are printed and the loop still reaches the
                    // sleep, so one failure does not end polling.
                    try {
                        boolean server_connect = Receiver.isLogin();
                        if (server_connect) {
                            BroadcastManager.serverConnect();
                        } else {
                            UIUtils.makeToakt("正在与服务器建立连接");
                            BroadcastManager.serverDisconnect();
                            Receiver.ExceptioninitApplication(UIUtils.getContext());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    UIUtils.makeToakt("网络不通畅");
                    BroadcastManager.netDisconnect();
                }
                try {
                    // 10 * 1000 ms, one poll every 10 seconds; an interrupt cuts the sleep short,
                    // and the loop ends if stop was asked for.
                    Thread.sleep(10 * 1000);
                } catch (InterruptedException e) {
                    // After an interrupt the loop rechecks stopRequested. It exits if stop set the
                    // flag; otherwise it polls again at once without waiting the full 10 seconds.
                    e.printStackTrace();
                }
            }

        }
    }

}
