/*
 * Turns clicks on the confirm and send-code views into RxJava streams. Each stream validates the
 * form, calls the SOAP service on the io scheduler and reports back through the view on the main
 * thread. The constructor registers this presenter with the view; subscribe attaches both streams,
 * and unsubscribe disposes them and cancels the resend countdown. Each stream subscribes itself
 * again from its error handler, replacing its disposable field.
 */
package com.ixrera.mtsm.mvp.findpassworld;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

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

/** Listens to user actions from the UI ({@link FindPasswordActivity}), retrieves the data and updates
 * the UI as required.
 */
public class FindPassWordPresenter implements FindPassWordContract.Presenter {

	private FindPassWordContract.View mFindPassworldView;
	private Disposable updatePasswordDisposable;
	private Disposable sendVerificationCodeSubscribe;
	/**
	 * Replaced on every accepted send-code click; unsubscribe cancels whichever timer the field
	 * holds at that moment.
	 */
	private CountDownTimer countDownTimer;
	
	public FindPassWordPresenter(FindPassWordContract.View findPassworldView){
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
		// Both disposables are dereferenced without null checks, so a prior subscribe is required.
		// Disposing each one runs its Cancellable, which clears the click listener, so clicks
		// after a pause do nothing until subscribe runs again.
		if (!updatePasswordDisposable.isDisposed()){
			updatePasswordDisposable.dispose();
		}
		if (!sendVerificationCodeSubscribe.isDisposed()){
			sendVerificationCodeSubscribe.dispose();
		}
		if (countDownTimer != null){
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}
	
	/**
	 * Reads all four inputs at click time, so each emission reflects the form as it is when the
	 * button is pressed.
	 */
	private PasswordInfor getUpdatePassworldInfor(){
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

	/**
	 * 用户点击更新密码，上传更新密码
	 * @param updatePasswordInforView
	 */
	private void subscribeUpdatePasswordInfor(final View updatePasswordInforView){
		Observable<PasswordInfor> observable = Observable
				.create(new ObservableOnSubscribe<PasswordInfor>() {

					@Override
					public void subscribe(
							final ObservableEmitter<PasswordInfor> emitter)
							throws Exception {
						// The listener is installed when the stream is subscribed, and each click
						// emits one snapshot of the form. The emitter never calls onComplete, so
						// the stream ends only through an error or disposal.
						updatePasswordInforView
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View view) {
										PasswordInfor passwordInfor = getUpdatePassworldInfor();
										emitter.onNext(passwordInfor);
									}
								});
						emitter.setCancellable(new Cancellable() {
							@Override
							public void cancel() throws Exception {
								updatePasswordInforView.setOnClickListener(null);
							}
						});
					}

				}).filter(new Predicate<PasswordInfor>() {
					@Override
					public boolean test(PasswordInfor passwordInfor)
							throws Exception {
						// Checks run in order, and the first failure shows its toast and drops the
						// click. For example, a valid number with code "1234" and passwords
						// "abc"/"abc" fails the length check, while "abcd"/"abce" passes it and
						// fails only the final equality check.
						if (!StringUtils.isCellPhoneNum(passwordInfor.getUserName())) {
							mFindPassworldView.showToast(UIUtils
									.getString(R.string.cellphone_num_wrong));
							return false;
						} else if (StringUtils.isEmpty(passwordInfor
								.getVerificationCode())) {
							mFindPassworldView
									.showToast(UIUtils
											.getString(R.string.verification_should_not_null));
							return false;
						} else if (StringUtils.isEmpty(passwordInfor
								.getNewPassWord())) {
							mFindPassworldView.showToast(UIUtils
									.getString(R.string.password_should_not_null));
							return false;
						} else if (StringUtils.isEmpty(passwordInfor
								.getNewPassWordRepeat())) {
							mFindPassworldView
									.showToast(UIUtils
											.getString(R.string.password_repeat_should_not_null));
							return false;
						} else if (passwordInfor.getNewPassWord().length() < 4) {
							mFindPassworldView.showToast(UIUtils
									.getString(R.string.password_need_four_count));
							return false;
						} else if (!passwordInfor.getNewPassWord().equals(
								passwordInfor.getNewPassWordRepeat())) {
							mFindPassworldView.showToast(UIUtils
									.getString(R.string.password_repeat_not_same));
							return false;
						} else {
							return true;
						}
					}
				});

