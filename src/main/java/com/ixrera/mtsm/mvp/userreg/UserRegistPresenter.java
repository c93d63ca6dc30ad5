/*
 * Turns clicks on the registration screen into two RxJava pipelines. One validates the form and
 * submits a new account; the other validates the phone number, starts a 60-second resend countdown
 * and requests a verification code. Each pipeline begins with an Observable.create that installs a
 * click listener and removes it on dispose, so the buttons only work after subscribe, and
 * unsubscribe detaches them. Network calls go through DataFromSoap on the io scheduler, and view
 * updates return to the main thread. An error ends a pipeline, so each error handler rebuilds it.
 */
package com.ixrera.mtsm.mvp.userreg;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.ixrera.mtsm.mvp.findpassworld.PasswordInfor;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.protocol.LoginProtocol;
import com.ixrera.mtsm.protocol.bean.OnlyResult;
import com.ixrera.mtsm.utils.StringUtils;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

public class UserRegistPresenter implements UserRegistContract.Presenter {

    /**
     * Set once in the constructor, which also registers this presenter with the view.
     */
    private UserRegistContract.View mFindPassworldView;
    /**
     * Handles to the two running pipelines; each is replaced when its pipeline is rebuilt after an
     * error.
     */
    private Disposable updatePasswordDisposable;
    private Disposable sendVerificationCodeSubscribe;
    /**
     * Holds the latest resend countdown so unsubscribe can cancel it; each valid send-code click
     * replaces it with a new timer.
     */
    private CountDownTimer countDownTimer;

    public UserRegistPresenter(UserRegistContract.View findPassworldView) {
        this.mFindPassworldView = findPassworldView;
        mFindPassworldView.setPresenter(this);
    }

    @Override
    public void subscribe() {
        subscribeUpdatePasswordInfor(mFindPassworldView.getMakesureButtonView());
        subscribeSendVerificationCodeView(mFindPassworldView.getSendVerIficationCodeView());
    }

