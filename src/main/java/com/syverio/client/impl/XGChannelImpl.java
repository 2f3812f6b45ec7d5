/*
 * Adapts a game client's channel interface to the GameSdkProxy SDK: it forwards initialization,
 * login, logout, payment, exit, role reporting and activity lifecycle calls, and turns the SDK's
 * callbacks into calls on the inherited mUserCallBack or the caller's callbacks. onCreate must run
 * first, because it stores the activity, builds the user listener, obtains the shared SDK instance
 * and starts SDK init; every other method assumes gameSdkProxy is set. Login results are cached in
 * authInfo so a later login call can answer at once. Payment first creates a server-side order
 * through OrderService and only then opens the SDK payment using that order's trade number.
 */
package com.syverio.client.impl;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.obratix.android.uo.ObraTixError;
import com.obratix.android.uo.callback.CallbackListener;
import com.obratix.android.uo.callback.ExiterListener;
import com.obratix.android.uo.callback.UserListener;
import com.obratix.android.uo.imp.GameSdkProxy;
import com.obratix.android.uo.model.OrderInfo;
import com.obratix.android.uo.model.User;
import com.obratix.android.uo.model.UserExtData;
import com.obratix.android.uo.model.UserExtData.Role;
import com.obratix.android.uo.model.UserExtData.Server;
import com.obratix.android.uo.model.UserExtData.Type;
import com.syverio.client.api.callback.ExitCallBack;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.entity.CreateOrderResponse;
import com.syverio.client.core.service.AuthService;
import com.syverio.client.core.service.OrderCallBack;
import com.syverio.client.core.service.OrderService;
import com.syverio.client.core.utils.RUtil;
import com.syverio.client.inner.XGChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XGChannelImpl extends XGChannel {

	/**
	 * Shared SDK singleton, assigned in onCreate; the methods that call it use it without a null
	 * check.
	 */
	private GameSdkProxy gameSdkProxy;

	/**
	 * Runtime permissions checked in onCreate, except when the sub-channel id is "35".
	 */
	private String[] permissions = { Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA };
	/**
	 * Set only by the SDK init callbacks; guards initUOSDK against starting init twice.
	 */
	private boolean isInit = false;
	/**
	 * Becomes true on the first login() call and stays true afterwards; until then, SDK login
	 * successes are cached but not reported.
	 */
	private boolean isManualLogin = false;
	/**
	 * Auth string built on SDK login success and cleared on logout; while non-null, login()
	 * reports it without contacting the SDK.
	 */
	private String authInfo = null;
	private Activity mActivity;
	private UserListener userListener;

	/**
	 * Kept after onEnterGame or onCreateRole so onRoleLevelup can update the level on the same
	 * Role object.
	 */
	private Role role;
	private Server server;

	/**
	 * Keys read through XGInfo.getValue: APP_ID for order creation, SERVER_ID and SERVER_NAME for
	 * the Server objects sent with role events.
	 */
	private static final String APP_ID = "appid";
	private static final String MERCHANT_ID = "cpid";
	private static final String SERVER_ID = "serverid";
	private static final String CHANNEL_SERVER_ID = "channel_serverid";
	private static final String SERVER_NAME = "server_name";

	/**
	 * Sub-channel id (as a decimal string) to display name, filled by initChannelMap and read in
	 * pay.
	 */
	private Map<String, String> uoSubChannelMap = new HashMap<String, String>();

	@Override
	public String getChannelId() {
		return "bili_uo";
	}

	@Override
	public boolean isMethodSupported(String method) {
		boolean isSupport = false;
		if("getUoSubChannelId".equals(method)
				|| "gameExit".equals(method)
				|| "showPrivacyProtocol".equals(method)
				|| "showUserProtocol".equals(method)
		){
			isSupport = true;
		}
		return isSupport;
	}

	public String getUoSubChannelId(){
		// The SDK's numeric channel id as a string, so it can be compared with "35" and used as a
		// key into uoSubChannelMap.
		return String.valueOf(gameSdkProxy.channelid());
	}

	public String gameExit(){
		// Releases the SDK before System.exit(0) ends the process, so the return value is not
		// reached in practice.
		gameSdkProxy.destroy(mActivity);
		System.exit(0);
		return "game exit";
	}

	public String showPrivacyProtocol(){
		gameSdkProxy.showPrivacyProtocol(mActivity);
		return "showPrivacyProtocol";
	}

	public String showUserProtocol(){
		gameSdkProxy.showUserProtocol(mActivity);
		return "showUserProtocol";
	}


	@Override
	public void onCreate(Activity activity, Bundle bundle) {
		super.onCreate(activity, bundle);
		mActivity = activity;
		initChannelMap();
		initUserListener(activity);

		gameSdkProxy = GameSdkProxy.sharedInstance();
		gameSdkProxy.setUserListener(userListener);
		gameSdkProxy.onCreate(activity, bundle);

		if(!getUoSubChannelId().equals("35")) {
			checkPermission(permissions, activity);
		}

		initUOSDK(activity,bundle);
	}


	/**
	 * Collects every permission not yet granted, on API 23 and above only; below that the returned
	 * list is empty and nothing is requested.
	 */
	private ArrayList<String> checkPermission(String[] permissions, Activity mActivity) {

		ArrayList<String> unGrantedPermission = new ArrayList<String>();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (int i = 0; i < permissions.length; i++) {
				int result = ActivityCompat.checkSelfPermission(this.mActivity, permissions[i]);
				if (result != PackageManager.PERMISSION_GRANTED) {
					XGLog.i(permissions[i] + "dont have granted");
					unGrantedPermission.add(permissions[i]);
				}
			}

			if (unGrantedPermission.size() > 0) {
				XGLog.i("request permission");
				// Requests the whole permission array with request code 1; the result arrives
				// through onRequestPermissionsResult, which forwards it to the SDK.
				ActivityCompat.requestPermissions(this.mActivity, XGChannelImpl.this.permissions, 1);
			}

		}

		return unGrantedPermission;
	}

	/**
	 * Keys must match String.valueOf(channelid()); an id missing from the map yields a null name
	 * in pay.
	 */
	private void initChannelMap(){

		uoSubChannelMap.put("1", "UC九游");
		uoSubChannelMap.put("2", "百度");
		uoSubChannelMap.put("3", "360");
		uoSubChannelMap.put("4", "小米");
		uoSubChannelMap.put("5", "PPS");
		uoSubChannelMap.put("6", "新浪平台");
		uoSubChannelMap.put("7", "178平台");
		uoSubChannelMap.put("15", "当乐");
		uoSubChannelMap.put("16", "豌豆荚");
		uoSubChannelMap.put("17", "OPPO");
		uoSubChannelMap.put("18", "优酷");
		uoSubChannelMap.put("19", "拇指玩");
		uoSubChannelMap.put("20", "布卡");
		uoSubChannelMap.put("21", "4399");
		uoSubChannelMap.put("22", "37");
		uoSubChannelMap.put("23", "vivo");
		uoSubChannelMap.put("24", "bilibili");
		uoSubChannelMap.put("25", "华为");
		uoSubChannelMap.put("26", "联想");
		uoSubChannelMap.put("27", "金立");
		uoSubChannelMap.put("28", "酷派");
		uoSubChannelMap.put("29", "滴滴打车");
		uoSubChannelMap.put("30", "斗鱼");
		uoSubChannelMap.put("31", "酷狗");
		uoSubChannelMap.put("32", "今日头条");
		uoSubChannelMap.put("33", "应用宝M");
		uoSubChannelMap.put("34", "偶玩");
		uoSubChannelMap.put("35", "魅族");
		uoSubChannelMap.put("36", "美图");
		uoSubChannelMap.put("37", "乐视");
		uoSubChannelMap.put("38", "搜狗");
		uoSubChannelMap.put("39", "靠谱");
		uoSubChannelMap.put("40", "XY助手");
		uoSubChannelMap.put("41", "安智");
		uoSubChannelMap.put("43", "果盘");
		uoSubChannelMap.put("44", "PPTV");
		uoSubChannelMap.put("46", "啪啪");
		uoSubChannelMap.put("47", "朋友玩");
		uoSubChannelMap.put("48", "应用宝(YSDK)");
		uoSubChannelMap.put("50", "虎扑");
		uoSubChannelMap.put("51", "豌豆荚(新)");
		uoSubChannelMap.put("52", "努比亚");
		uoSubChannelMap.put("53", "快看");
		uoSubChannelMap.put("54", "三星");
		uoSubChannelMap.put("55", "网易云");
		uoSubChannelMap.put("56", "美图游戏");
		uoSubChannelMap.put("59", "网易mumu");
		uoSubChannelMap.put("60", "阅文");
		uoSubChannelMap.put("61", "偷腥猫");
		uoSubChannelMap.put("62", "悟饭");
		uoSubChannelMap.put("63", "悦游");
		uoSubChannelMap.put("64", "汉风");
		uoSubChannelMap.put("65", "网易yofun");
		uoSubChannelMap.put("66", "蘑菇游戏");
		uoSubChannelMap.put("67", "雷电游戏");
		uoSubChannelMap.put("68", "益玩");
		uoSubChannelMap.put("69", "TT语音");
		uoSubChannelMap.put("70", "游戏Fan");

	}

	/**
	 * Success and failure are reported asynchronously to mUserCallBack with codes 200 and 1000.
	 */
	private void initUOSDK(final Activity activity,Bundle bundle){
		if (isInit){
			return;
		}
		XGLog.i("begin initUOSDK");
		gameSdkProxy.init(activity, new CallbackListener(){
			@Override
			public void onFailed(ObraTixError obraTixError) {
				XGLog.i("XGChannelImpl---》initUOSDK FAIL");
				// Leaves the guard open so a later initUOSDK call can try again.
				isInit = false;
				mUserCallBack.onInitFail(1000, "Init failed", "");
			}

			@Override
			public void onSuccess(Bundle bundle) {
				XGLog.i("XGChannelImpl---》initUOSDK SUCCESS");
				isInit = true;
				mUserCallBack.onInitSuccess(200, "Succes.", "");
			}

		});
	}

	/**
	 * Built once in onCreate and handed to the SDK, which drives all login and logout results
	 * through it.
	 */
	private void initUserListener(final Activity activity) {
		userListener = new UserListener() {

			/**
			 * BiliGame UO 登录成功
			 */
			@Override
			public void onLoginSuccess(User user) {
                String token = user.channelToken;
                String uid = user.userID;
                String uname = user.channelUName;

				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("sessionid", user.sessionid);
				} catch (JSONException e) {
					XGLog.i("jsonObject put params error");
					e.printStackTrace();
				}

				// authInfo is stored even when no login was requested yet, so an automatic SDK
				// login is reported on the next login() call.
				authInfo = AuthService.authInfo(token, uid, uname, jsonObject.toString());
				if (isManualLogin) {
					mUserCallBack.onLoginSuccess(200, authInfo);
					XGLog.i("login success");
				}
			}

			/**
			 * BiliGame UO 登录失败
			 */
			@Override
			public void onLoginFailed(ObraTixError error) {
				XGLog.i("login fail errorCode = " + error.getErrorCode() + " error msg = " + error.getErrorMessage());
				// The failure always reaches mUserCallBack; the dialog below is only extra
				// feedback for sub-channel 48 after a login() call.
				mUserCallBack.onLoginFail(1100, "Login failed", error.getErrorMessage());

				if (gameSdkProxy.channelid() == 48 && isManualLogin) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("提示");
					String loginFailMsg = null;
					// Known SDK error codes map to fixed messages; e.g. code 2002 gives the
					// authorization-failed text, while an unlisted code such as 9999 leaves the
					// message null and falls back to the SDK's own message.
					if (error.getErrorCode() == 1004) {
						loginFailMsg = "登录失败，手机尚未安装手机QQ";
					} else if (error.getErrorCode() == 1005) {
						loginFailMsg = "登录失败，手机QQ版本太低";
					} else if (error.getErrorCode() == 2000) {
						loginFailMsg = "登录失败，手机尚未安装微信";
					} else if (error.getErrorCode() == 2001) {
						loginFailMsg = "登录失败，手机微信版本太低";
					} else if(error.getErrorCode() == 3101){
					    loginFailMsg = "账号没有进行实名认证";
                    }else if(error.getErrorCode() == 1001 || error.getErrorCode() == 2002 || error.getErrorCode() == 2003){
					    loginFailMsg = "登录失败，授权失败";
                    }else if(error.getErrorCode() == 1002 || error.getErrorCode() == 1003 || error.getErrorCode() == 2004){
					    loginFailMsg = "登录失败";
                    }
					if(TextUtils.isEmpty(loginFailMsg)){
						loginFailMsg = error.getErrorMessage();
					}
					builder.setMessage(loginFailMsg);
					// The button only closes the dialog; the failure was already reported above.
					builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.show();
				}
			}

			/**
			 * BiliGame UO 登出成功
			 */
			@Override
			public void onLogout() {
				// Clearing the cache forces the next login() through the SDK instead of replaying
				// the old session.
				authInfo = null;
				mUserCallBack.onLogoutFinish(200, "Succes.");
				XGLog.i("logout");
			}
		};
	}

	@Override
	public void login(Activity activity, String extra) {
		XGLog.i("XGChannelImpl---》login");
		XGLog.i("XGChannelImpl---》channelId =" + gameSdkProxy.channelid());
		isManualLogin = true;

		if (authInfo != null) {
			mUserCallBack.onLoginSuccess(200, authInfo);
			XGLog.i("login success");
		} else {
			if(gameSdkProxy.channelid() == 48){
				yybLogin(activity);
			}else {
				gameSdkProxy.login(activity);
			}
		}
	}

	/**
	 * Shows a popup with two authorize buttons that call the SDK login with type 1 or 2, and dims
	 * the activity window while it is open.
	 */
	private void yybLogin(final Activity activity) {

		XGLog.i("YYBlogin");

		LayoutInflater lf = LayoutInflater.from(activity);
		View view = lf.inflate(RUtil.getLayout(activity, "yyb_login"), null, false);

		// Popup size in dp converted to pixels; at density 1.5 this gives 525 by 375.
		int width = dip2px(activity, 350);
		int height = dip2px(activity, 250);

		// The last argument makes the popup focusable, so it receives touches and the back key.
		final PopupWindow popupWindow = new PopupWindow(view, width, height, true);

		ImageButton qqAuthorize = view.findViewById(RUtil.getId(activity, "btn_qq_login"));
		ImageButton wxAuthorize = view.findViewById(RUtil.getId(activity, "btn_wx_login"));
		ImageView close = view.findViewById(RUtil.getId(activity, "yyb_close"));
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
			}
		});
		qqAuthorize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XGLog.i("qq login");
				// Dismissing first runs the dismiss listener, which restores window brightness
				// before the SDK login screen appears.
				popupWindow.dismiss();
				gameSdkProxy.login(activity, 1);
			}
		});
		wxAuthorize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XGLog.i("wx login");
				popupWindow.dismiss();
				gameSdkProxy.login(activity, 2);
			}

		});

		popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setAnimationStyle(getStyle(activity, "pop_animation"));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				// Restores full opacity for every way the popup closes: close icon, either button,
				// or a touch outside.
				WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
				lp.alpha = 1f;
				activity.getWindow().setAttributes(lp);
			}
		});
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Dims the activity behind the popup; the dismiss listener undoes this.
		lp.alpha = 0.35f;
		activity.getWindow().setAttributes(lp);
	}


	@Override
	public void logout(Activity activity, String extra) {
		XGLog.i("XGChannelImpl---》logout");
		// The outcome arrives later through userListener.onLogout, which clears authInfo.
		gameSdkProxy.logout(activity);
	}

	@Override
	public void pay(Activity activity, final PayInfo payInfo, final PayCallBack payCallBack) {

		XGLog.d("start to pay. payinfo=" + payInfo.toString());

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("uoSubChannelId", getUoSubChannelId());
			// The sub-channel id and name travel with the order request as a JSON string; for an
			// id not in uoSubChannelMap the name is null.
			jsonObject.put("uoSubChannelName", uoSubChannelMap.get(getUoSubChannelId()));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final String data = jsonObject.toString();

		// payCallBack is also passed to OrderService, which receives it together with the order
		// callback.
		OrderService.createOrder(activity, XGInfo.getValue(APP_ID), payInfo, new OrderCallBack() {

			/**
			 * 创建订单回调
			 * 
			 */
			@Override
			public void onOrderCreated(final PayInfo payInfo, final CreateOrderResponse createOrderResponse) {

				OrderInfo orderinfo = new OrderInfo();
				orderinfo.moneyAmount = payInfo.getPayAmount();
				orderinfo.productName = payInfo.getProductName();
				orderinfo.productCount = payInfo.getProductQuantity();
				orderinfo.tradeNo = createOrderResponse.getTradeNo();
				orderinfo.subject = payInfo.getProductDesc();
				orderinfo.notify_url = "";
				orderinfo.order_sign = "123123123";
				// Joins server id, role id and trade number with hyphens; e.g. server "s1", role
				// "1001", trade "T9" gives "s1-1001-T9".
				orderinfo.extInfo = payInfo.getServerId() + "-" + payInfo.getRoleId() + "-" + createOrderResponse.getTradeNo();

				try {
					// The notify URL is read from a JSON string carried in the order response's
					// nonceStr field; if that text is not JSON or lacks "notifyUrl", notify_url
					// stays empty.
					JSONObject jsonObject = new JSONObject(createOrderResponse.getData().getNonceStr());
					orderinfo.notify_url = jsonObject.getString("notifyUrl");
				} catch (JSONException e) {
				}

				XGLog.i("moneyAmount: " + orderinfo.moneyAmount);
				XGLog.i("productName: " + orderinfo.productName);
				XGLog.i("productCount: " + orderinfo.productCount);
				XGLog.i("tradeNo: " + orderinfo.tradeNo);
				XGLog.i("subject: " + orderinfo.subject);
				XGLog.i("notify_url: " + orderinfo.notify_url);
				XGLog.i("order_sign: " + orderinfo.order_sign);
				XGLog.i("extInfo: " + orderinfo.extInfo);

				//支付接口调用
				gameSdkProxy.pay(activity, orderinfo, new CallbackListener() {

					/**
					 * BiliGame UO 支付成功
					 */
					@Override
					public void onSuccess(Bundle args) {
						// Success uses code 200 and records both the game's trade number and the
						// order's trade number, with the SDK's two order numbers in the message
						// text.
						PayResult payResult = new PayResult(200, "Succes.", payInfo.getGameTradeNo(), createOrderResponse.getTradeNo(), "",
								"out_trade_no = " + args.getString("out_trade_no") + ", bs_trade_no = " + args.getString("bs_out_trade_no"));
						payCallBack.onPaySuccess(payInfo, payResult);
					}

					@Override
					public void onFailed(ObraTixError obraTixError) {
						// Failure uses code 2000 and keeps the SDK's error code and message in the
						// result text.
						PayResult payResult = new PayResult(2000, "Pay failed", payInfo.getGameTradeNo(), createOrderResponse.getTradeNo(), "",
								"errorcode = " + obraTixError.getErrorCode() + " , errormessage = " + obraTixError.getErrorMessage());
						payCallBack.onPayFail(payInfo, payResult);
						XGLog.d("支付失败,channelCode = " + obraTixError.getErrorCode() + " ,channelMsg = " + obraTixError.getErrorMessage());
					}
				});
			}
		}, payCallBack, data);

		XGLog.d("end to pay...");
	}

	@Override
	public void exit(Activity activity, final ExitCallBack exitCallback, String extra) {
		// The SDK decides between its own exit flow and none; without one, the game is told to
		// show its own exit handling.
		gameSdkProxy.exit(activity, new ExiterListener() {

			/**
			 * UO无第三方退出框时回调
			 */
			@Override
			public void onNo3rdExiterProvide() {
				exitCallback.onNoChannelExiter();
			}

			/**
			 * BiliGame UO 退出成功
			 */
			@Override
			public void onExit() {
				// The SDK is released before the game is told to finish.
				gameSdkProxy.destroy(activity);
				exitCallback.doExit();
			}
		});
	}

	@Override
	public void switchAccount(Activity activity, String extra) {
		XGLog.d("start to switchAccount...");
		logout(activity, extra);
		XGLog.d("end to switchAccount...");
	}

	@Override
	public void releaseResource(Activity activity, String extra) {
		XGLog.d("start to releaseResource...");
		gameSdkProxy.destroy(activity);
		XGLog.d("end to releaseResource...");
	}

	@Override
	public void onEnterGame(RoleInfo roleInfo) {
		XGLog.i("XGChannelImpl---》onEnterGame");

		role = new Role(Long.parseLong(roleInfo.getRoleId()), roleInfo.getRoleName(), Integer.parseInt(roleInfo.getRoleLevel()));
		// Server id and name come from XGInfo configuration, while the game's server id and zone
		// name come from roleInfo.
		server = new Server(XGInfo.getValue(SERVER_ID), XGInfo.getValue(SERVER_NAME), roleInfo.getServerId(), roleInfo.getZoneName());

		XGLog.i("XGChannelImpl---》serverid: " + server.id);
		XGLog.i("XGChannelImpl---》servername: " + server.name);
		XGLog.i("XGChannelImpl---》servercp_id: " + server.cp_id);
		XGLog.i("XGChannelImpl---》servercp_name: " + server.cp_name);

		UserExtData userExtData = new UserExtData(Type.EnterServer, role, server);
		gameSdkProxy.setUserExtData(mActivity, userExtData);

	}

	@Override
	public void onRoleLevelup(RoleInfo roleInfo) {
		XGLog.i("XGChannelImpl---》onRoleLevelup");

		if(role == null){
			return;
		}
		// Changes only the level on the stored role; name and id stay as they were set before.
		role.level = Integer.parseInt(roleInfo.getRoleLevel());
		server = new Server(XGInfo.getValue(SERVER_ID), XGInfo.getValue(SERVER_NAME), roleInfo.getServerId(), roleInfo.getZoneName());

		XGLog.i("onRoleLevelup---》serverid: " + server.id);
		XGLog.i("onRoleLevelup---》servername: " + server.name);
		XGLog.i("onRoleLevelup---》servercp_id: " + server.cp_id);
		XGLog.i("onRoleLevelup---》servercp_name: " + server.cp_name);

		UserExtData userExtData = new UserExtData(Type.LevelUp, role, server);
		gameSdkProxy.setUserExtData(mActivity, userExtData);
	}

	@Override
	public void onCreateRole(RoleInfo roleInfo) {
		XGLog.i("XGChannelImpl---》onCreateRole");

		// A new role is reported at level 1, whatever level roleInfo holds.
		role = new Role(Long.parseLong(roleInfo.getRoleId()), roleInfo.getRoleName(), 1);
		XGLog.e(""+roleInfo.getRoleCreateTime());
		// The creation time is sent as epoch milliseconds in decimal text, so roleCreateTime must
		// not be null.
		role.roleCreateTime = roleInfo.getRoleCreateTime().getTime()+"";

		server = new Server(XGInfo.getValue(SERVER_ID), XGInfo.getValue(SERVER_NAME), roleInfo.getServerId(), roleInfo.getZoneName());

		UserExtData userExtData = new UserExtData(Type.CreateRole, role, server);
		gameSdkProxy.setUserExtData(mActivity, userExtData);
	}

	/**
	 * 生命周期
	 */

	@Override
	public void onStart(Activity activity) {
		super.onStart(activity);
		gameSdkProxy.onStart(activity);
	}

	@Override
	public void onResume(Activity activity) {
		XGLog.d("start to onResume...");
		gameSdkProxy.onResume(activity);
		XGLog.d("end to onResume...");
	}

	@Override
	public void onPause(Activity activity) {
		super.onPause(activity);
		gameSdkProxy.onPause(activity);
	}

	@Override
	public void onStop(Activity activity) {
		XGLog.d("start to onStop...");
		gameSdkProxy.onStop(activity);
		XGLog.d("end to onStop...");
	}

	@Override
	public void onRestart(Activity activity) {
		super.onRestart(activity);
		gameSdkProxy.onRestart(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		super.onDestroy(activity);
		XGLog.d("start to onDestroy...");
		gameSdkProxy.onDestroy(activity);
		XGLog.d("end to onDestroy...");
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		super.onNewIntent(activity, intent);
		gameSdkProxy.onNewIntent(activity, intent);
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		super.onActivityResult(activity, requestCode, resultCode, data);
		gameSdkProxy.onActivityResult(activity, requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Activity activity, Bundle outState) {
		super.onSaveInstanceState(activity, outState);
		gameSdkProxy.onSaveInstanceState(activity,outState);
	}

	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
		gameSdkProxy.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
	}

	private int getStyle (Context context, String name){
		// Looks up a style resource by name in the app's package; getIdentifier returns 0 when no
		// such style exists.
		return context.getResources().getIdentifier(name, "style", context.getPackageName());
	}

	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel by adding 0.5 before truncating; e.g. 350 dp at density 2.0
		// is 700.5, giving 700.
		return (int) (dpValue * scale + 0.5f);
	}

}
