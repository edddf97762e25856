package com.selroria.ipcall534.task;

/**
 * The download of an update package. The screens that hold one hand the download URL to the
 * browser instead (WebUtils.open), so nothing starts it.
 */
public final class DownloadTask {

	DownloadTask() {
	}
}
