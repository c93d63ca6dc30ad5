/*
 * Defines the main screen's contract. The View opens activities, shows a confirm dialog and
 * highlights one of three tabs. The Presenter is given the view and a context in start, ends its
 * work in stop, and handles openLudan and confirm results. Manager is empty.
 */
package com.ixrera.mtsm.mvp.main;

import android.content.Context;
import android.os.Bundle;

public interface MainContract {
    interface View {
        void openActivity(Class<?> clazz, Bundle bundle);

        void openActivity(Class<?> clazz);

        void alrentShowMakeSure(final int what, String msg);

        void selectFirstItem(boolean isManageApp);

        void selectSecondItem(boolean isManageApp);

        void selectThirdItem(boolean isManageApp);
    }

    interface Presenter {
        public void start(View view, Context context);

        /**
         * Called when the view is destroyed; ends the background polling started by start.
         */
        void stop();

        void openLudan();
        void alrentShowMakeSureResult(int type);
    }

    interface Manager {
    }
}
