/*
 * Shows the loaded contacts in a list with a letter quick bar, and hands a choice back to the
 * caller with result code 1. The mode comes from the INTENT_TYPE extra: phone mode returns one
 * picked number under "number", while SMS and group-call modes let the user tick several contacts
 * and return them as an Sms under "INTENT_DATA_SMS". Contacts load through the shared
 * ContactLoader. Its callback builds the adapter, which copies the contacts into the contacts
 * field, then registers the list handlers and applies the caller's earlier picks. The activity and
 * its inner adapter share checkboxMap, which maps a list position to its chosen number, or to null
 * once that row is unticked.
 */
package com.selroria.ipcall534.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.contact.ContactEntity;
import com.selroria.ipcall534.contact.ContactLoader;
import com.selroria.ipcall534.contact.NumberColumn;
import com.selroria.ipcall534.contact.PhotoCacher;
import com.selroria.ipcall534.util.BaseDialogUtils;
import com.selroria.ipcall534.util.PixelUtil;
import com.selroria.ipcall534.vo.Sms;
import com.selroria.ipcall534.vo.SmsPeople;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendListActivity extends StatisticsActivity implements View.OnClickListener{

	/**
	 * Mode values for INTENT_TYPE; onCreate falls back to phone mode when the extra is absent.
	 */
	public final static String INTENT_TYPE = "INTENT_TYPE";
	public final static int INTENT_TYPE_PHONE = 1;
	public final static int INTENT_TYPE_SMS = 2;
	public final static int INTENT_TYPE_GROUPCALL = 3;

	/**
	 * Extras the caller uses to pass people it already picked and how many numbers it already
	 * holds.
	 */
	public final static String INTENT_SELECT_PEOPLE = "select_number_people";
	public final static String INTENT_SELECT_NUM = "select_number_count";
	/**
	 * Stays null until the adapter constructor fills it, so it must not be read before the load
	 * callback runs; its indices are the list positions used as checkboxMap keys.
	 */
	List<ContactEntity> contacts = null;
	/**
	 * Unticking stores null instead of removing the key, so every count and the result loop must
	 * skip null values.
	 */
	Map<Integer,String> checkboxMap = new HashMap<Integer, String>();
	ContackQuickbar alpha;
	private ListView contact_listView = null;
	ContactListAdapter contact_adapter = null;
	private Button contactscreen_ok;
	private Button contactscreen_cancle;
	private Button contactscreen_back;
	private int from;
	/**
	 * Added to the ticks made here when checking the group-call limit of five.
	 */
	private int mSelectNum = 0;
	/**
	 * Stays true until the first scroll-state change, so onScroll calls from the first layout do
	 * not move the quick bar.
	 */
	boolean isFirstComing = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_callfriend_list);
		Intent intent = getIntent();
		from = intent.getIntExtra(INTENT_TYPE, INTENT_TYPE_PHONE);
		// The list's handlers and the passed ticks need the views and contacts that
		// onContactLoadFinish sets, so the loader's callback applies them.
		loadContacts();
	}

	/**
	 * Needs contacts, contact_adapter and contactscreen_ok, so it runs only from the load callback
	 * after onContactLoadFinish. Each SmsPeople is matched to a list position by system id, and
	 * people whose id is not among the contacts are skipped. For example, a person whose id equals
	 * the id of the contact at index 3 becomes checkboxMap entry 3 with that person's number.
	 */
	private void setCheckBox(Intent intent) {
		if(intent != null){
			// Read even when no Sms was passed, so the group-call limit still counts the caller's
			// numbers.
			mSelectNum = intent.getIntExtra(INTENT_SELECT_NUM, 0);
			Sms sms = (Sms) intent.getSerializableExtra(INTENT_SELECT_PEOPLE);
			if(sms != null && sms.getSmsPeople() != null){
				ArrayList<Long> idList = new ArrayList<Long>();
				for(ContactEntity contact : contacts){
					idList.add(contact.getId());
				}
				for (SmsPeople sp : sms.getSmsPeople()) {
					int index = idList.indexOf(sp.getSystemId());
					if (index != -1){
						checkboxMap.put(index,sp.getNum());
					}
				}
				contact_adapter.notifyDataSetChanged();
				int count = contact_adapter.getSelectCount();
				// With two ticks the button reads the ok text plus "(2)"; with none it shows the
				// plain ok text.
				String s = count == 0 ? "" : ("(" + contact_adapter.getSelectCount() + ")");
				contactscreen_ok.setText(getString(R.string.ok) + s);
			}
		}
	}
	/**
	 * A process-wide instance; onDestroy clears the listener set here.
	 */
	ContactLoader loader = ContactLoader.getInstance();
	void loadContacts(){
		// The listener is set before startLoad, and the three calls inside it must stay in this
		// order because each needs what the one before set up.
		loader.setListener(new ContactLoader.Listener() {
			@Override
			public void onContactLoaded() {
				onContactLoadFinish();
				registerClickHandlerForListview();
				setCheckBox(getIntent());
			}
		});
		loader.startLoad(this);
	}

	@Override
	protected void onDestroy() {
		// Both are shared instances that would otherwise keep calling into this finished activity;
		// the adapter registered itself on PhotoCacher.
		loader.setListener(null);
		PhotoCacher.getInstance().setListener(null);
		super.onDestroy();
	}

	/**
	 * The back, ok and cancel buttons get click handlers only in SMS and group-call modes. The
	 * empty-list notice is shown when the copied contact list has no entries.
	 */
	void onContactLoadFinish(){
		contact_listView = (ListView)findViewById(R.id.contactscreen_list);
		contact_adapter = new ContactListAdapter(this);
		contact_listView.setAdapter(contact_adapter);

		alpha = (ContackQuickbar)findViewById(R.id.contact_quickbar);
		// The quick bar takes the loader's sort keys and both indexers, and scrolls
		// contact_listView when the user touches it.
		alpha.init(this, loader.getSortkeys(), loader.getFirstIndexer(), loader.getSecondIndexer(), contact_listView);
		alpha.setVisibility(View.VISIBLE);

		contactscreen_ok = (Button)findViewById(R.id.contactscreen_ok);
		contactscreen_cancle=(Button)findViewById(R.id.contactscreen_cancle);
		contactscreen_back=(Button)findViewById(R.id.show_contact_back);

			if(from==INTENT_TYPE_GROUPCALL || from==INTENT_TYPE_SMS ){
				contactscreen_ok.setVisibility(View.VISIBLE);
				contactscreen_cancle.setVisibility(View.VISIBLE);
				contactscreen_ok.setOnClickListener(this);
				contactscreen_cancle.setOnClickListener(this);
				contactscreen_back.setOnClickListener(this);
			}

		if(contact_adapter.getCount()==0){
			findViewById(R.id.contact_no_contact).setVisibility(View.VISIBLE);
		}
	}

