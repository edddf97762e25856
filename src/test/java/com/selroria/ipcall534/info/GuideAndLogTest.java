/*
 * Checks the newer guide screen. Opened from the more tab's row, it shows its title and four
 * pictures and closes on back. The tip button of the screen built after registering starts it too.
 * pictures() counts the images under a view.
 */
package com.selroria.ipcall534.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.activity.MainActivity;
import com.selroria.ipcall534.activity.NewerGuideActivity;
import com.selroria.ipcall534.activity.RegistedGuideActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GuideAndLogTest extends InfoTest {

	static int pictures(View view) {
		// An ImageView counts only with a drawable set. Groups add up their children recursively.
		int n = view instanceof ImageView && ((ImageView) view).getDrawable() != null ? 1 : 0;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				n += pictures(((ViewGroup) view).getChildAt(i));
			}
		}
		return n;
	}

	@Test
	public void newerGuideFromTheMoreTabAndAfterRegistering() {
		MainActivity main = moreTab().get();
		touch(main.getCurrentActivity(), R.id.setting_newer_guide_layout);
		NewerGuideActivity guide = startedScreen(NewerGuideActivity.class);
		View page = guide.getWindow().getDecorView();
		assertTrue(visibleText(page).contains("新手指引"));
		assertEquals(4, pictures(page));
		guide.findViewById(R.id.newer_guide_back).performClick();
		assertTrue(guide.isFinishing());

		// Built directly, not through the app's tabs. Its tip button should start
		// NewerGuideActivity.
		RegistedGuideActivity registed = Robolectric.buildActivity(RegistedGuideActivity.class).setup().get();
		registed.findViewById(R.id.registed_guide_tip_btn).performClick();
		Intent intent = started();
		assertEquals(NewerGuideActivity.class.getName(), intent.getComponent().getClassName());
	}
}
