package com.selroria.ipcall534.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selroria.ipcall534.host.AppTest;
import com.selroria.ipcall534.push.DbPullMessage;
import com.selroria.ipcall534.push.PullMessage;
import com.selroria.ipcall534.push.PullTask;
import com.selroria.ipcall534.setting.MsgSetting;
import com.selroria.ipcall534.vo.Msg;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DbTest extends AppTest {
	final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void newProcess() throws Exception {
		// Each test is a new start of the app: DbPullMessage's singleton would keep the last test's database.
		set(DbPullMessage.class, "dbpull", null);
	}

	/** One request to the server (a pull, as the app sends at start); its answer is handled as the app does. */
	void request() {
		boolean[] done = { false };
		new PullTask(app).execute("", new PullTask.Listener() {
			public void onSuccess() {
				done[0] = true;
			}

			public void onCancelled() {
			}

			public void onException(Exception ex) {
				// Thrown on the listener's thread. It surfaces as a failure instead of a silent
				// timeout.
				throw new AssertionError(ex);
			}
		});
		await(() -> done[0]);
	}

	@Test
	public void messagesFromTheServerAreStoredOnce() throws Exception {
		MsgSetting.setNewMsg(false);
		server.addMessage("5", "系统", "欢迎使用", "2024-05-01 10:00:00");
		request();
		// After the first pull the new-message flag is still off. The second pull, bringing a
		// further message, turns it on.
		assertFalse(MsgSetting.isNewMsg());
		server.addMessage("2", "活动", "充值送话费", "2024-05-02 10:00:00");
		request();
		assertTrue(MsgSetting.isNewMsg());
		List<Msg> all = new DbMsg(app).getAll();
		// Two rows, not three: the second pull did not store the first message again.
		assertEquals(2, all.size());
		Msg m = all.get(1);
		assertEquals("2|0|0 活动 充值送话费 2 2024-05-02 10:00:00 true",
				m.getVer() + " " + m.getHead() + " " + m.getBody() + " " + m.getType() + " " + m.getWhenTime() + " " + m.ismNew());
	}

	@Test
	public void pulledContentIsStoredAndReplacedByPosition() throws Exception {
		// The pull version rises from 1 to 2 between the two requests. The content keeps its
		// position, 'idle', and gets a new body.
		server.pullVer = "1";
		server.pullData.put(new JSONObject("{show:{pos:'idle',limit:{begin:'2024-06-01 00:00:00',"
				+ "end:'2099-01-01 00:00:00',count:3,free:10,display:1}},content:{type:1,body:'充值送好礼'}}"));
		request();
		PullMessage p = DbPullMessage.getDbInstance(app).getMessageShow("idle");
		// Each limit field is read back as sent, along with the content's type and body and a
		// handler state of true.
		assertEquals("2024-06-01 00:00:00 2099-01-01 00:00:00 3 10 1 1 充值送好礼 true", p.getBegin() + " " + p.getEnd() + " "
				+ p.getCount() + " " + p.getFree() + " " + p.getDisplay() + " " + p.getType() + " " + p.getBody() + " " + p.isHandlerState());

		server.pullVer = "2";
		server.pullData.getJSONObject(0).getJSONObject("content").put("body", "新用户专享");
		request();
		List<PullMessage> all = DbPullMessage.getDbInstance(app).getAll();
		// One row after both pulls: the second entry for 'idle' replaced the first instead of
		// adding to it.
		assertEquals(1, all.size());
		assertEquals("新用户专享", all.get(0).getBody());
	}
}
