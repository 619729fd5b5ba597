/*
 * Runs a game's SDK session as a singleton. onCreate reads the config that MainSDK.init loaded,
 * gets the phone-state and storage permissions, sets up MasterAPI and then the channel API. The
 * channel's init callback sets the ready flag. Login, pay, logout and exit read SDK_CHANNEL: when
 * it is 0 they use MasterAPI's own flow. Otherwise they use the channel API while MasterAPI's
 * obtained status is 0, and MasterAPI when it is not. Channel results are copied into new result
 * objects and handed to the game on the UI thread. Lifecycle calls are passed on to the channel
 * API and MasterAPI. setChannelAPI must run before onCreate.
 */
package com.sp.sdk.core;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SplashActivity;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.ConfigParams;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResponse;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.MsgBroadcastReceiver;
import com.sp.sdk.master.IChannelAPI;
import com.sp.sdk.master.IGameController;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.PermissionUtils;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.FloatManager;

import java.util.HashMap;
import java.util.Map;

public class MainController implements IGameController {
	/**
	 * Set once the splash activity has been started, so a later onCreate in the same process does
	 * not show it again.
	 */
	private boolean isRunSplash;
	/**
	 * Kept so that initChannel can still pass the bundle to the channel's onCreate when it is
	 * rerun later from onRequestPermissionsResult.
	 */
	private Bundle mSavedInstanceState;
	private Activity mGameActivity;
	private ConfigParams mConfigParams;
	private String TAG;
	private InitCallback mSPInitCallback;
	/**
	 * Kept for the same reason: a rerun of initChannel after a permission grant passes the stored
	 * orientation to MasterAPI.init.
	 */
	private int mScreenOrientation = 0;
	private IChannelAPI mIChannelAPI;
	/**
	 * Becomes true when the channel's init callback fires, whatever code it carries. login and pay
	 * refuse to run while it is false.
	 */
	private boolean isInit;
	private LogoutCallback mLogoutListener;
	private MsgBroadcastReceiver mMsgBroadcastReceiver;

	private MainController() {
		isRunSplash = false;
		isInit = false;
	}

	public void setChannelAPI(IChannelAPI channelApi) {
		this.mIChannelAPI = channelApi;
	}

	/**
	 * Holder idiom: the JVM creates INSTANCE once, the first time getInstance touches this class,
	 * without explicit locking.
	 */
	private static class SPGameControllerHolder {
		private static final MainController INSTANCE = new MainController();
	}

	public static MainController getInstance() {
		return SPGameControllerHolder.INSTANCE;
	}

	/**
	 * sdk初始化
	 */
	private void init(Activity activity, int screenOrientation,
			InitCallback callback) {
		mGameActivity = activity;
		mSPInitCallback = callback;
		mScreenOrientation = screenOrientation;
		// The map is null unless MainSDK.init ran first and found the properties file. Without it
		// nothing below can work, so init throws.
		Map<String, String> configs = MainSDK.getAssetPropConfig();
		if (null == configs) {
			throw new RuntimeException("包名:" + mGameActivity.getPackageName()
					+ "--请检查MainSDK的init方法是否调用,其次是检查文件'plugin_config.properties'是否在Assets目录下");
		}
		mConfigParams = new ConfigParams(configs);
		Constant.TAG = mConfigParams.getString("DEBUG_TAG");
		TAG = mConfigParams.getString("DEBUG_TAG");
		Log.i(TAG, "start sp init...");
		// initChannel may return early while a permission request is pending. Initialization then
		// finishes later from onRequestPermissionsResult.
		initChannel();
	}

