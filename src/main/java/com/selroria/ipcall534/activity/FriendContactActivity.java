/*
 * Shows the user's friends from the shared ContactLoader and keeps the server's copy of the
 * contact book in step with the phone. onCreate starts a contact load and registers a receiver.
 * When the load finishes, a fresh adapter is built, and if the user has agreed, an upload runs.
 * The upload is either a full init, an incremental update or a check, chosen from the stored MD5
 * and the loader's add and delete arrays. The flags isContactLoadFinish, isCanUpload and
 * isShowUpdateDialog decide whether the dialog is shown and when the upload runs. Each row's icon
 * opens a popup for SMS, call or recommend.
 */
package com.selroria.ipcall534.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.contact.ContactEntity;
import com.selroria.ipcall534.contact.ContactLoader;
import com.selroria.ipcall534.contact.NumberColumn;
import com.selroria.ipcall534.contact.PhotoCacher;
import com.selroria.ipcall534.db.DbContact;
import com.selroria.ipcall534.setting.UserSetting;
import com.selroria.ipcall534.task.GroupCallTask;
import com.selroria.ipcall534.task.InitFriendTask;
import com.selroria.ipcall534.util.AlertDialogUtils;
import com.selroria.ipcall534.util.Exceptions;
import com.selroria.ipcall534.util.LogUtil;
import com.selroria.ipcall534.util.PixelUtil;
import com.selroria.ipcall534.util.Strings;
import com.selroria.ipcall534.vo.Sms;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This activity lists friends from ContactLoader and uploads or syncs the contact book. It
 * refreshes the list when FRIENDATALOADOK is broadcast, and answers the group-call broadcast.
 */
