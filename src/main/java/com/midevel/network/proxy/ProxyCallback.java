/*
 * Declares listener methods for a proxy task: start and stop of the task, of each download part
 * and of each native request, plus progress. Only onTaskInvalid must be implemented, and the other
 * methods either do nothing or log their arguments through VLog.
 */
package com.midevel.network.proxy;

import com.bririrex.app.sdk.utils.VLog;

import java.util.ArrayList;

public abstract class ProxyCallback {
	private static final String TAG = "ProxyCallback";

	public abstract void onTaskInvalid(ProxyTask task);
	
	/**
	 * Empty by default, so progress is ignored unless a subclass overrides it.
	 */
	public void onTaskProgress(ProxyTask task, ArrayList<ProxyPart> allPart, ProxyPart part) {
	}
	
	public void onTaskStart(ProxyTask task, long contentLen) {
		VLog.v(TAG, "onTaskStart: " + task.url + " length: " + contentLen);
	}

	public void onTaskStop(ProxyTask task, ArrayList<ProxyPart> allPart, boolean isFileFinish) {
		VLog.v(TAG, "onTaskStop: " + task.url + " isFileFinish:" + isFileFinish + " " + allPart);
	}
	
	public void onDownThreadStart(ProxyTask task, ArrayList<ProxyPart> allPart, ProxyPart part) {
		VLog.v(TAG, "onDownThreadStart: " + task.url + " part:" + part + " " + allPart);
	}
	
	public void onDownThreadStop(ProxyTask task, ArrayList<ProxyPart> allPart, ProxyPart part) {
		VLog.v(TAG, "onDownThreadStop: " + task.url + " part.start:" + part.getStart() + " " + allPart);
	}
	
	public void onNativeRequestStart(ProxyTask task, long start, long end) {
		VLog.v(TAG, "onNativeRequestStart: " + task.url + " start: " + start + " end: " + end);
	}

	public void onNativeRequestStop(ProxyTask task, long start, long end, long len, int code) {
		VLog.v(TAG, "onNativeRequestStop: " + task.url + " start: " + start + " end: " + end + " length:" + len + " code:" + code);
	}
}
