// Test host: lets TabHost, TabActivity, ActivityGroup and LocalActivityManager run as on a device under Robolectric,
// whose own shadows of them add no tab views and start no tab pages.
package com.selroria.ipcall534.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for LocalActivityManager. Each tab page is built as a real activity and its lifecycle
 * follows the parent's resume and pause.
 */
@Implements(LocalActivityManager.class)
public class TabChildren {
	Activity parent;
	/**
	 * Pages keyed by tab id. Each is built once and reused when its tab is shown again.
	 */
	final Map<String, ActivityController<? extends Activity>> children = new HashMap<>();
	String current;
	/** The parent is resumed: the current page is too, as on a device. */
	boolean resumed;

	@Implementation
	protected void __constructor__(Activity parent, boolean singleMode) {
		this.parent = parent;
	}

	@SuppressWarnings("unchecked")
	@Implementation
	public Window startActivity(String id, Intent intent) throws Exception {
		ActivityController<? extends Activity> c = children.get(id);
		// Switching tabs while the parent is resumed pauses the page being left before the new one
		// resumes.
		if (resumed && current != null && !current.equals(id)) {
			children.get(current).pause();
		}
		if (c == null) {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			c = Robolectric.buildActivity(cls, intent);
			// The parent is set, so the page's getParent() is the tab activity.
			org.robolectric.Shadows.shadowOf(c.get()).setParent(parent);
			// A new page is created and started but not resumed here. Resuming waits until the
			// parent is resumed.
			c.create().start().postCreate(null);
			children.put(id, c);
		}
		// Showing the page that is already current does not resume it a second time.
		if (resumed && (current == null || !current.equals(id))) {
			c.resume();
		}
		current = id;
		return c.get().getWindow();
	}

	@Implementation
	public Activity getCurrentActivity() {
		return current == null ? null : children.get(current).get();
	}

	@Implementation
	public Activity getActivity(String id) {
		ActivityController<? extends Activity> c = children.get(id);
		return c == null ? null : c.get();
	}

	@Implementation
	public void dispatchResume() {
		// Recorded, so pages started later while the parent is resumed are resumed at once.
		resumed = true;
		if (current != null) {
			children.get(current).resume();
		}
	}

	@Implementation
	public void dispatchPause(boolean finishing) {
		resumed = false;
		if (current != null) {
			children.get(current).pause();
		}
	}

	/**
	 * Stop, destroy, create and state saving do nothing for the pages.
	 */
	@Implementation
	public void dispatchStop() {}
	@Implementation
	public void dispatchDestroy(boolean finishing) {}
	@Implementation
	public void dispatchCreate(android.os.Bundle state) {}
	@Implementation
	public android.os.Bundle saveInstanceState() { return null; }
}
