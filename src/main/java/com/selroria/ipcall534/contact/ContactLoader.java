/*
 * Loads the device address book into one shared in-memory list and builds the data a keypad-style
 * search needs. startLoad resets the containers and starts LoadContactTask. Its background step
 * reads contacts, turns each name into pinyin and keypad digit strings, sorts by pinyin and builds
 * letter indexes. It then attaches phone numbers and friend flags from DbContact, and
 * onPostExecute marks the load finished and notifies the Listener. matcher, the getters and the
 * add/delete diff methods all read the lists that startLoad creates, so they need a prior
 * startLoad, and matcher returns nothing until isQueryComplete is set.
 */
package com.selroria.ipcall534.contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pinyin4android.PinyinUtil;
import com.selroria.ipcall534.activity.FriendContactActivity;
import com.selroria.ipcall534.db.DbContact;
import com.selroria.ipcall534.main.Runtimes;
import com.selroria.ipcall534.util.Exceptions;
import com.selroria.ipcall534.util.LogUtil;
import com.selroria.ipcall534.util.MD5;
import com.selroria.ipcall534.util.StatsUtils;
import com.selroria.ipcall534.util.Strings;
import com.selroria.ipcall534.util.UserTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ContactLoader {
	/**
	 * Set false when a background load begins and true only after phone numbers are attached;
	 * volatile so matcher on another thread sees the change.
	 */
	public volatile static boolean isQueryComplete = false;
	/**
	 * Gates notifyListener; set by onLoadFinish or directly through setLoadFinishedState.
	 */
	boolean loadFinished;
	
	static ContactLoader instance;
	
	Listener 		listener;
	
	List<ContactEntity> mAllContactList = null;
	
	
	/**
	 * Keyed by the contact id written as a decimal string, so the phone query, which reads ids as
	 * strings, can find each entity.
	 */
	Map<String, ContactEntity> mALLContactMap = new HashMap<String, ContactEntity>(); 
	/**
	 * Distinct sort keys, meaning an uppercase first pinyin letter or "#", in sorted-list order.
	 */
	List<String> 			 sortkeyList	= null;
	/**
	 * Maps each sort key to the position of its first contact in the sorted list.
	 */
	Map<String, Integer> 	 firstIndexer	= null;
	/**
	 * Maps sort key, then first character of the original name, to every sorted-list position
	 * having both.
	 */
	Map<String, HashMap<String, List<Integer>>> secondIndexer = null;
	/**
	 * Name to contact id; a later contact with the same name overwrites the earlier one.
	 */
	Map<String, Long> mapId = null;
	List<String> allFirstList = null;
	/**
	 * Keypad mapping: letters to the digit key they share, digits to themselves, and "+" to "0".
	 */
	private Map<String, String> mLetterMap = new HashMap<String, String>();
	String[] mPhoneProjections;
	Uri mPhoneUri;
	
	private boolean isloading = false;
	
	/**
	 * Upper bound on the length of arrays built by getStringArray.
	 */
	private final int limitNumer = 100;
	
	public static synchronized ContactLoader getInstance() {
		if (instance == null) 
			instance = new ContactLoader();
		return instance;
	}


	/**
	 * Only lowercase letters, digits and "*", "+", "#" get entries, so mapingToDigit drops any
	 * other character.
	 */
	ContactLoader(){
		mLetterMap.put("1", "1");
		mLetterMap.put("2", "2");
		mLetterMap.put("a", "2");
		mLetterMap.put("b", "2");
		mLetterMap.put("c", "2");
		mLetterMap.put("3", "3");
		mLetterMap.put("d", "3");
		mLetterMap.put("e", "3");
		mLetterMap.put("f", "3");
		mLetterMap.put("4", "4");
		mLetterMap.put("g", "4");
		mLetterMap.put("h", "4");
		mLetterMap.put("i", "4");
		
		mLetterMap.put("5", "5");
		mLetterMap.put("j", "5");
		mLetterMap.put("k", "5");
		mLetterMap.put("l", "5");
		
		mLetterMap.put("6", "6");
		mLetterMap.put("m", "6");
		mLetterMap.put("n", "6");
		mLetterMap.put("o", "6");
		
		mLetterMap.put("7", "7");
		mLetterMap.put("p", "7");
		mLetterMap.put("q", "7");
		mLetterMap.put("r", "7");
		mLetterMap.put("s", "7");
		
		mLetterMap.put("8", "8");
		mLetterMap.put("t", "8");
		mLetterMap.put("u", "8");
		mLetterMap.put("v", "8");
		
		mLetterMap.put("9", "9");
		mLetterMap.put("w", "9");
		mLetterMap.put("x", "9");
		mLetterMap.put("y", "9");
		mLetterMap.put("z", "9");
		
		mLetterMap.put("*", "*");
		
		mLetterMap.put("0", "0");
		mLetterMap.put("+", "0");
		mLetterMap.put("#", "#");
		
		// Both projections put the contact id first and the number second, which is the order the
		// phone loop in doInBackground reads with getString(0) and getString(1).
		if (Runtimes.Sdk.isEclairOrLater()) {
			mPhoneProjections = new String[] { 
					"contact_id",
					"data1"};
			mPhoneUri = Uri.parse("content://com.android.contacts/data/phones");
		} else {
			mPhoneProjections = new String[] { 
					"person",
					"number" };
			mPhoneUri = Uri.parse("content://contacts/phones");
		}
		
	}
	public void setLoadFinishedState(boolean bState){
		loadFinished = bState;
	}

	/**
	 * Notifies at once if the load already finished, so a listener set late still gets the event.
	 */
	public void setListener(Listener listener){
		this.listener = listener;
		notifyListener();
	}
	
	void notifyListener() {
		if ((listener != null) && loadFinished) {
			listener.onContactLoaded();
		}
	}
	
	public List<ContactEntity> getContacts() {
		return mAllContactList;
	}

	/**
	 * Needs startLoad first, since mAllContactList stays null until then.
	 */
	public List<ContactEntity> getFriendList() {

        List<ContactEntity> friendlist = new ArrayList<ContactEntity>();
        if (mAllContactList.size() <= 0)
            return friendlist;

            for(ContactEntity item:mAllContactList){
                if(item.isFriend)
                    friendlist.add(item);
            }

    	return friendlist;
    }
	
	
	/**
	 * Re-checks every number against DbContact; it only ever sets the friend flag, never clears
	 * it.
	 */
	public void updateList(Context ctx){
		for(ContactEntity item:mAllContactList){
			for(String phone:item.getPhones()){
				if(isFrend(ctx, phone)){
					item.setFriend(true);
				} 
			}
		}
		LogUtil.out("friendlist == >"+getFriendList());
	}
	
	public List<String> getSortkeys() {
		return sortkeyList;
	}
	
	public List<String> getAllFirstLetter(){
		return allFirstList;
	}
	
	public Map<String, Integer> getFirstIndexer() {
		return firstIndexer;
	}
	
	public Map<String, HashMap<String, List<Integer>>> getSecondIndexer() {
		return secondIndexer;
	}
	
	/**
	 * Calls made while a load runs are ignored; the containers are replaced before the task
	 * starts, so readers see empty lists until it fills them.
	 */
	public void startLoad(Context ctx){
		if(!isloading){
			FriendContactActivity.isUpdateContact = false;

			mAllContactList = new ArrayList<ContactEntity>();
			sortkeyList		= new ArrayList<String>();
			allFirstList = new ArrayList<String>();
			firstIndexer	= new HashMap<String, Integer>();
			secondIndexer	= new HashMap<String, HashMap<String,List<Integer>>>();
			mapId = new HashMap<String, Long>();
			LoadContactTask task = new LoadContactTask(ctx);
			isloading = true;
			task.execute();
		}
		
	}
	
	@SuppressWarnings("deprecation")
	class LoadContactTask extends UserTask<Void, Void, String> {
		private static final String TAG = "LoadContactTask";
		final Context ctx;
		
		public LoadContactTask(Context c){
			ctx = c;
		}

		
		@Override
		public String doInBackground(Void... params) {
			isQueryComplete = false;
			
			final long start = StatsUtils.start();
			
			// Column 0 is read as the contact id and column 1 as the name.
			Cursor cursor = ContactsCursor.create(ctx).getContacts();
			
			if(cursor!=null){
				StatsUtils.log(TAG, start);
            	try {
            		if(cursor == null || cursor.moveToFirst() == false)
            			return "";

					while ( !cursor.isAfterLast()) {
						ContactEntity contacter = new ContactEntity();
						
						long contactId = cursor.getLong(0);
						contacter.setId(contactId);
						
						// A contact without a name, such as a number-only entry, gets an empty name.
						String name = cursor.isNull(1) ? "" : cursor.getString(1).trim();
						contacter.setName(name);
						mapId.put(name, contactId);
						
						// The spaced form feeds getNameFirst, which splits on spaces; the joined
						// form is used for sorting and for full-spelling digit matching.
						String spacePinYin = PinyinUtil.toPinyin(ctx, name);
						String pinYin = spacePinYin.replace(" ", "");
						
						Map<String, Object> map = getNameFirst(spacePinYin);
						String mapingPinYin = mapingToDigit(pinYin);
						
						String nameFirst = (String) map.get("name");
						// Example: if spacePinYin were "zhang san", pinYin "zhangsan" maps to
						// "94264726", the initials "zs" map to "97", and the positions are [0, 5].
						String mapingPinYinFirst = (nameFirst != null) ? mapingToDigit(nameFirst) : ""; 
						int[] pinYinFirstPosition = (int[])map.get("position"); 
						if (pinYinFirstPosition == null)
							pinYinFirstPosition = new int[0];
						
						contacter.setMapingPinYin(mapingPinYin);
						contacter.setMapingPinYinFirst(mapingPinYinFirst);
						contacter.setPinYinFirstPosition(pinYinFirstPosition);
						
						String curSortkey;
						// Empty pinyin sorts under "#", so curSortkey is never empty and every row
						// read is added.
						if(pinYin.length() <= 0){
							curSortkey = "#";
						} else {
							curSortkey = pinYin.substring(0, 1).toUpperCase();
						}
						
						if(Strings.notEmpty(curSortkey)){
							contacter.setPinYin(pinYin);
							contacter.setSortKey(curSortkey);
							mAllContactList.add(contacter);
							mALLContactMap.put(""+contactId, contacter);
						}
						cursor.moveToNext();
					}
				} catch(Exception e) {
					e.printStackTrace();
					Exceptions.ignore(e);
				} finally {
					if (cursor != null) {
						try {
							cursor.close();
						} catch (IllegalStateException e) {
							e.printStackTrace();
							Exceptions.ignore(e);
						}
					}
				}
           	
				// Ascending String order of the joined pinyin, so contacts with empty pinyin come
				// first.
				Collections.sort(mAllContactList, new PinYinSortComparator());
				
				Set<String> sortkeyExist = new HashSet<String>();
				
				String lastSortkey = "";
				for(int position = 0; position < mAllContactList.size(); position++){
					ContactEntity contacter = mAllContactList.get(position);
					String curSortkey = contacter.getSortKey();
					String name = contacter.getName();
					if(Strings.notEmpty(curSortkey)){
						// Keys recur only in consecutive runs after sorting, so the first position
						// seen for a key is its group start.
						if (!curSortkey.equals(lastSortkey)) {
							if(firstIndexer.get(curSortkey) == null)
								firstIndexer.put(curSortkey, position);
						}
						
						HashMap<String, List<Integer>> secondMap = secondIndexer.get(curSortkey);
						if(secondMap == null) {
							secondMap = new HashMap<String, List<Integer>>();
							secondIndexer.put(curSortkey, secondMap);
						}
						
						if (!Strings.isEmpty(name)) { 
							char firstChar = name.charAt(0);
							String firstName = new String(new char[] { firstChar });
							List<Integer> secondList = secondMap.get(firstName);
							if (secondList == null) {
								secondList = new ArrayList<Integer>();
								secondMap.put(firstName, secondList);
							}
							secondList.add(position);
							
							// A key enters sortkeyList only once and only through a contact with a
							// non-empty name.
							if(sortkeyExist.add(curSortkey))
								sortkeyList.add(curSortkey);
						}
						
					}
					lastSortkey = curSortkey;
				}
				LogUtil.out("hcl time = "+(System.currentTimeMillis()-start));
					// Every phone row whose contact id was loaded adds its number to that contact
					// and opens a DbContact check; rows for unknown ids are skipped.
					Cursor phoneCursor = ctx.getContentResolver().query(mPhoneUri, mPhoneProjections, null, null, null);
					LogUtil.out("phoneCursor =" + phoneCursor);
					if(phoneCursor != null && phoneCursor.getCount() != 0) {
						phoneCursor.moveToFirst();
						do {
							String contactId = phoneCursor.getString(0);
							String phone = phoneCursor.getString(1);
							ContactEntity entity = mALLContactMap.get(""+contactId);
							if(entity == null) {
								phoneCursor.moveToNext();
								continue;
							}
							// Advancing before putPhone is harmless because both values were
							// already read from the row.
							phoneCursor.moveToNext();
							entity.putPhone(phone);
							if(isFrend(ctx, phone)){
								entity.setFriend(true);
							}
						} while(!phoneCursor.isAfterLast());
					}
					if(phoneCursor != null)
						phoneCursor.close();
				isQueryComplete = true;
            }
			
			return "";
		}
		
		@Override
		public void onPostExecute(String result) {
			if (isCancelled()) // 如果已取消，不提交结果
				return;
			
			onLoadFinish();
			isloading = false;
		}
		
	};
	
	
	/**
	 * Asks DbContact with the number wrapped in square brackets.
	 */
	private boolean isFrend(Context context,String phone){
		DbContact db = new DbContact(context);
		return db.isFriend("["+phone+"]");
	}
	
	
	static class PinYinSortComparator implements Comparator<Object> {  
        public int compare(Object lhs, Object rhs) {  
            // 升序比较器  
        	ContactEntity left = (ContactEntity) lhs;
        	ContactEntity right = (ContactEntity) rhs;
            return left.getPinYin().compareTo(right.getPinYin());
        }  
	}
	
	/**
	 * Returns "name", the first letter of each space-separated syllable, and "position", where
	 * each syllable starts in the joined pinyin; empty input gives an empty map, which the caller
	 * treats as no initials.
	 */
	public static Map<String, Object> getNameFirst(String pinyinSpace){
		Map<String, Object> map;
		if(pinyinSpace.equals("")){
			 map = new HashMap<String,Object>();
			 return map;
		}
		String[] firstArray = pinyinSpace.split(" ");
		int[] positionArray = new int[firstArray.length];
		char[] charArray = new char[firstArray.length];
		map = new  HashMap<String, Object>();
		for (int i = 0; i < firstArray.length; i++) {
			if(firstArray[i].length() > 0){
				charArray[i] = firstArray[i].charAt(0);
				if(i==0){
					positionArray[i]=0;
				}else{
					// Each start is the previous start plus the previous syllable's length, e.g.
					// "zhang san" gives 0 then 0+5=5.
					positionArray[i]=positionArray[i-1]+firstArray[i-1].trim().length();
				}
			}
		}
		String firstName = new String(charArray);
		map.put("name", firstName);
		map.put("position", positionArray);
		return map;
	}
	
	/**
	 * Maps character by character, skipping any with no keypad entry, such as an empty leading
	 * element from split(""); "zs" becomes "97".
	 */
	private String mapingToDigit(String pinYin) {
		String digit = "";
		if(pinYin == null || pinYin.length() == 0)
			return digit;
		
		String[] arrayS = pinYin.split("");
		for(int i = 0; i < arrayS.length; i++){
			String s = mLetterMap.get(arrayS[i]);
			if(s != null)
				digit+=s;
		}
		return digit;
	}
	
	
	public interface Listener {
		public void onContactLoaded();
	}

	
	void onLoadFinish() {
		loadFinished = true;
		notifyListener();
	}
	
	/**
	 * Checks initials, then full spelling, then phone numbers, and keeps the first that hits. It
	 * writes the match type and position into the shared entities, so they reflect the latest
	 * query. An empty string is contained in every initials string, so it matches all contacts as
	 * type 3.
	 */
	public List<ContactEntity> matcher(String str) {
		List<ContactEntity> temp;
		if(isQueryComplete == false) temp = new ArrayList<ContactEntity>();
			else 
			{
				LogUtil.out("ContactLoader.matcher() Thread = " + Thread.currentThread().getName());
				List<ContactEntity> contacts = mAllContactList;
				List<ContactEntity> results = new ArrayList<ContactEntity>();
				
				for(ContactEntity entity : contacts) {
					String pinYin = entity.getMapingPinYin();
					String pinYinFirst = entity.getMapingPinYinFirst();
					//				 匹配顺序： 首字母、全拼（首字母在上面，不用判断）、电话
					//				1、首字母；2、全拼；3、电话
					boolean isContinue = false; // 是否结束
					if (pinYinFirst.contains(str)) {
						// 3: matched by name initials
						entity.setMatcherTpye(3);
						results.add(entity);
						continue;
					}
					// 最小位数为2-2支付；2-1不支持；3-3中国，3-2不支持。
					if (str.length() > 1 && pinYin.contains(str)) {
						int[] position = entity.getPinYinFirstPosition();
						if (position != null) {
							for (int i = 0; i < position.length; i++) {
								// The full-spelling hit must start on a syllable boundary: for
								// "72" against "94264726" with positions [0, 5], index 0 fails and
								// index 5 succeeds, giving nameStart 1.
								if (pinYin.indexOf(str, position[i]) == position[i]) {
									// 2: matched by full pinyin
									entity.setMatcherTpye(2);
									entity.setNameStart(i);
									isContinue = true;
									results.add(entity);
									break;
								}
							}
						}
						if (isContinue)
							continue;
					}

					ArrayList<String> phones = entity.getPhones();
					for (int j = 0; j < phones.size(); j++) {
						String phone = phones.get(j);
						if (phone.contains(str)) {
							// 1: matched by phone number
							entity.setMatcherTpye(1);
							entity.setMatcherPhonePosition(j);
							results.add(entity);
							break;
						}
					}
				}
				temp = results;
			}
		return temp;
	}
	
	/**
	 * Hashes the distinct numbers of all loaded contacts, joined with no separator.
	 */
	public String getContactMD5(){
		String info = "";
		HashSet<String> phoneSet = new HashSet<String>();
		synchronized (mAllContactList) {
			for(ContactEntity entity:mAllContactList){
				for(String tmp:entity.getPhones()){
					phoneSet.add(tmp);
				}
			}
		}
		for(String phone:phoneSet){
			info = info + phone;
		}
		return MD5.getMD5(info.getBytes());
	}
	
	/**
	 * Returns every number including duplicates, in sorted-contact order, or null before
	 * startLoad.
	 */
	public String[] getInitData(){
		if(mAllContactList!=null){
			LinkedList<String> phonelist = new LinkedList<String>();
			for(ContactEntity entity:mAllContactList){
				for(String phone:entity.getPhones()){
					phonelist.add(phone);
				}
			}
			String[] phonearray = new String[phonelist.size()];
			for(int i=0;i<phonelist.size();i++){
				phonearray[i]=phonelist.get(i);
			}
			return phonearray;
		}
		
		return null;
	}
	
	/**
	 * Numbers stored in DbContact that no loaded contact has any more.
	 */
	public List<String> getdelData(Context context){
		List<String> modifylist = new ArrayList<String>();
		HashSet<String> newphoneSet = getPhones(mAllContactList);
		DbContact db = new DbContact(context);
		List<ContactEntity> oldlist = db.getAll();
		for(ContactEntity entity:oldlist){
			if(!newphoneSet.contains(entity.getPhoneNumber()))
				modifylist.add(entity.getPhoneNumber());
		}
		return modifylist;
	}
	
	/**
	 * Loaded numbers that DbContact does not hold yet.
	 */
	public List<String> getaddData(Context context){
		List<String> modifylist = new ArrayList<String>();
		HashSet<String> newphoneSet = getPhones(mAllContactList);
		DbContact db = new DbContact(context);
		HashSet<String> alloldphones = getPhones(db.getAll());
		for(String phone:newphoneSet){
			if(!alloldphones.contains(phone))
				modifylist.add(phone);
		}
		return modifylist;
	}
	
	/**
	 * Copies at most the first limitNumer entries; a null list yields null.
	 */
	private String[] getStringArray(List<String> list){
		if(list!=null){
		String[] ss = new String[list.size() <= limitNumer?list.size():limitNumer];
		for(int i=0; i<ss.length; i++){
			ss[i] = list.get(i);
		}
		return ss;
		}
		return null;
	}
	
	public String[] getaddArray(Context context){
		return getStringArray(getaddData(context));
	}
	public String[] getdelArray(Context context){
		return getStringArray(getdelData(context));
	}
	
	/**
	 * Holds the list's monitor while collecting its numbers into a set, so duplicates collapse.
	 */
	private HashSet<String> getPhones(List<ContactEntity> list){
		HashSet<String> newphoneSet = new HashSet<String>();
		synchronized (list) {
			for(ContactEntity entity:list){
				for(String tmp:entity.getPhones()){
					newphoneSet.add(tmp);
				}
			}
		}
		return newphoneSet;
	}

}
