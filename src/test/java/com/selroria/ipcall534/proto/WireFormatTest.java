/*
 * Checks the wire format and the error branches of answer handling. A request is marshalled to
 * JSON, compressed with zlib and Base64-encoded; reading it back reverses those steps, and a
 * response is parsed the same way, with failures for bad Base64 and a failed HTTP result.
 * RespHandler then turns each error code in an answer's ctx into a dialog and a follow-up action:
 * freezing, login, an upgrade link, or a generic message.
 */
package com.selroria.ipcall534.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.selroria.ipcall534.activity.LoginActivity;
import com.selroria.ipcall534.host.AppTest;
import com.selroria.ipcall534.setting.AppSetting;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.util.Base64;
import com.selroria.ipcall534.util.HttpExecutor;
import com.selroria.ipcall534.util.ZlibUtils;

import java.io.IOException;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class WireFormatTest extends AppTest {

	@Test
	public void requestAndResponseReadBackThroughZlibAndBase64() throws Exception {
		UserSetting.putUid("10001");
		Request req = Request.create().putReq("t", "sms").putReq("receiver", new String[] { "13800001111", "张三" });
		// The uid stored just above ends up in the request's ctx.
		String wire = Session.createRequest(req);
		// Reverses the encoding: Base64 decode, zlib inflate, then JSON parse.
		JSONObject back = new JSONObject(new String(ZlibUtils.decompress(Base64.decodeFromByte(wire.getBytes()))));
		assertEquals(req.marshalJson(), back.toString());
		assertEquals("10001", back.getJSONObject("ctx").getString("uid"));

		byte[] answer = ZlibUtils.compress("{\"ctx\":{\"err\":\"0\"},\"resp\":{\"t\":\"张三\"}}".getBytes());
		assertEquals("张三", Session.parseResponse(new HttpExecutor.Result(true, Base64.encodeToByte(answer))).getResp("t"));
		// Bytes that are not Base64 give an IOException.
		assertThrows(IOException.class, () -> Session.parseResponse(new HttpExecutor.Result(true, "no base64!".getBytes())));
		// A Result marked unsuccessful gives HttpCodeException instead of being parsed.
		assertThrows(Session.HttpCodeException.class, () -> Session.parseResponse(new HttpExecutor.Result(false, "404".getBytes())));
	}

	/**
	 * Created on the first handle() call and reused, so the activities started by every branch
	 * queue on the same shadow.
	 */
	Activity activity;

	/** Handles an answer with this ctx on a live screen, and presses the dialog's Yes; gives what the dialog showed. */
	String handle(String ctx) throws Exception {
		if (activity == null) {
			activity = Robolectric.buildActivity(Activity.class).setup().get();
		}
		// The ctx is spliced into a full answer with an empty resp; handle() returns true for each
		// error code used here.
		assertTrue(new RespHandler(activity, Response.unmarshal("{\"ctx\":" + ctx + ",\"resp\":{}}")).handle());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog's visible text is read as title, message and button label, one per line.
		String shown = visibleText(dialog.getWindow().getDecorView());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the dismiss from the click run before the dialog is checked as hidden.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		return shown;
	}

	@Test
	public void errorCodesTakeTheirBranches() throws Exception {
		// Error 3 shows the reason, stores the freeze flag and sends the charge-tab broadcast.
		assertEquals("温馨提示\n余额不足\n确定\n", handle("{err:'3',reason:'余额不足',status:'1'}"));
		assertTrue(AppSetting.isFreeze());
		assertEquals("charge.screen.tab", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

		// Error 2 shows the reason and starts the login screen.
		assertEquals("账号不存在\n没有此账号\n确定\n", handle("{err:'2',reason:'没有此账号'}"));
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Error 4's url holds message and link split by "|": the part before is shown, the part
		// after is opened with ACTION_VIEW.
		assertEquals("版本升级\n请升级\n确定\n", handle("{err:'4',url:'请升级|http://example.com/app.apk'}"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://example.com/app.apk", view.getAction() + " " + view.getDataString());

		// Any other code, 9 here, shows the code and the reason in one message line.
		assertEquals("未知错误\n错误代码:9，原因：维护中\n确定\n", handle("{err:'9',reason:'维护中'}"));
	}
}