public class FriendContactActivity extends ExitHintActivity {
	public static final String FRIENDATALOADOK = "friendataloadok";
	public static final String GROUPCALL_SCREEN = "groupcall.screen.tab";
	/**
	 * Request code passed to startActivityForResult in pickGroupCall and matched again in
	 * onActivityResult.
	 */
	static final int PICK_GROUPCALL = 1;
	/**
	 * Static list shared by the adapter and the quickbar. It is assigned only by the adapter's
	 * constructor and updateData, so initQuickbar must run after an adapter exists.
	 */
	static List<ContactEntity> contacts;
	public static Drawable defaultItemIcon;
	/**
	 * Holds the last index that can be first visible, not the current one. With 40 rows and 10
	 * visible it is 30.
	 */
	static int mLastFirstVisible = 0;
	/**
	 * When true, onResume reloads contacts. It is cleared only inside the load callback, and only
	 * when the callback's upload branch runs.
	 */
	public static boolean isUpdateContact = false;
	ListView mContactList;
	ContactListAdapter adapter;
	ContackQuickbar alpha;
	TextView updateContact;
	TextView emptyText;
	Button recommendButton = null;
	/**
	 * Stops onScroll from moving the quickbar until the user changes the scroll state. onResume
	 * sets it back to true.
	 */
	boolean isFirstComing = true;
	ContactLoader loader = ContactLoader.getInstance();
	/**
	 * Starts true and becomes false only after startLoad returns. A listener call made while
	 * startLoad is still running therefore skips the upload branch.
	 */
	private boolean isContactLoadFinish = true;
	/**
	 * Once true, onResume stops asking about upload. Only a failed init sets it back to false.
	 */
	private boolean isShowUpdateDialog = false;
	/**
	 * Set when the user agrees, or when an MD5 is already stored. checkuploadContact reads it
	 * after a load finishes.
	 */
	private boolean isCanUpload = false;
	/**
	 * Counts the update rounds started from initaddtoContact. It is not reset in this class, so
	 * the cap of 30 covers every upload during this activity's life.
	 */
	private int updatetime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_friend_activity);
		// The receiver is registered on this application context, so onDestroy must unregister it
		// through the same context.
		mContext = this.getApplicationContext();
		initViews();
		loadContacts();
		registerFriend();
	}

	void initViews() {
		mContactList = (ListView) findViewById(R.id.contact_listView);
		alpha = (ContackQuickbar) findViewById(R.id.contact_quickbar);

		updateContact = (TextView) findViewById(R.id.contact_title);
		emptyText = (TextView) findViewById(R.id.contact_no_contact);
		recommendButton = (Button) findViewById(R.id.contact_friend_recommend_button);
		// The prompt text has no click handler yet. setTextAboutSendContact adds one if the user
		// cancels the dialog.
		emptyText.setText(R.string.contact_uplaod_click);
		setrecommendButton();
	}

	private void setrecommendButton() {

		recommendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RecommendActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * The loader is a singleton with one listener, so each call replaces the previous callback.
	 * The callback rebuilds the adapter and rebinds the list handlers each time.
	 */
	void loadContacts() {
		loader.setListener(new ContactLoader.Listener() {
			@Override
			public void onContactLoaded() {
				onContactLoadFinish();
				registerClickHandlerForListview();

				// This branch runs only for a load started by this method: it uploads if consent
				// was given before the load ended.
				if (!isContactLoadFinish) {
					isContactLoadFinish = true;
					isUpdateContact = false;
					checkuploadContact();
					LogUtil.out("contact   line  " + isCanUpload);
				}
			}
		});

		loader.startLoad(this);
		isContactLoadFinish = false;
	}

	/**
	 * An empty stored MD5 means the contact book was never initialised, so the user is asked
	 * first. Otherwise consent is assumed without a dialog. The dialog is built on the parent
	 * activity.
	 */
	private void askUpLoadContact() {

		if (Strings.isEmpty(UserSetting.getMD5())) {
			Resources res = getResources();
			BaseDialog.Builder baseDialogBuilder = new BaseDialog.Builder(
					getParent()).setTitle(
					res.getString(R.string.common_upload_title)).setMessage(
					res.getString(R.string.ask_uplaod_contact));
			baseDialogBuilder.setYesListener(new BaseDialog.YesListener() {

				@Override
				public void doYes() {
					isShowUpdateDialog = true;
					isCanUpload = true;
					recommendButton.setVisibility(View.GONE);

					// If the load is still running, the upload is deferred. The load callback
					// later calls checkuploadContact, which sees isCanUpload is true.
					if (isContactLoadFinish) {
						upLoadContact();
						setTextAboutUploading();
					}
				}
			}).setCancelListener(new BaseDialog.CancelListener() {

				@Override
				public void doCancel() {
					setTextAboutSendContact();
					isCanUpload = false;
					// Set even on cancel, so onResume does not ask again. Only a tap on the prompt
					// text reopens the dialog.
					isShowUpdateDialog = true;
					recommendButton.setVisibility(View.VISIBLE);
				}
			}).show();

		} else {
			isShowUpdateDialog = true;
			isCanUpload = true;
		}
		LogUtil.out("iscanupload" + isCanUpload);
	}

	private void setTextAboutSendContact() {
		emptyText.setText(R.string.contact_uplaod_click);
		emptyText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isShowUpdateDialog = true;
				askUpLoadContact();
			}
		});
	}

	/**
	 * While an upload runs, an empty listener replaces the re-ask handler, so taps on the text do
	 * nothing.
	 */
	private void setTextAboutUploading() {
		emptyText.setText(R.string.contact_uplaoding);
		emptyText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	private void checkuploadContact() {

		if (isCanUpload) {
			setTextAboutUploading();
			upLoadContact();
		}
	}

	/**
	 * Example: no MD5 gives a full sync. An MD5 plus 3 added and 0 deleted numbers gives an
	 * update. An MD5 with both arrays empty gives a check. After a sync succeeds, the MD5 is
	 * stored and this method runs again, now taking the update or check branch.
	 */
	private void upLoadContact() {
		String md5 = UserSetting.getMD5();
		if (Strings.isEmpty(md5)) {
			Contactsyn();
			Toast.makeText(mContext, "正在初始化通讯录列表", Toast.LENGTH_SHORT).show();

		} else {

			if (loader.getaddArray(mContext).length > 0
					|| loader.getdelArray(mContext).length > 0) {
				Contactupdate();
				Toast.makeText(mContext, "正在更新通讯录列表", Toast.LENGTH_SHORT).show();
			} else {
				Contactcheck();
				Toast.makeText(mContext, "正在检测通讯录列表", Toast.LENGTH_SHORT).show();
			}

		}
	}

	private void Contactsyn() {
		new InitFriendTask(mContext).executesyn(loader.getContactMD5(),
				new InitFriendTask.Listener() {
					@Override
					public void onCancelled() {

					}

					@Override
					public void onSuccess() {
						// Storing the MD5 before the repeat call to upLoadContact keeps that call
						// out of the sync branch.
						UserSetting.putMD5(ContactLoader.getInstance()
								.getContactMD5());

						if (adapter != null) {
							adapter.updateData();
						}
						upLoadContact();

					}

					@Override
					public void onException(Exception e) {
						Toast.makeText(mContext, "初始化通讯录失败,请检查是否登录",
								Toast.LENGTH_SHORT).show();
						// Clearing the flag lets the next onResume offer the upload again.
						isShowUpdateDialog = false;
						setTextAboutSendContact();
						recommendButton.setVisibility(View.VISIBLE);
					}
				});

	}

	private void Contactcheck() {
		new InitFriendTask(mContext).executecheck(new InitFriendTask.Listener() {
			@Override
			public void onCancelled() {

			}

			@Override
			public void onSuccess() {
				if (adapter != null) {
					adapter.updateData();
				}

			}

			@Override
			public void onException(Exception e) {

			}
		});

	}

	private void Contactupdate() {
		LogUtil.out("loader.getdelArray(mContext) ===>"
				+ loader.getdelArray(mContext));
		// Only added numbers are sent. Deleted ones are removed from the local table after
		// success.
		new InitFriendTask(mContext).executeupdate(loader.getContactMD5(),
				loader.getaddArray(mContext), new String[] { "" },
				new InitFriendTask.Listener() {
					@Override
					public void onCancelled() {

					}

					@Override
					public void onSuccess() {
						// The steps run in order: store the MD5, delete the removed numbers, then
						// write the added ones on a worker thread. updateData does not wait for
						// that thread, so the list may refresh before the rows are written.
						UserSetting.putMD5(loader.getContactMD5());

						delformtable(loader.getdelArray(mContext));

						initaddtoContact();

						if (adapter != null) {
							adapter.updateData();
						}

					}

					@Override
					public void onException(Exception e) {

					}
				});
	}

	/**
	 * Runs on a new thread. The add list is cut to the length of the add array: with 5 added
	 * numbers it is subList(0, 5). getaddData must hold at least that many entries, or subList
	 * throws.
	 */
	private void initaddtoContact() {

		new Thread(new Runnable() {
			public void run() {
				// InitFriendTask writes the same rows and the friend flags on its own thread: one
				// writer at a time.
				synchronized (InitFriendTask.class) {
					DbContact db = new DbContact(mContext);

					List<String> addlist = loader
							.getaddData(mContext)
							.subList(0,
									loader.getaddArray(FriendContactActivity.this.mContext).length);
					for (ContactEntity contact : loader.getContacts()) {
						// Every loaded contact is passed with the whole add list, and DbContact
						// decides which numbers apply to it.
						db.addOnlyOnenumber(contact, addlist);
					}

					// Keep updating while changes remain, at most 30 times
					if (loader.getaddArray(mContext).length > 0
							|| loader.getdelArray(mContext).length > 0) {
						// The add and delete arrays are re-read after writing. If changes remain,
						// another update round starts from this worker thread.
						if (updatetime < 30) {
							Contactupdate();
							updatetime++;
						}
					}
					LogUtil.out("adapter" + contacts);
				}
			}
		}).start();

	}

	/**
	 * Each number is wrapped in square brackets before deletion, so "123" is passed as "[123]". A
	 * null array does nothing.
	 */
	private void delformtable(String[] phonearray) {
		DbContact db = new DbContact(mContext);
		if (phonearray != null) {
			for (String tmp : phonearray) {
				db.del("[" + tmp + "]");
			}
		}

	}

	/**
	 * The adapter constructor sets the static list that initQuickbar reads, so these steps must
	 * stay in this order. An empty result hides the list. Only updateData shows it again.
	 */
	void onContactLoadFinish() {
		adapter = new ContactListAdapter(this);
		mContactList.setAdapter(adapter);
		initQuickbar();
		alpha.setVisibility(View.VISIBLE);
		if (adapter.getCount() == 0) {
			findViewById(R.id.contact_no_contact).setVisibility(View.VISIBLE);
			mContactList.setVisibility(View.GONE);
		}
	}

	/**
	 * The quickbar's keys and first positions come from the friends listed, not from the whole
	 * contact list.
	 */
	void initQuickbar() {
		List<String> sortkeys = new ArrayList<String>();
		Map<String, Integer> firstIndexer = new HashMap<String, Integer>();
		// Example: the keys A, A, B give sortkeys [A, B] and firstIndexer {A:0, B:2}. Keys keep
		// the list's order.
		for (int i = 0; i < contacts.size(); i++) {
			String key = contacts.get(i).getSortKey();
			if (!firstIndexer.containsKey(key)) {
				firstIndexer.put(key, i);
				sortkeys.add(key);
			}
		}
		alpha.init(this, sortkeys, firstIndexer, null, mContactList);
	}

	/**
	 * The popup matches the row's height. The offset moves it right by the icon's width and up by
	 * its height, so it sits beside the icon instead of below it.
	 */
	void showPopupWindow(View anchorView, int position) {

		PopupWindow popupWindow = new PopupWindow(this);
		View popupWindowLayout = View.inflate(this,
				R.layout.contact_item_img_popup, null);
		Button sms = (Button) popupWindowLayout
				.findViewById(R.id.contact_item_img_popup_message);
		Button phoneCall = (Button) popupWindowLayout
				.findViewById(R.id.contact_item_img_popup_phone);
		Button recommend = (Button) popupWindowLayout
				.findViewById(R.id.contact_item_img_popup_recommend);

		sms.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupNumbersListForCall(position,
						POPUPNUMBERSLISTFORCALL_TYPE_MSG);
			}
		});
		phoneCall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupNumbersListForCall(position,
						POPUPNUMBERSLISTFORCALL_TYPE_PHONE);
			}
		});
		recommend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupNumbersListForCall(position,
						POPUPNUMBERSLISTFORCALL_TYPE_RECOMMEND);
			}
		});
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(anchorView.getHeight());

		popupWindow.setContentView(popupWindowLayout);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(anchorView, anchorView.getWidth(),
				-anchorView.getHeight());
	}

	void registerClickHandlerForListview() {
		mContactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Numbers are queried again on each tap, not cached. The friend extra marks the
				// contact as a friend for the detail screen.
				String name = adapter.getName(position);
				long cid = adapter.getContactId(position);
				List<String> numList = adapter.getNumbers(position);
				String[] numbers = new String[numList.size()];
				for (int i = 0; i < numList.size(); i++) {
					numbers[i] = numList.get(i);
				}
				Intent intent = new Intent();
				intent.putExtra("id", cid);
				intent.putExtra("name", name);
				intent.putExtra("numbers", numbers);
				intent.putExtra("friend", true);
				intent.setClass(FriendContactActivity.this,
						ContactDetailActivity.class);
				startActivity(intent);
			}
		});
		mContactList.setOnScrollListener(new ListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				isFirstComing = false;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mLastFirstVisible = totalItemCount - visibleItemCount;
				// The quickbar positions the list itself while pressed, so it is not synced back
				// during that time.
				if (alpha.isPressed() || isFirstComing) {
					return;
				}
				alpha.positionToWork(firstVisibleItem);
			}
		});
	}

	final static int POPUPNUMBERSLISTFORCALL_TYPE_MSG = 1;
	final static int POPUPNUMBERSLISTFORCALL_TYPE_PHONE = 2;
	final static int POPUPNUMBERSLISTFORCALL_TYPE_RECOMMEND = 3;

	/**
	 * Rejects bad positions and contacts without numbers. Otherwise it shows a dialog listing the
	 * numbers, and the tapped index picks one. With 2 numbers the array has 2 entries, and tapping
	 * the second gives which = 1. An unknown type leaves the icon at 0 and the title empty.
	 */
	void popupNumbersListForCall(int position, final int type) {

		if (positionIsInValid(position)) {
			return;
		}

		final String name = adapter.getName(position);
		final List<String> numList = adapter.getNumbers(position);
		if (numList == null || numList.isEmpty()) {
			return;
		}
		final String[] numbers = numList.toArray(new String[1]);
		final long cid = adapter.getContactId(position);
		String titles = "";
		int icon = 0;
		switch (type) {
		case POPUPNUMBERSLISTFORCALL_TYPE_MSG:
			icon = R.drawable.contact_item_img_popup_message_un;
			titles = "发短信至 " + name;
			break;
		case POPUPNUMBERSLISTFORCALL_TYPE_PHONE:
			icon = android.R.drawable.sym_call_outgoing;
			titles = "呼叫  " + name;
			break;
		case POPUPNUMBERSLISTFORCALL_TYPE_RECOMMEND:
			icon = R.drawable.contact_item_img_popup_recommend_un;
			titles = "推荐 " + name + " 使用";
			break;
		}

		new AlertDialog.Builder(FriendContactActivity.this).setTitle(titles)
				.setIcon(icon).setItems(numbers,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (type) {
								case POPUPNUMBERSLISTFORCALL_TYPE_MSG:
									sms(name, numbers[which], cid); 
									break;
								case POPUPNUMBERSLISTFORCALL_TYPE_PHONE:
									SipCallScreenActivity.showSipCallScreenActivity(getApplicationContext(), null, numbers[which], true);
									break;
								case POPUPNUMBERSLISTFORCALL_TYPE_RECOMMEND:
									recommend(name, numbers[which], cid); 
									break;
								}
							}
						}).create().show();
	}
	
	boolean positionIsInValid(int position) {
		// True when the list is empty or the position is INVALID_POSITION.
		return mContactList.getAdapter().getCount() <= 0 || position == AdapterView.INVALID_POSITION;
	}

	void sms(String name, String number, long cid) {
		SmsSendActivity.start(this,name,number,cid);
	}

	/**
	 * Sends the fixed recommend text as one SMS. The success toast only means sendTextMessage
	 * returned without throwing. Any exception shows the failure toast instead.
	 */
	void recommend(String name, String number, long cid) {
		String strMessage = getString(R.string.setting_recommend);
		try {
			Toast.makeText(mContext, "正在向" + name + "发送", Toast.LENGTH_LONG)
					.show();
			SmsManager sms = SmsManager.getDefault();
			PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent(),
					0);
			sms.sendTextMessage(number, null, strMessage, pi, null);
			Toast.makeText(mContext, "向" + number + "发送成功", Toast.LENGTH_LONG)
					.show();
		} catch (Exception e) {
			Exceptions.ignore(e);
			Toast.makeText(mContext, "向发送" + number + "失败", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Also listens for photo loads from the PhotoCacher singleton and redraws the list when one
	 * arrives.
	 */
	class ContactListAdapter extends BaseAdapter implements
			PhotoCacher.Listener {
		final NumberColumn numQuery;
		final PhotoCacher photos;
		final Handler photoHandler;
		final LayoutInflater inflater;
		final Drawable defaultIcon;

		public ContactListAdapter(Context context) {
			numQuery = NumberColumn.create(context);
			photos = PhotoCacher.getInstance();
			// Replaces any earlier listener. onDestroy clears it.
			photos.setListener(this);
			// The handler is bound to the thread that built the adapter, so redraws caused by
			// photo loads run there.
			photoHandler = new PhotoHandler();

			inflater = LayoutInflater.from(context);

			contacts = ContactLoader.getInstance().getFriendList();
			defaultIcon = photos.getDefaultContactIcon();

		}

		/**
		 * Re-reads the friend list and rebuilds the quickbar, because first positions move when
		 * friends are added or removed. It also switches between the list and the empty view.
		 */
		public void updateData() {
			contacts = ContactLoader.getInstance().getFriendList();

			adapter.notifyDataSetChanged();
			initQuickbar();

			if (contacts.size() > 0) {
				mContactList.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.GONE);
				recommendButton.setVisibility(View.GONE);
			} else {
				mContactList.setVisibility(View.GONE);
				emptyText.setVisibility(View.VISIBLE);
				recommendButton.setVisibility(View.VISIBLE);
				emptyText.setText(R.string.contact_no_friend);
			}

		}

		public String getName(int pos) {
			ContactEntity entity = contacts.get(pos);
			return entity.getName();
		}

		/**
		 * Numbers are fetched by contact id on every call, not stored in the entity.
		 */
		public List<String> getNumbers(int pos) {
			ContactEntity entity = contacts.get(pos);
			long id = entity.getId();
			return numQuery.query(id);
		}

		public long getContactId(int pos) {
			ContactEntity entity = contacts.get(pos);
			return entity.getId();
		}

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is just the position.
			return position;
		}

		/**
		 * The icon's click listener is set once at inflation and reads the row position from the
		 * tag. The tag must therefore be rewritten on every bind, including recycled views.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ContactEntity contact;
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.contact_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.contact_item_img);
				holder.icon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showPopupWindow(v, (Integer) v.getTag());
					}
				});
				holder.name = (TextView) convertView
						.findViewById(R.id.contact_item_name);
				holder.friendmark = (TextView) convertView
						.findViewById(R.id.contact_item_isfriend);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Bitmap photo = null;
			// If the position is out of range, the name is left as it was and the default icon is
			// shown.
			if (null != contacts && getCount() > position) {
				contact = contacts.get(position);
				holder.name.setText(contact.getName());
				photo = photos.getPhotoById(contact.getId());
			}
			holder.icon.setTag(position);

			if (photo != null) {

				BitmapDrawable bitDrawable = new BitmapDrawable(
						PixelUtil.getRoundedCornerBitmap(
								FriendContactActivity.this, photo, 7.0F));
				holder.icon.setBackgroundDrawable(bitDrawable);
			} else {
				holder.icon.setBackgroundDrawable(defaultIcon);
			}
			return convertView;
		}

		@Override
		public void onImageLoad(Long id, Bitmap photo) {
			// The id and bitmap are ignored: each loaded photo redraws the whole list.
			photoHandler.sendEmptyMessage(0);
		}

		class ViewHolder {
			ImageView icon;
			TextView name;
			TextView friendmark;
		}

		class PhotoHandler extends Handler {
			@Override
			public void handleMessage(Message msg) {
				ContactListAdapter.this.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reset so that scrolling during restore does not move the quickbar.
		isFirstComing = true;
		LogUtil.out("isUpdateContact" + isUpdateContact);
		if (isUpdateContact) {
			// The loader is marked unfinished before the load restarts.
			loader.setLoadFinishedState(false);
			loadContacts();
			mContactList.invalidate();
		}

		// Asks only until one answer or success sets the flag.
		if (!isShowUpdateDialog) {
			askUpLoadContact();
		}

	}

	/** A group call: up to five contacts picked with RecommendListActivity in group mode. */
	void pickGroupCall() {
		Intent intent = new Intent(this, RecommendListActivity.class);
		intent.putExtra(RecommendListActivity.INTENT_TYPE, RecommendListActivity.INTENT_TYPE_GROUPCALL);
		startActivityForResult(intent, PICK_GROUPCALL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 with data is handled. The picked numbers arrive in the Sms extra.
		if (requestCode != PICK_GROUPCALL || resultCode != 1 || data == null) {
			return;
		}
		String[] called = ((Sms) data.getSerializableExtra("INTENT_DATA_SMS")).getNums();
		if (called.length == 0) {
			return;
		}
		// The call goes from the number stored in UserSetting to every picked number.
		new GroupCallTask(this).execute(UserSetting.getCaller(), called, new GroupCallTask.Listener() {
			@Override
			public void onSuccess() {
				Toast.makeText(mContext, R.string.friend_contact_groupcall_success, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFail(String reason) {
				AlertDialogUtils.mAlertDialog(FriendContactActivity.this, R.string.exception, reason);
			}

			@Override
			public void onException(Exception e) {
				AlertDialogUtils.showNetException(FriendContactActivity.this);
			}

			@Override
			public void onCancel() {
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Stores the parent activity in the inherited field before the superclass handles the
		 // key.
		 dialogBaseActivity = getParent();
		 return super.onKeyDown(keyCode, event);
	}
	
	private FriendDataBroadcast mDataReceiver;
	private Context mContext;
	private void registerFriend(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(FRIENDATALOADOK);
		filter.addAction(GROUPCALL_SCREEN);
		mDataReceiver = new FriendDataBroadcast();
		mContext.registerReceiver(mDataReceiver,filter);
	}
	
	/**
	 * Does nothing if nothing was registered. The context must be the one used for registration.
	 */
	public void unregisterFriend(Context context){
		if(mDataReceiver != null){
			context.unregisterReceiver(mDataReceiver);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterFriend(mContext);
		// Clears the singletons' listeners so they stop calling back into this destroyed activity.
		loader.setListener(null);
		PhotoCacher.getInstance().setListener(null);
	}
	class FriendDataBroadcast  extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.out("FriendDataBroadcast   ");
				// Any other action refreshes the list, but only once an adapter exists. A
				// broadcast that arrives before the first load completes is dropped.
				if (GROUPCALL_SCREEN.equals(intent.getAction())) {
					pickGroupCall();
				} else if(adapter != null){
					adapter.updateData();
				}
		}}
}
