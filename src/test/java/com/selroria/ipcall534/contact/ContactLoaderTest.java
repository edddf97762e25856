/*
 * Checks that ContactLoader reads the test provider's rows into contacts, joins numbers that share
 * a contact id, sorts by pinyin and matches dialpad digits against initials, full pinyin and
 * numbers.
 */
package com.selroria.ipcall534.contact;

import static org.junit.Assert.assertEquals;


import com.selroria.ipcall534.host.AppTest;
import com.selroria.ipcall534.host.Contacts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ContactLoaderTest extends AppTest {

	@Test
	public void loadsSortsAndMatchesByInitialsPinyinAndNumber() throws Exception {
		Contacts.install();
		Contacts.contact(5, null, "10086", false); // a number-only entry, read first
		Contacts.contact(1, "张三", "13800001111", false);
		Contacts.contact(2, "李四", "13900002222", false);
		// A second number for contact 1 joins the same entry, after its first number.
		Contacts.contact(1, "张三", "010-62345678", false);
		Contacts.contact(3, "Anna Bell", "+8613700003333", false);
		Contacts.contact(4, "王小明", "18600004444", false);
		ContactLoader loader = ContactLoader.getInstance();
		boolean[] loaded = { false };
		loader.startLoad(RuntimeEnvironment.getApplication());
		loader.setListener(() -> loaded[0] = true);
		await(() -> loaded[0]);

		List<String> names = new ArrayList<String>();
		for (ContactEntity c : loader.getContacts()) {
			names.add(c.getName() + " " + c.getPinYin() + " " + c.getMapingPinYin() + " " + c.getPhones());
		}
		// The mapped pinyin is each letter's dialpad digit: z9 h4 a2 n6 g4 s7 a2 n6 gives 94264726
		// for zhangsan. The nameless entry has no pinyin and sorts first.
		assertEquals(Arrays.asList("   [10086]", "Anna Bell annabell 26622355 [+8613700003333]", "李四 lisi 5474 [13900002222]",
				"王小明 wangxiaoming 926494266464 [18600004444]", "张三 zhangsan 94264726 [13800001111, 010-62345678]"),
				names);
		assertEquals(Arrays.asList("A", "L", "W", "Z"), loader.getSortkeys());

		// 996 is w9 x9 m6, the initials of wang xiao ming.
		ContactEntity wang = loader.matcher("996").get(0);
		assertEquals("王小明 3", wang.getName() + " " + wang.getMatcherTpye());
		// 726 is s7 a2 n6, the pinyin san of the second character, so the name match starts at 1.
		ContactEntity zhang = loader.matcher("726").get(0);
		assertEquals("张三 2 1", zhang.getName() + " " + zhang.getMatcherTpye() + " " + zhang.getNameStart());
		// 6234 falls inside 010-62345678, which is number 1 in the contact's list.
		zhang = loader.matcher("6234").get(0);
		assertEquals("张三 1 1", zhang.getName() + " " + zhang.getMatcherTpye() + " " + zhang.getMatcherPhonePosition());
	}
}