    @Override
    public void unsubscribe() {
        // These calls assume subscribe ran first, since both disposables are only assigned there;
        // disposing runs each emitter's cancellable, which clears the matching click listener.
        if(!updatePasswordDisposable.isDisposed()) {
            updatePasswordDisposable.dispose();
        }
        if(!sendVerificationCodeSubscribe.isDisposed()) {
            sendVerificationCodeSubscribe.dispose();
        }
        // Clearing the field after cancelling means a second unsubscribe skips the timer.
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Snapshots all four inputs at click time, so the validation and the request both work on the
     * same values.
     */
    private PasswordInfor getUpdatePassworldInfor() {
        String userName = mFindPassworldView.getUserName();
        String verificationCode = mFindPassworldView.getVerificationCode();
        String newPassWorld = mFindPassworldView.getNewPassWord();
        String newPassWorldRepeat = mFindPassworldView.getNewPassWordRepeat();
        PasswordInfor passwordInfor = new PasswordInfor();
        passwordInfor.setUserName(userName);
        passwordInfor.setVerificationCode(verificationCode);
        passwordInfor.setNewPassWord(newPassWorld);
        passwordInfor.setNewPassWordRepeat(newPassWorldRepeat);
        return passwordInfor;
    }

    private void subscribeUpdatePasswordInfor(final View updatePasswordInforView) {
        Observable<PasswordInfor> observable = Observable.create(new ObservableOnSubscribe<PasswordInfor>() {
                    @Override
                    public void subscribe(final ObservableEmitter<PasswordInfor> emitter) throws Exception {
                        // Each click emits a fresh snapshot of the form; clicks arrive on the main
                        // thread, so the validation filter below also runs there.
                        updatePasswordInforView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                 PasswordInfor passwordInfor = getUpdatePassworldInfor();
                                emitter.onNext(passwordInfor);
                            }
                        });

                        // Runs when the pipeline is disposed and detaches the listener, so a
                        // disposed pipeline no longer reacts to clicks.
                        emitter.setCancellable(new Cancellable() {
                            @Override
                            public void cancel() throws Exception {
                                updatePasswordInforView.setOnClickListener(null);
                            }
                        });
                    }
                }
                )
                .filter(new Predicate<PasswordInfor>() {
                    @Override
                    public boolean test(PasswordInfor passwordInfor) throws Exception {
                        // Checks run in a fixed order and only the first failure is toasted. For
                        // example, a valid phone and code with "abc" typed in both password fields
                        // fails the four-character check before equality is tested, and the click
                        // is dropped.
                        boolean ret = false;
                        if(!StringUtils.isCellPhoneNum(passwordInfor.getUserName())) {
                            mFindPassworldView.showToast(UIUtils.getString(R.string.cellphone_num_wrong));
                        } else if(StringUtils.isEmpty(passwordInfor.getVerificationCode())) {
                            mFindPassworldView.showToast(UIUtils.getString(R.string.verification_should_not_null));
                        } else if(StringUtils.isEmpty(passwordInfor.getNewPassWord())) {
                            mFindPassworldView.showToast(UIUtils.getString(R.string.password_should_not_null));
                        } else if(StringUtils.isEmpty(passwordInfor.getNewPassWordRepeat())) {
                            mFindPassworldView.showToast(UIUtils.getString(R.string.password_repeat_should_not_null));
                        } else if(passwordInfor.getNewPassWord().length() < 4) {
                            mFindPassworldView.showToast(UIUtils.getString(R.string.password_need_four_count));
                        }  else if(!passwordInfor.getNewPassWord().equals(passwordInfor.getNewPassWordRepeat())) {
                            mFindPassworldView.showToast(UIUtils.getString(R.string.password_repeat_not_same));
                        } else {
                            ret = true;
                        }
                        return ret;
                    }
                })
                ;
        // The progress dialog is shown on the main thread before the switch to io for the request.
        updatePasswordDisposable = observable.observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<PasswordInfor>() {
                    @Override
                    public void accept(PasswordInfor passwordInfor) throws Exception {
                        mFindPassworldView.showProgressBar(UIUtils.getString(R.string.submitting));
                    }
                }).observeOn(Schedulers.io())
                .map(new Function<PasswordInfor, OnlyResult>() {

                    @Override
                    public OnlyResult apply(PasswordInfor passwordInfor) throws Exception {
                        // A new DataFromSoap is made for each submission, and the call runs on the
                        // io scheduler to keep it off the main thread.
                        LoginProtocol soap = new DataFromSoap();
                        OnlyResult onlyResult = soap.addAccount(passwordInfor.getUserName(), passwordInfor.getVerificationCode(), passwordInfor.getNewPassWord());
                        return onlyResult;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .filter(new Predicate<OnlyResult>() {
                    @Override
                    public boolean test(OnlyResult onlyResult) throws Exception {
                        boolean ret = true;
                        // Any result other than 0 counts as failure: 1 or -1 hides the dialog,
                        // shows the failure toast and drops the item, while 0 goes on to the
                        // success handler.
                        if(onlyResult.result != 0) {
                            mFindPassworldView.hideProgressBar();
                            mFindPassworldView.showToast("用户注册失败");
                            ret = false;
                        }
                        return ret;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<OnlyResult>() {
                    @Override
                    public void accept(OnlyResult onlyResult) throws Exception {
                        // Reached only for a zero result, so the form is replaced by the success
                        // panel.
                        mFindPassworldView.hideProgressBar();
                        mFindPassworldView.showUpdatePasswordSucc();
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An exception, such as one thrown by the request, ends the stream. The
                        // toast shows its message, and the pipeline is rebuilt so the confirm
                        // button reacts to clicks again.
                        mFindPassworldView.hideProgressBar();
                        mFindPassworldView.showToast(throwable.getMessage());
                        subscribeUpdatePasswordInfor(updatePasswordInforView);
                    }
                });
    }

    private void subscribeSendVerificationCodeView(final TextView sendVerificationCodeView) {
        Observable<String> observable = Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                        public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                            // Emits the phone number as typed, read at click time.
                            sendVerificationCodeView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    emitter.onNext(mFindPassworldView.getUserName());
                                }
                            });

                            emitter.setCancellable(new Cancellable() {
                                @Override
                                public void cancel() throws Exception {
                                    sendVerificationCodeView.setOnClickListener(null);
                                }
                            });
                        }
            }
        )
        .filter(new Predicate<String>() {
            @Override
            public boolean test(String cellPhoneNum) throws Exception {
                // Invalid numbers are toasted and dropped here, so no timer starts and no request
                // is sent.
                boolean ret = true;
                if(!StringUtils.isCellPhoneNum(cellPhoneNum)) {
                    mFindPassworldView.showToast(UIUtils.getString(R.string.cellphone_num_wrong));
                    ret = false;
                }
                return ret;
            }
        })
        ;
        sendVerificationCodeSubscribe = observable
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String cellPhoneNum) throws Exception {
                        // The timer starts before the request and whatever its outcome. It ticks
                        // every 1000 ms over 60000 ms, so 45300 ms left shows 45 followed by the
                        // resend text. The view stays unclickable until onFinish restores the
                        // original label.
                        countDownTimer = new CountDownTimer(60000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                sendVerificationCodeView.setText(new StringBuilder().append(millisUntilFinished / 1000).append("秒后重新发送").toString());
                                sendVerificationCodeView.setClickable(false);
                            }

                            @Override
                            public void onFinish() {
                                sendVerificationCodeView.setText(R.string.send_verification_code);
                                sendVerificationCodeView.setClickable(true);
                            }
                        };
                        countDownTimer.start();
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Function<String, OnlyResult>() {

            @Override
            public OnlyResult apply(String cellPhoneNum) throws Exception {
                // Runs on io with the number that already passed the phone check.
                LoginProtocol soap = new DataFromSoap();
                OnlyResult onlyResult = soap.sendCheckNo(cellPhoneNum);
                return onlyResult;
            }
        }).filter(new Predicate<OnlyResult>() {
            @Override
            public boolean test(OnlyResult onlyResult) throws Exception {
                boolean ret = true;
                // Only negative results count as failure here: -1 shows the failure toast and
                // drops the item, while 0 or any positive value reaches the success toast.
                if(onlyResult.result < 0) {
                    mFindPassworldView.showToast(UIUtils.getString(R.string.send_verification_code_failed));
                    ret = false;
                }
                return ret;
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<OnlyResult>() {
            @Override
            public void accept(OnlyResult onlyResult) throws Exception {
                mFindPassworldView.showToast(UIUtils.getString(R.string.send_verification_code_success));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Errors end the stream, so after the failure toast the pipeline is rebuilt to
                // re-attach the send-code listener; a countdown already running keeps going.
                mFindPassworldView.showToast(UIUtils.getString(R.string.send_verification_code_failed));
                subscribeSendVerificationCodeView(sendVerificationCodeView);
            }
        });

    }
}
