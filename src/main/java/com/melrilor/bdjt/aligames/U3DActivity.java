/*
 * Exposes the game SDK to a Unity player activity as public methods: init, login, pay, logout,
 * exit and submitRoleData. Every method except init posts its SDK call to the UI thread of
 * UnityPlayer.currentActivity. Results come back on eventReceiver, registered in onCreate and
 * unregistered in onDestroy, which reports them to Unity through Utils.sendUnityMessage. A
 * successful init starts login on its own. A successful login asks the game server to confirm the
 * session id and then sends the confirmed account id to Unity. Unlike the button screen, no
 * account is kept here: pay and submitRoleData take every value as arguments.
 */
package com.melrilor.bdjt.aligames;

import android.os.Bundle;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.open.UCOrientation;
import cn.uc.gamesdk.param.SDKParams;

import com.melrilor.bdjt.aligames.http.HttpHelper;
import com.melrilor.bdjt.aligames.http.HttpHelperListener;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no account or session fields; everything an SDK call needs comes from its arguments or
 * UCSdkConfig.
 */
public class U3DActivity extends UnityPlayerActivity {

	public final int ORIENTATION_PORTRAIT = 0x00;
	public final int ORIENTATION_LANDSCAPE = 0x01;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// eventReceiver already exists from its field initializer; registering here lets SDK
		// results reach it for the activity's lifetime.
		UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
	}

	/**
	 * 初始化sdk
	 */
	public void init() {
		// Uses fixed settings: landscape, debug off, pay history and account switching on. Unlike
		// the other entry points, it runs on the calling thread rather than being posted to the UI
		// thread.
		GameParamInfo gpi = new GameParamInfo();
		gpi.setGameId(UCSdkConfig.gameId);
		gpi.setEnablePayHistory(true);
		gpi.setEnableUserChange(true);
		gpi.setOrientation(UCOrientation.LANDSCAPE);
		// 处理uri pullup机制
		String startUri = getIntent().getDataString();

		SDKParams sdkParams = new SDKParams();
		sdkParams.put("gameParams", gpi);
		sdkParams.put("debugMode", false);
		// getDataString is null when the launch intent carries no data URI.
		sdkParams.put("pullup_info", startUri);
		try {
			// When the init-success handler runs, it sends platformInitComplete and then calls
			// login itself.
			UCGameSdk.defaultSdk().initSdk(this, sdkParams);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登录接入
	 */
	public void login() {
		// 切换到UI线程执行
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The thread comes from UnityPlayer.currentActivity, while the SDK receives this
				// activity as its Activity argument.
				try {
					// 开始登录，等待onLoginSucc()或onLoginFailed()返回结果
					UCGameSdk.defaultSdk().login(U3DActivity.this, null);
				} catch (AliLackActivityException e) {
					e.printStackTrace();
				} catch (AliNotInitException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * 向服务器申请签名后唤起sdk支付页面
	 */
	public void pay(final String amount, final String callbackInfo, final String cpOrderId, final String accountId) {
		// 切换到UI线程执行
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Two steps: post the order to payOrderUrl to get a sign, then open the SDK
				// payment page with it. Unlike the button version, no notifyUrl is put in the SDK
				// parameters.
				HttpHelper httpHelper = new HttpHelper();
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("callbackInfo", callbackInfo);
				params.put("gameid", UCSdkConfig.gameId);
				params.put("amount", amount);
				params.put("cpOrderId", cpOrderId);
				// String.valueOf turns a null accountId into the text "null" rather than failing.
				params.put("accountId", String.valueOf(accountId));
				httpHelper.post(UCSdkConfig.payOrderUrl, params, new HttpHelperListener() {
					public void onResult(String json) throws JSONException {
						// Logs the raw sign together with the account id used.
						System.out.println("sign: " + json + ",usercode="+ accountId);
						
						Map<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("callbackInfo", callbackInfo);
						paramMap.put("amount", amount);
						paramMap.put("cpOrderId", cpOrderId);
						// Uses the same String.valueOf conversion as the request, so the server
						// and the SDK see identical accountId text.
						paramMap.put("accountId", String.valueOf(accountId));
						paramMap.put("signType", "MD5");
						SDKParams sdkParams = new SDKParams();
						Map<String, Object> map = new HashMap<String, Object>();
						map.putAll(paramMap);
						sdkParams.putAll(map);
						// The unparsed response body becomes the sign.
						sdkParams.put("sign", json);
						try {
							UCGameSdk.defaultSdk().pay(U3DActivity.this, sdkParams);
						} catch (Exception e) {
							// SDK pay failures are printed and dropped; Unity is not told.
							e.printStackTrace();
						}
					}

					@Override
					public void onResult(JSONObject json) throws JSONException {
					}

					// Left empty, so a failed sign request opens no payment page and sends nothing
					// to Unity.
					@Override
					public void onError(JSONObject json) throws JSONException {

					}
				});
			}
		});
	}

	/**
	 * 注销登录
	 */
	public void logout() {
		// 切换到UI线程执行
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Catches the same two SDK exceptions as login, and only prints them.
				try {
					// 注销会话
					UCGameSdk.defaultSdk().logout(U3DActivity.this, null);
				} catch (AliLackActivityException e) {
					e.printStackTrace();
				} catch (AliNotInitException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 退出接入，结果由onExitSucc()或onExitCanceled()返回
	 */
	public void exit() {
		// 切换到UI线程执行
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// Any exception from the SDK exit call is printed and dropped.
					UCGameSdk.defaultSdk().exit(U3DActivity.this, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * 提交角色数据
	 */
	public void submitRoleData(final String roleId, final String roleName, final String roleLevel, final String zoneId, final String zoneName) {
		// Logging happens on the caller's thread, before the work is posted to the UI thread.
		System.out.println("roleId: " + roleId + ",roleName=" + roleName);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					SDKParams sdkParams = new SDKParams();
					sdkParams.put("roleId", roleId);
					sdkParams.put("roleName", roleName);
					// Long.valueOf throws NumberFormatException for text that is not a whole
					// number, or for null. For example, "12" becomes 12L, but "lv12" fails and the
					// outer catch drops the whole submission.
					sdkParams.put("roleLevel", Long.valueOf(roleLevel));
					// Creation time in Unix seconds: milliseconds divided by 1000, with the
					// remainder discarded.
					sdkParams.put("roleCTime", System.currentTimeMillis() / 1000);
					sdkParams.put("zoneId", zoneId);
					sdkParams.put("zoneName", zoneName);

					try {
						UCGameSdk.defaultSdk().submitRoleData(U3DActivity.this, sdkParams);
					} catch (AliNotInitException e) {
						e.printStackTrace();
					} catch (AliLackActivityException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					// This outer catch covers the role-level parse and any other failure while
					// building the params.
					e.printStackTrace();
				}
			}
		});
	}

	private SDKEventReceiver eventReceiver = new SDKEventReceiver() {
		/**
		 * 初始化成功
		 */
		@Subscribe(event = 1)
		private void onInitSucc() {
			System.out.println("*******************onInitSucc*******************");
			Utils.sendUnityMessage("platformInitComplete", "");
			// login posts to the UI thread, so it starts after Unity has been sent
			// platformInitComplete.
			login();
		}

		/**
		 * 初始化失败
		 */
		@Subscribe(event = { 2 })
		private void onInitFailed(String msg) {
			System.out.println("*******************onInitFailed*******************");
			Utils.sendUnityMessage("platformInitError", msg);
		}

		/**
		 * 登录成功事件响应
		 */
		@Subscribe(event = { 4 })
		private void onLoginSucc(String sid) {
			System.out.println("*******************onLoginSucc*******************");
			// Sends sid and gameid to loginUrl through HttpHelper.get; Unity hears of success only
			// after the server accepts the session.
			HttpHelper httpHelper = new HttpHelper();
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("sid", sid);
			params.put("gameid", UCSdkConfig.gameId);
			httpHelper.get(UCSdkConfig.loginUrl, params, new HttpHelperListener() {
				@Override
				public void onResult(String json) throws JSONException {
					// Expects {"state":{"code"}, "data":{"accountId"}}. A missing key makes
					// getJSONObject, getInt or getString throw JSONException out of onResult.
					JSONObject jsonObj = new JSONObject(json);
					if (jsonObj != null) {
						JSONObject state = jsonObj.getJSONObject("state");
						int code = state.getInt("code");
						// Any code other than 1 reports platformLoginError with an empty message.
						if (code == 1) { // 登陆验证正常
							JSONObject data = jsonObj.getJSONObject("data");
							if (data != null) {
								String accountId = data.getString("accountId");
								// The account id only goes to Unity; nothing is stored here, so
								// pay needs it passed back as an argument.
								Utils.sendUnityMessage("platformLoginSuccess",accountId);
							}
						} else {
							Utils.sendUnityMessage("platformLoginError", "");
						}
					}
				}

				@Override
				public void onResult(JSONObject json) throws JSONException {

				}

				@Override
				public void onError(JSONObject json) throws JSONException {
				}
			});

		}

		/**
		 * 登录失败事件响应
		 */
		@Subscribe(event = { 5 })
		private void onLoginFailed(String msg) {
			System.out.println("*******************onLoginFailed*******************");
			Utils.sendUnityMessage("platformLoginError", msg);
		}

		/**
		 * 登出成功事件响应
		 */
		@Subscribe(event = { 13 })
		private void onLogoutSucc() {
			Utils.sendUnityMessage("platformLogout", "");
		}

		/**
		 * 登出失败事件响应
		 */
		@Subscribe(event = { 14 })
		private void onLogoutFailed() {
			// Unlike MainActivity, a logout failure is reported to Unity.
			Utils.sendUnityMessage("onLogoutFailed", "");

		}

		/**
		 * 退出成功事件响应
		 */
		@Subscribe(event = { 15 })
		private void onExitSucc(String exitResult) {
			Utils.sendUnityMessage("platformExit", exitResult);
			// Closes this activity after Unity has been sent platformExit.
			finish();

		}

		@Subscribe(event = { 16 })
		private void onExitCanceled(String exitResult) {
			// Reports the cancel to Unity and keeps the activity open.
			Utils.sendUnityMessage("onExitCanceled", exitResult);

		}

		/**
		 * 订单创建成功事件响应
		 */
		@Subscribe(event = { 7 })
		private void onCreateOrderSucc(final OrderInfo orderInfo) {
			try {
				System.out.println("onCreateOrderSucc:" + createOrderString(orderInfo));
				// Unity gets the same JSON as the log line, built a second time.
				Utils.sendUnityMessage("onCreateOrderSucc", createOrderString(orderInfo));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		/**
		 * 支付页面退出事件
		 */
		@Subscribe(event = { 8 })
		private void onPayUserExit(final OrderInfo orderInfo) {
			try {

				// Guards only the log line. createOrderString still receives null, catches the
				// failure and returns "".
				if (orderInfo != null) {

					String s1 = String.format("'orderId':'%s'", orderInfo.getOrderId());
					String s2 = String.format("'orderAmount':'%s'", orderInfo.getOrderAmount());
					String s3 = String.format("'payWay':'%s'", orderInfo.getPayWay());
					String s4 = String.format("'payWayName':'%s'", orderInfo.getPayWayName());
					System.out.println("pay:" + s1 + s2 + s3 + s4);
				}
				System.out.println("ssss:" + createOrderString(orderInfo));
				Utils.sendUnityMessage("onPayUserExit", createOrderString(orderInfo));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		/**
		 * 执行成功事件
		 */
		@Subscribe(event = { 20 })
		private void onExecuteSucc(String msg) {
			try {
				// Reports platformExit, the same name onExitSucc uses, and then closes the
				// activity.
				Utils.sendUnityMessage("platformExit", msg);
				finish();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		/**
		 * 执行失败事件
		 */
		@Subscribe(event = { 21 })
		private void onExecuteFailed(String msg) {
			try {
				// The failure message is passed to Unity unchanged.
				Utils.sendUnityMessage("onExecuteFailed", msg);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		/**
		 * 页面结果回调
		 */
		@Subscribe(event = { 110001 })
		private void onShowPageResult(String business_id, String result) {
			try {
				// Unity receives a JSON object holding both strings.
				Utils.sendUnityMessage("onShowPageResult", createShowPageResult(business_id, result));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		// Builds JSON with orderId, orderAmount, payWay and payWayName. A null value drops its
		// key, and any failure, including a null orderInfo, is printed and yields "".
		private String createOrderString(OrderInfo orderInfo) {
			String orderString = "";
			try {
				JSONObject jsObj = new JSONObject();
				jsObj.put("orderId", orderInfo.getOrderId());
				jsObj.put("orderAmount", orderInfo.getOrderAmount());
				jsObj.put("payWay", orderInfo.getPayWay());
				jsObj.put("payWayName", orderInfo.getPayWayName());

				orderString = jsObj.toString();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return orderString;
		}

		// Builds JSON with keys business and result; a null argument drops its key. Any failure
		// yields "".
		private String createShowPageResult(String business_id, String result) {
			String resultString = "";
			try {
				JSONObject jsObj = new JSONObject();
				jsObj.put("business", business_id);
				jsObj.put("result", result);

				resultString = jsObj.toString();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return resultString;
		}
	};

}
