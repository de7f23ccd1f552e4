/*
 * Asks the server whether a sign-in prompt applies to this room and, if it does, shows a
 * SignDialog; the name and phone the user submits there are posted back through sign(), and a
 * toast reports the outcome. mCall holds whichever request is in flight so that clear() can cancel
 * it, and each callback resets it to null. clear() also drops the context, which show(), sign()
 * and their callbacks all read.
 */
package com.valravia.weishi.room.tools;

import android.content.Context;
import android.view.Window;

import com.baijiahulian.common.networkv2.BJNetCall;
import com.valravia.android.zenberix_basesdk.util.UIToastUtil;
import com.valravia.weishi.AppConstants;
import com.valravia.weishi.model.SignInModel;
import com.valravia.weishi.network.WebServer;
import com.valravia.weishi.room.dialog.SignDialog;
import com.valravia.weishi.utils.CookieUtil;
import com.valravia.weishi.utils.HttpCallbackListener;

import java.util.HashMap;

public class SignTool{

	/**
	 * The request currently in flight, or null once its callback has run; only one is tracked at a
	 * time.
	 */
	private BJNetCall mCall;

	private Context mContext;


	/**
	 * Used only when posting the sign-in result, where it is passed on to signResultCommit.
	 */
	private boolean isLive;


	private String mRoomNumber;

	private SignDialog.OnClickQuitRoomListener mClickQuitRoomListener;
	
	public SignTool(Context context,String roomNumber, boolean isLive){

		this.isLive = isLive;

		mContext = context;
		mRoomNumber = roomNumber;
		
	}

	public void setOnClickQuitRoomListener(SignDialog.OnClickQuitRoomListener clickQuitRoomListener) {
		mClickQuitRoomListener = clickQuitRoomListener;
	}

	public void show() {


		HashMap<String,String> header = new HashMap<>();
		HashMap<String,String> params = new HashMap<>();
		header.put("Cookie", CookieUtil.getCookie(mContext));
		params.put("userId",AppConstants.userId);
		params.put("roomNumber",mRoomNumber);
		params.put("token",AppConstants.accessToken);
		mCall = WebServer.getInstance().getIsShowSign(header, params,new HttpCallbackListener<SignInModel>() {

			@Override
			public void onSuccess(SignInModel model) {
				mCall = null;
				// A signStatus of 0 means no dialog is shown; any other value shows it, and a
				// value of 2 is passed as the dialog's boolean flag.
				if(model.signStatus == 0){
					return;
				}
				SignDialog dialog = new SignDialog(mContext,model.count,model.signStatus == 2);
				// Not cancelable, so back or an outside tap cannot dismiss it; the user has to
				// leave through the dialog's own buttons.
				dialog.setCancelable(false);
				dialog.setOnClickQuitRoomListener(mClickQuitRoomListener);
				dialog.setSignListener(new SignDialog.SignDialogListener() {
					@Override
					public void signCommit(String name, String phone) {
						sign(name, phone);
					}
				});
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.show();
			}

			@Override
			public void onFailed(int errorType, String errorMessage) {
				mCall = null;
			}
		});

	}

	public void clear() {
		if (mCall != null) {
			mCall.cancel();
		}
		// After this the context is null, so a callback that still arrives would pass null to the
		// toast and cookie helpers.
		mContext = null;
	}
	
	/**
	 * Sends the same cookie header and identity parameters as show(), plus the real name and
	 * mobile number the user typed into the dialog.
	 */
	private void sign(String name,String phone){
		HashMap<String,String> header = new HashMap<>();
		header.put("Cookie",CookieUtil.getCookie(mContext));
		HashMap<String,String>  map = new HashMap<>();
		map.put("realName",name);
		map.put("mobile",phone);
		map.put("userId",AppConstants.userId);
		map.put("roomNumber",mRoomNumber);
		map.put("token",AppConstants.accessToken);
		mCall = WebServer.getInstance().signResultCommit(header, map,isLive, new HttpCallbackListener<String>() {
			@Override
			public void onSuccess(String s) {
				mCall = null;
				UIToastUtil.showToast(mContext, "签到成功");
			}

			@Override
			public void onFailed(int errorType, String errorMessage) {
				mCall = null;
				UIToastUtil.showToast(mContext, "签到失败,网络可能存在异常");
			}
		});

	}


}
