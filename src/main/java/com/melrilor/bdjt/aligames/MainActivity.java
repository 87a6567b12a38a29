/*
 * Drives the game SDK from a five-button screen: set up the SDK, log in, pay a fixed test amount,
 * log out and exit. onCreate registers eventReceiver with the SDK before wiring the buttons, and
 * onDestroy unregisters it. SDK results come back as calls to eventReceiver's @Subscribe methods,
 * which forward each outcome to Unity through Utils.sendUnityMessage. A login is only reported as
 * successful after the game server confirms the SDK session id; that confirmed account id is
 * stored in aid and is what a later pay click sends. Paying is a round trip: the server returns a
 * sign for the order, and only then is the SDK payment page opened with it.
 */
package com.melrilor.bdjt.aligames;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only mutable state is aid, written by the login-success handler and read by the pay button.
 */
public class MainActivity extends Activity {

	public final int ORIENTATION_PORTRAIT = 0x00;
	public final int ORIENTATION_LANDSCAPE = 0x01;
	/**
	 * Stays empty until a login passes the server check, so a pay click before that sends an empty
	 * accountId.
	 */
	private String aid = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// eventReceiver is a field initializer, so it already exists here; registering before any
		// button is wired means results of button calls can reach it.
		UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
		
		findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts SDK setup with debug off, and with both pay history and account switching
				// enabled.
				init(false, UCSdkConfig.gameId, true,true,ORIENTATION_PORTRAIT);
			}
		});
		findViewById(R.id.btnStart2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				login();
			}
		});
		findViewById(R.id.btnStart3).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The pattern gives 17 digits: 4 for the year, 2 each for month, day, hour, minute
				// and second, and 3 for milliseconds.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
				// For example, a click yields "TD" plus those 17 digits; two clicks in the same
				// millisecond produce the same order id.
				String order = "TD" + sdf.format(new Date());
				// Pays 0.01. The same order id is passed as cpOrderId and appended to
				// callbackInfo, and the accountId is whatever aid holds at click time.
				pay("TD","0.01","钻石","TD|1|xdd1000|1|" + order,order,"1","xdd1000",aid);
			}
		});
		findViewById(R.id.btnStart4).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				logout();
			}
		});
		findViewById(R.id.btnStart5).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exit();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the SDK from delivering events to the receiver of a destroyed activity.
		UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
	}

	/**
	 * 初始化sdk
	 */
	public void init(boolean isDebug, int gameId, boolean paylog, boolean logout, int orientation){

		// Collects the game settings that the SDK reads under the "gameParams" key.
		GameParamInfo gpi = new GameParamInfo();
		gpi.setGameId(gameId);
		gpi.setEnablePayHistory(paylog);		
		gpi.setEnableUserChange(logout);
		gpi.setOrientation(UCOrientation.PORTRAIT);
		//处理uri pullup机制
    	String startUri = getIntent().getDataString();

		SDKParams sdkParams = new SDKParams();
		sdkParams.put("gameParams", gpi);
		sdkParams.put("debugMode", isDebug);
		// getDataString returns null when the activity was launched without a data URI, so
		// pullup_info can be null.
		sdkParams.put("pullup_info", startUri);
		try{
			// The outcome arrives later on eventReceiver; only the missing-activity exception is
			// caught, and it is only printed.
			UCGameSdk.defaultSdk().initSdk(this, sdkParams);
		}catch(AliLackActivityException e){
			e.printStackTrace();
		}
	}

	
	/**
	 * 登录接入
	 */ 
	public void login(){
		// Both exceptions are only printed, so a call that throws sends no message to Unity.
		try {
	    	//开始登录，等待onLoginSucc()或onLoginFailed()返回结果
			UCGameSdk.defaultSdk().login(MainActivity.this, null);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		} catch (AliNotInitException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 向服务器申请签名后唤起sdk支付页面
	 */
	public void pay(final String tdNo,final String amount,final String other,final String callbackInfo,final String cpOrderId,final String serverId,final String userNo,final String accountId){
		// Step one of pay: post the order fields, including gameid, to payOrderUrl. The server's
		// reply becomes the sign for step two.
		HttpHelper httpHelper = new HttpHelper();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("callbackInfo", callbackInfo);
		params.put("gameid", UCSdkConfig.gameId);
		params.put("amount", amount);
		params.put("cpOrderId", cpOrderId);
		params.put("accountId", accountId);
		// Only the String overload of onResult acts; the SDK page opens only once the server
		// answers.
		httpHelper.post(UCSdkConfig.payOrderUrl,params,new HttpHelperListener() {
			public void onResult(String json) throws JSONException{
					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("callbackInfo", callbackInfo);
					paramMap.put("notifyUrl", "");
					paramMap.put("amount", amount);
					paramMap.put("cpOrderId", cpOrderId);
					paramMap.put("accountId", accountId);
					paramMap.put("signType", "MD5");
					SDKParams sdkParams = new SDKParams();
					Map<String, Object> map = new HashMap<String, Object>();
					map.putAll(paramMap);
					sdkParams.putAll(map);
					System.out.println("json: "+json);
					// The raw response text, without JSON parsing, is used as the sign value.
					sdkParams.put("sign", json);
					try {
						// Any exception from the SDK pay call is printed and dropped.
						UCGameSdk.defaultSdk().pay(MainActivity.this, sdkParams);
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
			
			@Override
			public void onResult(JSONObject json) throws JSONException {
			}

			// This callback does nothing, so when the sign request fails no payment page opens and
			// Unity is not told.
			@Override
			public void onError(JSONObject json) throws JSONException {
				
			}
		});
	}
	
	/**
	 * 注销登录
	 */
	public void logout() {
        // Catches the same two SDK exceptions as login, and only prints them.
        try {
        	//注销会话
        	UCGameSdk.defaultSdk().logout(this, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }

    }
	
	/**
	 * 退出接入，结果由onExitSucc()或onExitCanceled()返回
	 */
	public void exit(){
		try{
			// Catches every Exception, whereas login and logout catch only the two specific SDK
			// exceptions.
			UCGameSdk.defaultSdk().exit(this, null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 提交角色数据
	 */
	public void submitRoleData() {
		// Sends fixed sample role values; onLoginSucc calls this after each verified login.
		SDKParams sdkParams = new SDKParams();
		sdkParams.put("roleId", "1");
		sdkParams.put("roleName", "骑士");
		sdkParams.put("roleLevel", "0");
		// Unix seconds via integer division, e.g. 1,700,000,000,123 ms gives 1,700,000,000.
		sdkParams.put("roleCTime", System.currentTimeMillis()/1000);
		sdkParams.put("zoneId", "1");
		sdkParams.put("zoneName", "新服");
		try {
			UCGameSdk.defaultSdk().submitRoleData(this, sdkParams);
		} catch (AliNotInitException e) {
			e.printStackTrace();
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		}
	}
	
	private SDKEventReceiver eventReceiver = new SDKEventReceiver() {
		/**
		 * 初始化成功
		 */
		@Subscribe(event = 1)
		private void onInitSucc() {
			System.out.println("*******************onInitSucc*******************");
			Utils.sendUnityMessage("platformInitComplete", "");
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
			// Sends sid and gameid to loginUrl through HttpHelper.get. Unity only hears of success
			// once the server accepts the session.
			HttpHelper httpHelper = new HttpHelper();
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("sid", sid);
			params.put("gameid", UCSdkConfig.gameId);
			httpHelper.get(UCSdkConfig.loginUrl,params,new HttpHelperListener() {
				@Override
				public void onResult(String json) throws JSONException {
					// Expects {"state":{"code"}, "data":{"accountId"}}. A missing key makes
					// getJSONObject, getInt or getString throw JSONException, which propagates out
					// of onResult.
					JSONObject jsonObj = new JSONObject(json);
					if (jsonObj != null) {
						JSONObject state = jsonObj.getJSONObject("state");
						int code = state.getInt("code");
						// Any code other than 1 reports platformLoginError with an empty message.
						if (code == 1) { // 登陆验证正常
							JSONObject data = jsonObj.getJSONObject("data");
							if (data != null) {
								String accountId = data.getString("accountId");
								// Stored before Unity is told, so a pay click afterwards carries
								// this account.
								aid = accountId;
								Utils.sendUnityMessage("platformLoginSuccess", accountId);
								// Role data is submitted on every verified login, right after the
								// Unity message.
								submitRoleData();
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
			// The SDK's failure message is passed on unchanged.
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

		// Cancelling the exit leaves the activity open and sends nothing to Unity.
		@Subscribe(event = { 16 })
		private void onExitCanceled(String exitResult) {

		}

		/**
		 * 订单创建成功事件响应
		 */
		@Subscribe(event = { 7 })
		private void onCreateOrderSucc(final OrderInfo orderInfo) {
			try {
				// Only logged; Unity is not told about created orders here.
				System.out.println("onCreateOrderSucc:" + createOrderString(orderInfo));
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

				// The null check guards only the formatted log line. createOrderString below still
				// receives null, catches the failure and returns an empty string.
				if (orderInfo != null) {

					String s1 = String.format("'orderId':'%s'", orderInfo.getOrderId());
					String s2 = String.format("'orderAmount':'%s'", orderInfo.getOrderAmount());
					String s3 = String.format("'payWay':'%s'", orderInfo.getPayWay());
					String s4 = String.format("'payWayName':'%s'", orderInfo.getPayWayName());
					System.out.println("pay:" + s1 + s2 + s3 + s4);
				}
				System.out.println("ssss:" + createOrderString(orderInfo));
				// Unity gets the same JSON as the log line above, built a second time.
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
		}

		/**
		 * 执行失败事件
		 */
		@Subscribe(event = { 21 })
		private void onExecuteFailed(String msg) {
		}

		/**
		 * 页面结果回调
		 */
		@Subscribe(event = { 110001 })
		private void onShowPageResult(String business_id, String result) {

		}

		// Builds a JSON object with orderId, orderAmount, payWay and payWayName. JSONObject.put
		// drops a key whose value is null. Any failure, including a null orderInfo, is printed and
		// yields "".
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
