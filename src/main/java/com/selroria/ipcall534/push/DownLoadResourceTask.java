/*
 * Downloads one URL into a file under a resource directory in the background through UserTask. The
 * directory is an "ipcall" folder on external storage when that is mounted and writable, and
 * otherwise the app's internal files directory. When a system proxy is set, the proxy replaces the
 * URL's host and the original host is sent in an X-Online-Host header. The target path must
 * resolve inside the resource directory. If doInBackground finished without an exception,
 * onPostExecute marks the pull message for the task's pos as handled.
 */
package com.selroria.ipcall534.push;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.selroria.ipcall534.util.Exceptions;
import com.selroria.ipcall534.util.HttpManager;
import com.selroria.ipcall534.util.LogUtil;
import com.selroria.ipcall534.util.Tuple;
import com.selroria.ipcall534.util.UserTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 资源下载任务
 * !!!need permission
 * 	<uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE"></uses-permission>
 */

public class DownLoadResourceTask extends UserTask<Void, String, Void> {
	public boolean please_abort = false;
	private Context ctx;
	private String url = "";
	private String mFileDir;
	private String mFilePath;
	private String mPos;
	/**
	 * Starts true and is cleared by markFail when doInBackground catches any exception;
	 * onPostExecute reads it.
	 */
	private boolean success = true;
	public static String FileDIR = "ipcall";

	public DownLoadResourceTask(Context context, String url, String pos) {
		this.ctx = context;
		this.url = url;
		this.mFileDir = getResoursePath(context);
		// With this constructor the file is named after pos.
		this.mFilePath = mFileDir + File.separator + pos;
		this.mPos = pos;
	}

	public DownLoadResourceTask(Context context, String url, String pos,
			String postion, String fileName) {
		this.ctx = context;
		this.url = url;
		this.mFileDir = getResoursePath(context);
		// Here the file takes fileName, while pos only identifies the database row marked on
		// success.
		this.mFilePath = mFileDir + File.separator + fileName;
		this.mPos = pos;
	}

	public String getResourseFilePath(Context context, String fileName) {
		// Overwrites the task's directory and path fields, so a later download by this task writes
		// to this file.
		mFileDir = getResoursePath(context);
		mFilePath = mFileDir + File.separator + fileName;
		return mFilePath;
	}

	public boolean ResourceExist(Context context, String fileName) {
		File file = new File(getResourseFilePath(context, fileName));
		return file.exists();
	}

	private static String SDcardPath() {
		String re = null;
		String extr = Environment.getExternalStorageState();
		if ((Environment.MEDIA_MOUNTED.equals(extr))
				&& Environment.getExternalStorageDirectory().canWrite()) {
			re = Environment.getExternalStorageDirectory().getPath();
		}
		return re;
	}

	static String getResoursePath(Context context) {
		String SDcardPath = SDcardPath();
		if (SDcardPath != null) {
			return SDcardPath + File.separator + FileDIR;
		} else {
			// The fallback uses the files directory itself, with no "ipcall" subfolder.
			return context.getFilesDir().getAbsolutePath();
		}
	}

	public void onPreExecute() {
		super.onPreExecute();
	}

	private void downloadResource() throws Exception {
		LogUtil.out(mFilePath);
		Log.i("see", "打印文件路径------>" + mFilePath);
		// mkdir creates only the last directory level. Its result is not checked; if the folder is
		// missing, opening the output stream throws and the task is marked failed.
		prepareDownloadDir();
		// Canonical paths resolve ".." segments and symbolic links. For example, pos "../x"
		// resolves outside the directory and is rejected. The trailing separator stops a sibling
		// such as "ipcall2" from matching "ipcall".
		if (!isInsideDir(mFilePath, mFileDir)) {
			throw new IOException("invalid file path: " + mFilePath);
		}
		InputStream is = openDownloadInputStream();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(mFilePath);
			LogUtil.out(mFilePath);
			Log.i("see", "打印文件路径======>" + mFilePath);
			byte[] buffer = new byte[4096];
			int count;
			int totalcount = 0;
			int partialcount = 0;
			// read returns -1 at end of stream, which ends the loop; each chunk is written as it
			// arrives.
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
				totalcount += count;
				partialcount += count;
			}
		} finally {
			// The input stream is opened before the try block, so it is always non-null here; the
			// output stream may not have been created.
			is.close();
			if (fos != null)
				fos.close();
		}
		LogUtil.out("down  ok");
		Log.i("see", "下载完成down  ok");
	}

	private static boolean isInsideDir(String path, String dir)
			throws IOException {
		String base = new File(dir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		return target.startsWith(base + File.separator);
	}

	private boolean prepareDownloadDir() {
		File dir = new File(mFileDir);
		if (dir.exists()) {
			return true;
		} else {
			return dir.mkdir();
		}
	}

	private InputStream openDownloadInputStream() throws MalformedURLException,
			IOException {
		String proxy = HttpManager.getSystemProxy(ctx);
		// Both a null and an empty proxy string mean a direct connection.
		if (proxy != null && proxy.length() > 0) {
			Tuple<String> urls = swapHostWithProxy(proxy);
			HttpURLConnection conn = openConnection(urls.get(0), urls.get(1));
			return conn.getInputStream();
		} else {
			return new URL(url).openStream();
		}
	}

	private Tuple<String> swapHostWithProxy(String proxy)
			throws MalformedURLException {
		String host = new URL(url).getHost();
		String newUrl = url.replace(host, proxy);
		// Index 0 holds the rewritten URL and index 1 holds the original host.
		return new Tuple<String>(new String[] { newUrl, host });
	}

	private HttpURLConnection openConnection(String newUrl, String host)
			throws MalformedURLException, IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(newUrl)
				.openConnection();
		// Carries the original host so the proxy knows where to forward the request.
		conn.setRequestProperty("X-Online-Host", host);
		conn.setDoInput(true);
		conn.connect();
		return conn;
	}

	public Void doInBackground(Void... params) {
		try {
			downloadResource();

		} catch (Exception e) {
			// Any exception, including the rejected path, is logged and turned into the failure
			// flag rather than being passed on.
			LogUtil.out("error : " + e.toString());
			markFail();
			Exceptions.ignore(e);
		}
		return null;
	}

	private void markFail() {
		this.success = false;
	}

	public void onPostExecute(Void nothing) {
		// Runs after doInBackground and calls handleSuccess with mPos only when no exception was
		// caught.
		if (success) {
			DbPullMessage.getDbInstance(this.ctx).handleSuccess(
					mPos);
		}
	}

}
