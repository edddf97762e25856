/*
 * Reacts to a decoded server reply according to its "err" code. A normal reply updates stored
 * settings and the message database, while each error code shows a dialog the user cannot cancel.
 * Dialogs appear only when the context passed in is a live Activity. The boolean from handle tells
 * the caller whether to stop: every error branch returns true even when no dialog could be shown,
 * and only the normal branch returns false.
 */
package com.selroria.ipcall534.proto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.activity.BaseDialog;
import com.selroria.ipcall534.activity.LoginActivity;
import com.selroria.ipcall534.activity.LotteryActivity;
import com.selroria.ipcall534.activity.SipCallScreenActivity;
import com.selroria.ipcall534.db.DbMsg;
import com.selroria.ipcall534.setting.AppSetting;
import com.selroria.ipcall534.setting.MsgSetting;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.util.ArrayUtils;
import com.selroria.ipcall534.util.Exceptions;
import com.selroria.ipcall534.util.Strings;
import com.selroria.ipcall534.util.WebUtils;
import com.selroria.ipcall534.vo.Msg;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 默认的回包处理器
 * 
 */

public class RespHandler {

	final Context mCtx;
	final Activity mActivity;
	final Response mResp;

	/**
	 * A context that is not an Activity makes the cast throw; the exception is caught, so
	 * mActivity stays null and the dialog branches show nothing. A null context also leaves it
	 * null.
	 */
	public RespHandler(Context ctx, Response resp) {
		mCtx = ctx;
		Activity activity = null;
		try {
			activity = (Activity) mCtx;
		} catch (Exception e) {
			Exceptions.ignore(e);
		}
		mActivity = activity;
		mResp = resp;
	}

	/**
	 * 处理回包
	 * 
	 * @return true:: 错误处理完成, 上层应该结束处理 false:: 上层应该继续处理
	 */
	public boolean handle() {
		// Any code other than "0", "2", "3" and "4" falls through to handleUnKnowError, including
		// the empty string returned when the reply has no "err".
		final String code = mResp.getErrCode();
		boolean handled = false;
		if (ErrCode.isNormal(code)) {
			handled = handleNormal();
		} else if (ErrCode.isOtherError(code)) {
			handled = handleOtherError();
		} else if (ErrCode.isAccountNotExist(code)) {
			handled = handleAccountNotExist();
		} else if (ErrCode.isForceUpdate(code)) {
			handled = handleForceUpdate();
		} else {
			handled = handleUnKnowError();
		}

		return handled;
	}

	boolean checkActivity() {
		return mActivity != null && !mActivity.isFinishing();
	}

	boolean handleOtherError() {
		if (checkActivity()) {

			// 判断账号是否被冻结
			String status = mResp.getCtx("status");
			// Only the exact string "1" marks the account frozen; any other value, or a missing
			// one, clears the flag. Unlike handleNormal, this branch updates the flag only when a
			// live Activity is present.
			if (status != null && Strings.equals("1", status)) {
				// 帐号被冻结
				AppSetting.setFreeze(true);
			} else {
				AppSetting.setFreeze(false);
			}

			new BaseDialog.Builder(mCtx).setTitle(mCtx.getResources().getString(R.string.resphandler_errors))
					.setMessage(mResp.getErrReason()).setYesListener(new BaseDialog.YesListener() {
						@Override
						public void doYes() {
							// Confirming sends the "charge.screen.tab" broadcast and closes the
							// current screen if it is a call screen or a lottery screen; other
							// screens stay open.
							mCtx.sendBroadcast(new Intent("charge.screen.tab"));
							if (mCtx instanceof SipCallScreenActivity) {
								((SipCallScreenActivity) mCtx).finish();

							}
							if (mCtx instanceof LotteryActivity) {
								((LotteryActivity) mCtx).finish();

							}
						}
					}).setNoCancel(true).show();
		}
		return true;
	}

	boolean handleAccountNotExist() {
		if (checkActivity()) {
			// 账号不存在
			new BaseDialog.Builder(mCtx).setTitle(mCtx.getResources().getString(R.string.resphandler_account))
					.setMessage(mResp.getErrReason()).setYesListener(new BaseDialog.YesListener() {
						@Override
						public void doYes() {
							// Opens the login screen on top of the current one without finishing
							// it.
							Intent intent = new Intent(mCtx, LoginActivity.class);
							mCtx.startActivity(intent);
						}
					}).setNoCancel(true).show();
		}
		return true;
	}

	boolean handleForceUpdate() {
		if (checkActivity()) {
			String msgUrl = mResp.getCtx("url");
			String[] strAry = null;
			String msg = "";
			// The "url" value holds a message and a link joined by a pipe: "Update now|u" gives
			// msg "Update now" and url "u". Parts after the second are ignored. With fewer than
			// two parts no dialog appears, but true is still returned. The pipe is escaped because
			// split takes a regex.
			if (!Strings.isEmpty(msgUrl) && (strAry = msgUrl.split("\\|")) != null && ArrayUtils.getLength(strAry) >= 2) {
				msg = strAry[0];
				final String url = strAry[1];

				new BaseDialog.Builder(mCtx).setTitle(mCtx.getResources().getString(R.string.resphandler_update))
						.setMessage(msg).setYesListener(new BaseDialog.YesListener() {
							@Override
							public void doYes() {
								WebUtils.open(mCtx, url);
							}
						}).setNoCancel(true).show();
			}

		}
		return true;
	}