void registerClickHandlerForListview(){
	contact_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

			popupNumbersListForCall(position);
		}
	});

	contact_listView.setOnScrollListener(new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			isFirstComing=false;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			// The bar follows the list only after the user has scrolled once and while the bar
			// itself is not being pressed.
			if(!alpha.isPressed()&&!isFirstComing)
				alpha.positionToWork(firstVisibleItem);
		}
	});
}

/**
 * Routes a tapped or toggled row by mode. Phone mode always opens the number dialog, even for a
 * single number. In the other modes an unticked contact with several numbers opens the dialog, and
 * one with a single number is ticked at once. A ticked contact is unticked, and the number passed
 * then has no effect, because turnCheckbox stores null whenever the row already holds a value.
 */
void popupNumbersListForCall(final int position){

	if(positionIsInValid(position)){
		return ;
	}

	String name = contact_adapter.getName(position);

	List<String> numList = contact_adapter.getNumbers(position);
	// Contacts without any number cannot be picked, so the tap does nothing.
	if(numList==null||numList.isEmpty()){
		return;
	}
	// The list is not empty here, so toArray returns an array sized to the list.
	final String[] numbers = numList.toArray( new String[1] );
	switch (from) {
	case INTENT_TYPE_PHONE:
			showDialogSelect(position, name, numbers);
			break;

	case INTENT_TYPE_SMS:	case INTENT_TYPE_GROUPCALL:
		
			String checkedNum = checkboxMap.get(position);
			if(checkedNum == null){
				if (numbers.length > 1) {
					showDialogSelect(position, name, numbers);
					
				}else {
					turnCheckbox(position, numbers[0]);
				}
			}else {
				turnCheckbox(position, numbers[0]);
			}
			break;
		default:
			break;
	}
}

	/**
	 * Choosing an entry goes through addNumberInchecBox. Dismissing the dialog redraws the list,
	 * so a checkbox the user tapped without choosing a number goes back to what checkboxMap says.
	 */
	private void showDialogSelect(final int position, String name,
								  final String[] numbers) {
		new BaseDialogUtils(this).setTitle(name)
				.setNoYes(true)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								contact_adapter.notifyDataSetChanged();
							}
						}).setListViewItem(numbers, new BaseDialogUtils.OnItemClickListen() {

					@Override
					public void onClick(int which) {
						addNumberInchecBox(position, numbers[which]);
					}
				});
	}

	private void addNumberInchecBox(int position,String number) {
		switch (from) {
		case INTENT_TYPE_PHONE:
			// Phone mode ends here, returning code 1 with the chosen number.
			setResult(1, new Intent().putExtra("number", number));
			finish();
			break;
		case INTENT_TYPE_SMS:	case INTENT_TYPE_GROUPCALL:
			turnCheckbox(position, number);
			break;
		}
	}

	/**
	 * Toggles the row and then checks the group-call limit of five. For example, with mSelectNum 3
	 * and two rows already ticked, a third tick gives 3 + 3 = 6, which is over five, so that entry
	 * is set back to null and a toast is shown.
	 */
	private void turnCheckbox(int position,String num) {
		String mNum = checkboxMap.get(position);
		if(mNum == null){
			checkboxMap.put(position, num);
		}else {
			checkboxMap.put(position, null);
		}
		contact_adapter.notifyDataSetChanged();
		int count = contact_adapter.getSelectCount();
		if(mSelectNum + count > 5 && from == INTENT_TYPE_GROUPCALL){
			Toast.makeText(getApplicationContext(), "最多只能添加5个联系人", Toast.LENGTH_SHORT).show();
			checkboxMap.put(position, null);
		}
		String s = count == 0 ? "" : ("(" + contact_adapter.getSelectCount() + ")");
		contactscreen_ok.setText(getString(R.string.ok) + s);
	}

