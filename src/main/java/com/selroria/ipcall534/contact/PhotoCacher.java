package com.selroria.ipcall534.contact;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;

import com.selroria.ipcall534.R;
import com.selroria.ipcall534.main.Runtimes;
import com.selroria.ipcall534.util.Exceptions;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Contact photos by contact id. A photo not yet cached is read on the background thread; the
 * listener hears of each photo that loads, on that thread.
 */
public class PhotoCacher {

	public interface Listener {
		void onImageLoad(Long id, Bitmap bmp);
	}

	private static PhotoCacher instance;

	private final Context ctx;
	private final Map<Long, Bitmap> photos = new HashMap<Long, Bitmap>();
	private volatile Listener listener;
	/** One background thread reads the photos, one after another. */
	private final ExecutorService loader = Executors.newSingleThreadExecutor();

	private PhotoCacher(Context ctx) {
		this.ctx = ctx;
	}

	public static synchronized PhotoCacher getInstance() {
		if (instance == null) {
			instance = new PhotoCacher(Runtimes.getContext());
		}
		return instance;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public Drawable getDefaultContactIcon() {
		return ctx.getResources().getDrawable(R.drawable.photo_cacher_default_icon);
	}

	/**
	 * Null until the photo has loaded, and always null for a contact without one.
	 */
	public Bitmap getPhotoById(final long id) {
		synchronized (photos) {
			if (photos.containsKey(id)) {
				return photos.get(id);
			}
			// A null entry marks the photo as requested, so it is read only once.
			photos.put(id, null);
		}
		loader.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = load(id);
				if (bmp == null) {
					return;
				}
				synchronized (photos) {
					photos.put(id, bmp);
				}
				Listener l = listener;
				if (l != null) {
					l.onImageLoad(id, bmp);
				}
			}
		});
		return null;
	}

	private Bitmap load(long id) {
		try {
			Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
			InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(
					ctx.getContentResolver(), uri);
			if (in == null) {
				return null;
			}
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Exceptions.ignore(e);
			return null;
		}
	}
}