		updatePasswordDisposable = observable
				.observeOn(AndroidSchedulers.mainThread())
				.doOnNext(new Consumer<PasswordInfor>() {
					@Override
					public void accept(PasswordInfor passwordInfor)
							throws Exception {
						// Runs on the main thread after validation and before the network call, so
						// the dialog appears only for inputs that passed.
						mFindPassworldView.showProgressBar(UIUtils
								.getString(R.string.submitting));
					}
				})
				.observeOn(Schedulers.io())
				.map(new Function<PasswordInfor, OnlyResult>() {

					@Override
					public OnlyResult apply(PasswordInfor passwordInfor)
							throws Exception {
						// Runs on the io scheduler. An exception thrown by the call skips the rest
						// of the chain and reaches the error consumer.
						LoginProtocol soap = new DataFromSoap();
						OnlyResult result = soap.bakMM(
								passwordInfor.getUserName(),
								passwordInfor.getVerificationCode(),
								passwordInfor.getNewPassWord());
						return result;
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.filter(new Predicate<OnlyResult>() {
					@Override
					public boolean test(OnlyResult onlyResult) throws Exception {
						// A result of 0 means success. Any other value, such as 1 or -1, hides the
						// dialog, shows the failure toast and drops that click here without ending
						// the stream.
						if (onlyResult.result != 0) {
							mFindPassworldView.hideProgressBar();
							mFindPassworldView
									.showToast(UIUtils
											.getString(R.string.reset_password_failed));
							return false;
						} else {
							return true;
						}
					}
				}).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<OnlyResult>() {
					@Override
					public void accept(OnlyResult result) throws Exception {
						mFindPassworldView.hideProgressBar();
						// Reached only for a result of 0; the view then swaps to its success
						// layout.
						mFindPassworldView.showUpdatePasswordSucc();
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						// An error ends this stream, so it is subscribed again to keep later
						// clicks working.
						mFindPassworldView.hideProgressBar();
						mFindPassworldView.showToast(throwable.getMessage());
						// The new subscription's disposable overwrites updatePasswordDisposable,
						// so unsubscribe targets the live one.
						subscribeUpdatePasswordInfor(updatePasswordInforView);
					}
				});
	}
	
	/**用户点击发送验证码*/
	private void subscribeSendVerificationCodeView(final TextView sendVerificationCodeView){
		Observable<String> observable = Observable.create(new ObservableOnSubscribe<String>() {

			@Override
			public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
				sendVerificationCodeView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// The number comes from the same input that the update form reads as the
						// user name.
						String cellPhoneNum = mFindPassworldView.getUserName();
						emitter.onNext(cellPhoneNum);
					}
				});
				emitter.setCancellable(new Cancellable() {
					@Override
					public void cancel() throws Exception {
						sendVerificationCodeView.setOnClickListener(null);
					}
				});
			}
		})
		.filter(new Predicate<String>() {

			@Override
			public boolean test(String cellPhoneNum) throws Exception {
				// An invalid number shows a toast and is dropped here, so no countdown starts and
				// no request is sent.
				if (!StringUtils.isCellPhoneNum(cellPhoneNum)){
					mFindPassworldView.showToast(UIUtils.getString(R.string.cellphone_num_wrong));
					return false;
				}
				return true;
			}
		});
		
		sendVerificationCodeSubscribe =
		observable
		.observeOn(AndroidSchedulers.mainThread())
		.doOnNext(new Consumer<String>() {

			@Override
			public void accept(String cellPhoneNum) throws Exception {
				// Started before the request is made, so the view stays locked for the full 60 s
				// even if sending later fails. Ticks are 1000 ms apart and the label shows whole
				// seconds by integer division; for example, 45500 ms left shows 45.
				countDownTimer = new CountDownTimer(60*1000, 1000){
					@Override
					public void onTick(long millisUntilFinished) {
						sendVerificationCodeView.setText(new StringBuilder().append(millisUntilFinished/1000).append("秒后重新发送").toString());
						sendVerificationCodeView.setClickable(false);
					}
					@Override
					public void onFinish() {
						// Restores the original label and makes the view clickable again once the
						// 60 s have run out.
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
				LoginProtocol soap = new DataFromSoap();
				OnlyResult onlyResult = soap.sendCheckNo(cellPhoneNum);
				return onlyResult;
			}
			
		})
		.filter(new Predicate<OnlyResult>() {

			@Override
			public boolean test(OnlyResult onlyResult) throws Exception {
				// Only negative results count as failure; 0 or any positive value goes on to the
				// success toast.
				if (onlyResult.result < 0){
					mFindPassworldView.showToast(UIUtils.getString(R.string.send_verification_code_failed));
					return false;
				}
				return true;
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
				// After an error the stream is finished, so it is subscribed again to keep the
				// button working.
				mFindPassworldView.showToast(UIUtils.getString(R.string.send_verification_code_failed));
				// As in the confirm stream, the new disposable replaces
				// sendVerificationCodeSubscribe.
				subscribeSendVerificationCodeView(sendVerificationCodeView);
			}
		});
	}
	
}