/**
 * Only an empty adapter and INVALID_POSITION are treated as invalid.
 */
boolean positionIsInValid(int position){
	return contact_listView.getAdapter().getCount()<=0||position==AdapterView.INVALID_POSITION;
}

	@Override
	public void onClick(View v) {
		// Back and cancel finish without setting a result; only ok returns the selection.
		switch (v.getId()) {
		case R.id.show_contact_back:
			finish();
			break;
		case R.id.contactscreen_ok:
			setResultAndreturn();
			break;
		case R.id.contactscreen_cancle:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Each non-null entry becomes an SmsPeople built from the contact at that position and the
	 * number chosen for it. The order follows HashMap iteration, not list order.
	 */
	private void setResultAndreturn() {
		Intent intent = new Intent();
		Sms sms = new Sms();
		List<SmsPeople> list = new ArrayList<SmsPeople>();
		for (Map.Entry<Integer, String> entry : checkboxMap.entrySet()) {
			if(entry.getValue() != null){
				ContactEntity contact = contacts.get(entry.getKey());
				String name = contact.getName();
				long sysid = contact.getId();
				String num = entry.getValue();
				SmsPeople smsPeople = new SmsPeople(sysid, name, num);
				list.add(smsPeople);
			}
		}
		sms.setSmsPeople(list.toArray(new SmsPeople[list.size()]));
		intent.putExtra("INTENT_DATA_SMS", sms);
		setResult(1, intent);
		finish();
	}


/**
 * An inner class that reads the activity's contacts, checkboxMap and from fields. It registers
 * itself with PhotoCacher, so a photo finishing its load triggers a redraw.
 */
class ContactListAdapter extends BaseAdapter implements PhotoCacher.Listener,CompoundButton.OnCheckedChangeListener{

	final NumberColumn numQuery;
	final PhotoCacher photos;
	final Handler photoHandler;
	final LayoutInflater inflater;
	final List<String> FirstLetterSet = ContactLoader.getInstance().getAllFirstLetter();
	final Drawable defaultIcon;

	public ContactListAdapter(Context context) {
		numQuery = NumberColumn.create(context);
		photos = PhotoCacher.getInstance();
		photos.setListener(this);
		// The no-argument Handler is bound to the Looper of the thread that builds the adapter, so
		// redraws run there and not on the thread PhotoCacher calls back on.
		photoHandler = new PhotoHandler();
		inflater = LayoutInflater.from(context);
		// A new list, so later changes to the loader's own list do not shift positions held in
		// checkboxMap.
		contacts = new ArrayList<ContactEntity>(ContactLoader.getInstance().getContacts());
		defaultIcon = photos.getDefaultContactIcon();
	}

	public String getName(int pos) {
		return contacts.get(pos).getName();
	}

	public List<String> getNumbers(int pos) {
		long id = contacts.get(pos).getId();
		// Numbers are not cached; each call queries NumberColumn by the contact id.
		return numQuery.query(id);
	}

	public long getContactId(int pos) {
		return contacts.get(pos).getId();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// The checked-change listener is attached once per inflated row. It reads the position
		// from the checkbox tag, so a recycled row reports the row it currently shows.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.contact_callfriend_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.contactscreen_photo);
			holder.name = (TextView) convertView.findViewById(R.id.contactscreen_name);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.contactscreen_checkbox);
			holder.checkbox.setOnCheckedChangeListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The tag is set before setChecked, and the checked state comes from checkboxMap. The
		// listener fired by setChecked therefore sees matching state and ignores the change.
		setCheckBoxState(holder, position);
		ContactEntity contact = contacts.get(position);
		String name = contact.getName();
		holder.name.setText(name);
		Bitmap icon = photos.getPhotoById(contact.getId());
		if (icon != null) {
			// A loaded photo is shown with corners rounded by 10; until one is cached the default
			// icon is used.
			BitmapDrawable bitDrawable = new BitmapDrawable(PixelUtil.getRoundedCornerBitmap(RecommendListActivity.this, icon, 10.0F));
			holder.icon.setImageDrawable(bitDrawable);
		} else {
			holder.icon.setImageDrawable(defaultIcon);
		}
		return convertView;
	}

	@Override
	public void onImageLoad(Long cid, Bitmap icon) {
		// The contact id and bitmap are ignored; the whole list is redrawn, so getView can fetch
		// the photo from the cache.
		photoHandler.sendEmptyMessage(0);
	}

	class PhotoHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			notifyDataSetChanged();
		}
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
		CheckBox checkbox;
	}
	
	/**
	 * Counts only non-null values, since unticked rows keep their key with a null value.
	 */
	public int getSelectCount(){
		int count = 0;
		for(Map.Entry<Integer, String> entry : checkboxMap.entrySet()){
			if(entry.getValue()!=null){
				count++;
			}
		}
		return count;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Acts only when the box and checkboxMap disagree, which is a user tap. For example,
		// ticking an unticked row opens the number flow, while state applied by getView matches
		// the map and is ignored.
		int pos = (Integer) buttonView.getTag();
		String checkedNum = checkboxMap.get(pos);
		if(checkedNum!= null && !isChecked){
			popupNumbersListForCall(pos);
		}else if(checkedNum == null && isChecked){
			popupNumbersListForCall(pos);
		}
	}

	private void setCheckBoxState(ViewHolder holder, int position) {
		switch (from) {
		case INTENT_TYPE_SMS:	case INTENT_TYPE_GROUPCALL:
			
			holder.checkbox.setVisibility(View.VISIBLE);
			holder.checkbox.setTag(position);
			String checkedNum = checkboxMap.get(position);
			if(checkedNum!= null){
				holder.checkbox.setChecked(true);
			}else {
				holder.checkbox.setChecked(false);
			}
			break;
		// Phone mode leaves the checkbox as the row layout defines it.
		case INTENT_TYPE_PHONE:
			break;
		}
	}
}
}
