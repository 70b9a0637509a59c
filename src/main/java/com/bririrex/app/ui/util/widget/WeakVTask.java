/*
 * Wraps a VTask so its background work and result delivery go to the subclass's abstract methods.
 * It holds the target object only weakly and keeps a counter that merges repeated non-retry start
 * requests made while one is still outstanding.
 */
package com.bririrex.app.ui.util.widget;

import com.bririrex.app.sdk.utils.bean.VTask;

import java.lang.ref.WeakReference;

/**
 * VTask的基础上增加使用弱引对象传递
 */
 public abstract class WeakVTask<T, Params, Result> {
	// 正在运行时的请求计数，结束后若有新请求则重新运行一次
	private int flag = 0;
	protected WeakReference<T> weakRef;
	
	public WeakVTask(T obj) {
		weakRef = new WeakReference<T>(obj);
	}
	
	public final void startVTask() {
		startVTask(false);
	}
	
	/**
	 * 重试时，传递isRetry参数
	 * @param isRetry
	 */
	public final void startVTask(boolean isRetry) {
		if(!isRetry) {
			// A non-retry call made while a request is outstanding only raises the counter. When
			// that request finishes, any count left above zero causes exactly one rerun. For
			// example, flag 3 drops to 2, is reset, and one new run starts.
			if(flag != 0) {
				flag++;
				return;
			}
			flag++;
		}
		
		new VTask<Params, Result>() {
			@Override
			protected Result runInBackground(Params data) {
				return WeakVTask.this.runInBackground(data);
			}
			
			@Override
			protected void onPostExecute(Result result) {
				// WeakVTask.onPostExecute is skipped once the referenced object is collected, but the counter
				// bookkeeping below still runs.
				boolean bRun = weakRef.get() != null;
				if(bRun) {
					WeakVTask.this.onPostExecute(result);
				}
				
				if(!isRetry) {
					flag--;					
					if(flag > 0) {
						flag = 0;
						startVTask(false);
					}
				}
			}
		};
	}
	
	protected abstract void onPostExecute(Result data);
	
	protected abstract Result runInBackground(Params data);
}