	boolean handleUnKnowError() {
		if (checkActivity()) {

			new BaseDialog.Builder(mCtx)
					.setTitle(mCtx.getResources().getString(R.string.resphandler_unkown))
					.setMessage(mCtx.getString(R.string.resphandler_err_code) + ":" + mResp.getCtx("err")
							+ mCtx.getString(R.string.resphandler_err_reason) + mResp.getErrReason())
					.setYesListener(new BaseDialog.YesListener() {
						@Override
						public void doYes() {

						}
					}).setNoCancel(true).show();
		}
		return true;
	}

	/**
	 * 处理正常的回包
	 */
	boolean handleNormal() {

		// 判断账号是否被冻结
		String status = mResp.getCtx("status");
		if (status != null && Strings.equals("1", status)) {
			// 帐号被冻结
			AppSetting.setFreeze(true);
		} else {
			AppSetting.setFreeze(false);
		}

		// vip
		String vip = mResp.getCtx("vip");

		// An empty vip value leaves the stored one unchanged.
		if (Strings.notEmpty(vip)) {
			UserSetting.putVipValue(vip);
		}

		String mText = null;
		String mUrl = null;
		String mShare = null;

		// 分享信息
		String recominfo1 = mResp.getCtx("shareinfo");
		try {
			// A missing "shareinfo" arrives as an empty string, which fails to parse and leaves
			// all three fields null. If a later key is missing, the fields read before it keep
			// their values and are still saved.
			JSONObject mRe = new JSONObject(recominfo1);
			mText = mRe.getString("t");
			mUrl = mRe.getString("url");
			mShare = mRe.getString("msg");

			Log.i("see", "mText is ====>" + mText);
			Log.i("see", "mUrl is ====>" + mUrl);

		} catch (JSONException e) {
			Exceptions.ignore(e);
		}

		if (Strings.notEmpty(mText)) {
			MsgSetting.putRecomText(mText);
		}

		if (Strings.notEmpty(mUrl)) {
			MsgSetting.putRecomUrl(mUrl);
		}

		if (Strings.notEmpty(mShare)) {
			MsgSetting.putRecomShare(mShare);
		}

		final String shareVer = mResp.getCtx("sharever");
		String oldShareVer = MsgSetting.getShareVer();

		if (Strings.notEmpty(shareVer) && Strings.notEquals(shareVer, oldShareVer)) {
			MsgSetting.putShareVer(shareVer);
		}

		final String mver = mResp.getCtx("mver");
		String oldVer = MsgSetting.getMver();
		// The message list is read only when the server's mver differs from the stored one. The
		// new mver is saved first, so the next request carries it even if some messages fail to
		// parse.
		if (Strings.notEmpty(mver) && Strings.notEquals(mver, oldVer)) {
			// 保存返回的mver,用于下次请求
			MsgSetting.putMver(mver);

			final JSONArray msgAry = mResp.getCtxJSONArray("msg");
			if (msgAry != null) {
				int msgLen = msgAry.length();

				if (msgLen > 0) {
					
					DbMsg db = new DbMsg(mCtx);
					for (int i = 0; i < msgLen; i++) {
						try {
							// Each message needs "t", "b", "h" and "w". If any of them is missing,
							// the JSONException skips that message before it is stored, and the
							// loop goes on to the next.
							final JSONObject jo = msgAry.getJSONObject(i);

							String mType = jo.getString("t");
							String mBody = jo.getString("b");
							String mHead = jo.getString("h");
							String mWhen = jo.getString("w");
							db.add(new Msg(mver, jo.getString("h"), jo
									.getString("b"), jo.getString("t"), jo
									.getString("w"), true));

							// A type "1" message is also kept as the current offer body and
							// heading. If its "e" is missing, the exception jumps to the outer
							// catch after the message is stored, so setNewMsgView and the
							// new-message check are skipped.
							if (Strings.notEmpty(mType) && Strings.equals("1", mType)) {
								MsgSetting.putFavour(mBody);
								MsgSetting.putFavorHead(mHead + " " + mWhen);

								// 下次提醒时间
								String endTime = jo.getString("e");
								try {
									final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									// A parse failure is only logged, and no new reminder time is
									// stored.
									MsgSetting.putNextNotificationTime(sdf.parse(endTime));
								} catch (ParseException e) {
									Exceptions.ignore(e);
									e.printStackTrace();
									Log.e("RespHandler", "优惠提醒协议有问题,返回的为:" + endTime + "     协议为：yyyy-MM-dd HH:mm:ss");
								}

								MsgSetting.setNewMsgView(true);
							}

							// Types other than "1" and "5" raise the new-message flag; type "5"
							// raises neither flag.
							if (Strings.notEquals(mType, "1")
									&& Strings.notEquals(mType, "5")) {
								MsgSetting.setNewMsg(true);
							}

						} catch (JSONException e) {
							Exceptions.ignore(e);
						}

					}
				}
			}
		}

		// 检查新版本
		final String url = mResp.getCtx("url");
		String msg = "";
		String u = "";
		// Unlike the force-update branch, this needs exactly two parts. split drops trailing empty
		// strings, so "text|" yields one part and nothing is saved; a missing "url" gives "" and
		// also one part.
		String[] appUrl = url.split("\\|");
		if (appUrl != null && ArrayUtils.getLength(appUrl) == 2) {
			msg = appUrl[0];
			if (Strings.notEmpty(msg)) {
				AppSetting.putVerMsg(msg);
			}
			u = appUrl[1];
			// A link of nine characters or fewer is not saved.
			if (Strings.notEmpty(u) && u.length() > 9) {
				AppSetting.putVerUrl(u);
			}
		}

		// false tells the caller to go on with the reply body.
		return false;
	}

}