	private void initChannel() {
		Log.i(TAG, "start sp initChannel...");
		// If the phone-state permission is not yet held, initChannel stops here.
		// onRequestPermissionsResult reruns it when request code 107 comes back granted.
		if (!PermissionUtils.cheackPermissionAndRequest(mGameActivity,
				Manifest.permission.READ_PHONE_STATE, 107)) {
			return;
		}
		// READ_EXTERNAL_STORAGE exists only from API 16 (JELLY_BEAN), so older devices ask for
		// write access alone. A denial stops here, and a later grant resumes through request code
		// 102.
		String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? new String[] {
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE } : new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		if (!PermissionUtils.cheackMorePermissionAndRequest(mGameActivity,
				permissions, 102)) {
			return;
		}
		String sdkUrl = mConfigParams.getString("SDK_URL");
		Map<String, String> mapData = new HashMap<String, String>();
		mapData.put("game_id", mConfigParams.getString("game_id"));
		mapData.put("game_name", mConfigParams.getString("game_name"));
		mapData.put("game_alias", mConfigParams.getString("game_alias"));
		mapData.put("sp_channel", mConfigParams.getString("sp_channel"));
		// 设置服务器地址
		Constant.BASE_URL = sdkUrl;
		// 以服务器域名作为缓存数据名
		CommonUtil.DB_NAME = CommonUtil.getDomainForUrl(sdkUrl);
		// 设置加密key
		ParamsGenerate.ENCRYPT_KEY = mGameActivity.getResources().getString(
				XResourceUtil.getStringId(mGameActivity, "pupu_client_id"));
		// MasterAPI is set up before the channel's onCreate. login and pay later also require
		// MasterAPI's game params to be non-null.
		MasterAPI.getInstance().init(mGameActivity, mapData,
				mScreenOrientation, true);
		mIChannelAPI.onCreate(mGameActivity, mSavedInstanceState, mConfigParams,
				new InitCallback() {

					@Override
					public void onResult(final int code, final String msg) {
						// The flag is set even for a failure code. The game's init callback is
						// posted to the UI thread with the channel's code and message unchanged.
						isInit = true;
						if (mSPInitCallback != null) {
							mGameActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mSPInitCallback.onResult(code, msg);
								}
							});

						}
					}
				});
	}

	/**
	 * oncreate sdk回调
	 */
	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState,
			int screenOrientation, InitCallback callback) {
		Log.i(TAG, "start sp onCreate");
		mSavedInstanceState = savedInstanceState;
		// init must run first: it fills mConfigParams, which the next line reads, and it throws if
		// the config is missing.
		init(activity, screenOrientation, callback);
		int splashSwitch = mConfigParams.getInt("SDK_SPLASH");
		// SDK_SPLASH set to any non-zero value enables the splash, which then gets the image name
		// and orientation as extras.
		if (!isRunSplash && splashSwitch != 0) {
			isRunSplash = true;
			Intent intent = new Intent();
			intent.setClass(mGameActivity, SplashActivity.class);
			intent.putExtra("splashImgName", "sp_splash_img");
			intent.putExtra("orientation", screenOrientation);
			mGameActivity.startActivity(intent);
		}
		// 注册消息广播
		if (null == mMsgBroadcastReceiver) {
			mMsgBroadcastReceiver = new MsgBroadcastReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sp.msg");
		activity.registerReceiver(mMsgBroadcastReceiver, filter);
	}

	/**
	 * 登陆sdk回调
	 */
	@Override
	public void login(final LoginCallback callBack) {
		Log.i(TAG, "start sp doLogin...");
		// Both the ready flag and MasterAPI's game params are required. On failure the game gets
		// status 404 at once, on the caller's thread.
		if (!isInit || MasterAPI.getInstance().getGameParams() == null) {
			if (callBack != null) {
				LoginResult result = new LoginResult();
				result.setMsg("SDK未能正常初始化,请重启游戏");
				result.setStatus(404);
				callBack.onResult(result);
			}
			Log.i(TAG, "Login error: SDK未能初始化");
			return;
		}
		// Routing example: with SDK_CHANNEL 3, an obtained status of 0 goes to the channel login
		// and a status of 1 goes to ppLogin. With SDK_CHANNEL 0, ppLogin always runs.
		int pmType = mConfigParams.getInt("SDK_CHANNEL");
		if (pmType == 0) {
			ppLogin(callBack);
		} else {
			if (MasterAPI.getInstance().getObtainedStatus() == 0) {
				mIChannelAPI.login(new LoginCallback() {
					@Override
					public void onResult(final LoginResult response) {
						// 记录登录用户名
						MasterAPI.getInstance().setUsername(
								response.getUsername());
						if (callBack != null) {
							mGameActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoginResult result = new LoginResult();
									result.setUsername(response.getUsername());
									result.setSession_id(response
											.getSession_id());
									result.setToken(response.getToken());
									result.setMoney(response.getMoney());
									result.setTimestamp(response.getTimestamp());
									result.setMsg(response.getMsg());
									result.setStatus(response.getStatus());
									callBack.onResult(result);
								}
							});
						}
					}
				});
			} else {
				ppLogin(callBack);
			}
		}
	}

	/**
	 * Logs in through MasterAPI. On success the game gets status 1 and money 0 on the thread
	 * MasterAPI calls back on. The floating window is then created on the UI thread, but only when
	 * the game supplied a callback.
	 */
	private void ppLogin(final LoginCallback callBack) {
		MasterAPI.getInstance().login(mGameActivity,
				new SPCallback<LoginResponse>() {

					@Override
					public void onStartLogin(int resultCode, String msg) {

					}

					@Override
					public void onSuccess(int resultCode, LoginResponse info) {
						// 记录登录用户名
						MasterAPI.getInstance().setUsername(
								info.getUsername());
						if (callBack != null) {
							LoginResult result = new LoginResult();
							result.setStatus(1);
							result.setMsg("登陆成功");
							result.setMoney(0);
							result.setSession_id(info.getSession_id());
							result.setTimestamp(info.getTimestamp());
							result.setToken(info.getToken());
							result.setUsername(info.getUsername());
							callBack.onResult(result);
							mGameActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// 展示悬浮窗
									FloatManager
											.getInstance(mGameActivity)
											.createView();
								}
							});
						}
					}

					@Override
					public void onFailure(int resultCode) {
						if (callBack != null) {
							LoginResult result = new LoginResult();
							result.setStatus(404);
							// Code 202 is reported as a user cancel, and any other code as the
							// not-initialized message. The status is 404 in both cases.
							result.setMsg(resultCode == 202 ? "用户取消登陆"
									: "登陆失败--SDK未初始化");
							callBack.onResult(result);
						}
					}
				});
	}

	/**
	 * 登出sdk回调
	 */
	@Override
	public void logout() {
		Log.i(TAG, "start sp doLogout...");
		// The logout listener, if the game set one, is notified before the MasterAPI or channel
		// logout runs.
		if (mLogoutListener != null) {
			mLogoutListener.onResult();
		}
		// MasterAPI.logout runs on every path. The channel's logout is added only when SDK_CHANNEL
		// is not 0 and the obtained status is 0.
		int pmType = mConfigParams.getInt("SDK_CHANNEL");
		if (pmType == 0) {
			MasterAPI.getInstance().logout();
		} else {
			if (MasterAPI.getInstance().getObtainedStatus() == 0) {
				MasterAPI.getInstance().logout();
				mIChannelAPI.logout();
			} else {
				MasterAPI.getInstance().logout();
			}
		}

	}

	@Override
	public void setLogoutListener(LogoutCallback logoutListener) {
		this.mLogoutListener = logoutListener;
		// The same listener is also handed to the channel API, so mIChannelAPI must already be
		// set.
		mIChannelAPI.setLogoutListener(logoutListener);
	}

	public LogoutCallback getLogoutListener() {
		return mLogoutListener;
	}

	/**
	 * 支付sdk回调
	 */
	@Override
	public void pay(String price, String extendInfo, String productId,
			String productName, final PayCallback callBack) {
		Log.i(TAG, "start sp doPay...");
		// The same readiness guard as login, answering with status 404 when it fails.
		if (!isInit || MasterAPI.getInstance().getGameParams() == null) {
			if (callBack != null) {
				PayOrder order = new PayOrder();
				order.setMsg("SDK未能正常初始化,请重启游戏");
				order.setStatus(404);
				callBack.onResult(order);
			}
			Log.i(TAG, "Pay error: SDK未能初始化");
			return;
		}
		int pmType = mConfigParams.getInt("SDK_CHANNEL");
		if (pmType == 0) {
			// For the SDK's own payment, the game gets a PayOrder with status 7 as soon as
			// thirdPay returns. Only the status is set on it.
			MasterAPI.getInstance().thirdPay(price, extendInfo);
			if (callBack != null) {
				PayOrder order = new PayOrder();
				order.setStatus(7);
				callBack.onResult(order);
			}
		} else {
			if (MasterAPI.getInstance().getObtainedStatus() == 0) {
				mIChannelAPI.pay(price, extendInfo, productId,
						productName, new PayCallback() {

							@Override
							public void onResult(final PayOrder order) {
								if (null != callBack) {
									mGameActivity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											// The channel's order is copied field by field into a
											// new PayOrder on the UI thread before it reaches the
											// game.
											PayOrder or = new PayOrder();
											or.setMoney(order.getMoney());
											or.setExtendInfo(order
													.getExtendInfo());
											or.setAccount(order.getAccount());
											or.setAccountname(order
													.getAccountname());
											or.setOrderid(order.getOrderid());
											or.setProcessing(order
													.isProcessing());
											or.setProductid(order
													.getProductid());
											or.setProductname(order
													.getProductname());
											or.setProductdesc(order
													.getProductdesc());
											or.setStatus(order.getStatus());
											callBack.onResult(or);
										}
									});
								}
							}
						});
			} else {
				MasterAPI.getInstance().thirdPay(price, extendInfo);
				if (callBack != null) {
					PayOrder order = new PayOrder();
					order.setStatus(7);
					callBack.onResult(order);
				}
			}
		}
	}

	/**
	 * data sdk回调
	 */
	@Override
	public void setGameData(GameData data, int dataType) {
		Log.i(TAG, "start sp set gameData...");
		// The caller's GameData object is changed in place: its type and game name are set.
		// MasterAPI always receives it. The channel receives it whenever SDK_CHANNEL is not 0,
		// whatever the obtained status.
		data.setDataType(dataType);
		data.setGameName(mConfigParams.getString("game_name"));
		MasterAPI.getInstance().setGameData(data);
		int pmType = mConfigParams.getInt("SDK_CHANNEL");
		if (pmType != 0) {
			mIChannelAPI.setGameData(data);
		}
	}

	/**
	 * onactivityresult sdk回调
	 */
	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		Log.i(TAG, "start sp onActivityResult");
		mIChannelAPI.onActivityResult(activity, requestCode, resultCode, data);
	}

	/**
	 * RequestPermissionsResult sdk回调
	 */
	@Override
	public void onRequestPermissionsResult(Activity activity,
			int requestCode, String[] permissions, int[] grantResults) {
		Log.i(TAG, "start sp onRequestPermissionsResult");
		// The channel API sees every permission result first, including the codes that belong to
		// initChannel.
		mIChannelAPI.onRequestPermissionsResult(activity, requestCode,
				permissions, grantResults);
		// Codes 102 and 107 come from initChannel. A grant reruns initChannel, which checks both
		// permissions again from the start. A denial reports 404 to the init callback, and isInit
		// stays false.
		switch (requestCode) {
		case 102:// 存储空间权限
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				initChannel();
			} else {
				if (mSPInitCallback != null) {
					mSPInitCallback.onResult(404, "无法自动登陆,若要自动登陆请在设置中开启读写权限");
				}
			}
			break;
		case 107:// 获取手机状态权限
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				initChannel();
			} else {
				if (mSPInitCallback != null) {
					mSPInitCallback.onResult(404, "无法初始化SDK,请在设置里启用读取手机权限");
				}
			}
			break;
		}
	}

	/**
	 * onstart sdk回调
	 */
	@Override
	public void onStart(Activity activity) {
		Log.i(TAG, "start sp onStart");
		// The channel is notified before MasterAPI here and in the other lifecycle methods.
		// onNewIntent and onBackPressed reach only the channel.
		mIChannelAPI.onStart(activity);
		MasterAPI.getInstance().onStart(activity);
	}

	/**
	 * onresume sdk回调
	 */
	@Override
	public void onResume(Activity activity) {
		Log.i(TAG, "start sp onResume");
		mIChannelAPI.onResume(activity);
		MasterAPI.getInstance().onResume(activity);

	}

	/**
	 * onpause sdk回调
	 */
	@Override
	public void onPause(Activity activity) {
		Log.i(TAG, "start sp onPause");
		mIChannelAPI.onPause(activity);
		MasterAPI.getInstance().onPause(activity);
	}

	/**
	 * onstop sdk回调
	 */
	@Override
	public void onStop(Activity activity) {
		Log.i(TAG, "start sp onStop");
		mIChannelAPI.onStop(activity);
		MasterAPI.getInstance().onStop(activity);
	}

	/**
	 * onrestart sdk回调
	 */
	@Override
	public void onRestart(Activity activity) {
		Log.i(TAG, "start sp onRestart");
		mIChannelAPI.onRestart(activity);
		MasterAPI.getInstance().onRestart(activity);
	}

	/**
	 * onnewintent sdk回调
	 */
	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		Log.i(TAG, "start sp onNewIntent");
		mIChannelAPI.onNewIntent(activity, intent);
	}

	/**
	 * onbackpressed sdk回调
	 */
	@Override
	public void onBackPressed(Activity activity) {
		Log.i(TAG, "start sp onBackPressed");
		mIChannelAPI.onBackPressed(activity);
	}

	/**
	 * ondestory sdk回调
	 */
	@Override
	public void onDestroy(Activity activity) {
		Log.i(TAG, "start sp onDestroy");
		mIChannelAPI.onDestroy(activity);
		MasterAPI.getInstance().onDestroy(activity);
		// The receiver exists only after onCreate has run, so this skips unregistering if onCreate
		// never ran.
		if (mMsgBroadcastReceiver != null) {
			activity.unregisterReceiver(mMsgBroadcastReceiver);
		}
	}

	@Override
	public void exit(final ExitListener exitListener) {
		Log.i(TAG, "start sp destory...");
		int pmType = mConfigParams.getInt("SDK_CHANNEL");
		// With SDK_CHANNEL 0 the SDK shows its own confirm dialog. The cancel and "other" buttons
		// both report 404 and only close the dialog.
		if (pmType == 0) {
			final MainDialog dialog = new MainDialog(mGameActivity);
			dialog.setCancelIsGone(true);
			dialog.setTipText("大侠,您累了么,是否要退出游戏休息一下?");
			dialog.setCancelText("继续游玩");
			dialog.setOtherText("继续游玩");
			dialog.setConfimText("休息一下");
			dialog.setOnCancelListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					exitListener.onExit(404, "取消退出");
					dialog.dismiss();
				}
			});
			dialog.setOnOhterListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					exitListener.onExit(404, "取消退出");
					dialog.dismiss();

				}
			});
			dialog.setOnConfirmListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The game listener hears code 1 before MasterAPI.exit is handed the same
					// listener.
					exitListener.onExit(1, "退出游戏");
					MasterAPI.getInstance().exit(exitListener);
					dialog.dismiss();

				}
			});
			dialog.setCancelable(true);
			dialog.show();
		} else {
			mIChannelAPI.exit(new ExitListener() {

				@Override
				public void onExit(int res, String msg) {
					// Only res 1 with an obtained status other than 0 hands the exit on to MasterAPI.
					// With status 0 the channel's exit is the whole exit. The game listener gets the
					// channel result either way.
					if (res == 1) {
						if (MasterAPI.getInstance().getObtainedStatus() != 0) {
							MasterAPI.getInstance().exit(exitListener);
						}
					}
					if (exitListener != null) {
						exitListener.onExit(res, msg);
					}
				}
			});
		}
	}

}
