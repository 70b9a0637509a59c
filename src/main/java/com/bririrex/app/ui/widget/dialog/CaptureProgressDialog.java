/*
 * Progress dialog that downloads one remote file over HTTP into a local path and shows the
 * percentage as it goes. startDownload shows the dialog and runs the transfer in an AsyncTask. The
 * downloader's progress callbacks post messages to a handler that updates the progress text. On a
 * size-checked finish the file is registered with the app's local resource manager, and a listener
 * is told its path. Failures dismiss the dialog, show a toast, and, when the listener is an
 * OnLivePlayerFileDownloadedListener, also call its error callback. The AsyncTask's result step
 * dismisses the dialog and deletes a file whose size does not match.
 */
package com.bririrex.app.ui.widget.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.cam.ddpplugin.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.livemgr.mode.PlaybackFileInfo;
import com.bririrex.app.sdk.transport.exception.TransportException;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.util.VToast;

import java.io.File;
import java.text.MessageFormat;

public class CaptureProgressDialog extends FileOperateProgressDialog {

    /**
     * Message codes that carry download callbacks over to the handler, so the progress views are
     * updated through it.
     */
    private static final int MSG_DOWN_START = 1;
    private static final int MSG_DOWN_PROGRESS = 2;
    private static final int MSG_DOWN_FINISH = 3;
    private static final int MSG_DOWN_ERROR = 4;
    /**
     * Total size reported by onStart. It stays 0 until then, and the progress, finish and result
     * checks all read it.
     */
    private long mFileSize;
    /**
     * Copied onto the downloader's bandwidthMode for each new download.
     */
    private int mBandWidthMode = 2;

    private OnFileDownloadedListener mOnFileDownloadedListener;

    private WeakHandler<FileOperateProgressDialog> mUiHandler = new WeakHandler<FileOperateProgressDialog>(this) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWN_START:
                    onDownStart();
                    break;
                case MSG_DOWN_PROGRESS:
                    onDownProgress((long) msg.obj);
                    break;
                case MSG_DOWN_FINISH:
                    onDownFinish((String) msg.obj);
                    break;
                case MSG_DOWN_ERROR:
                    onDownError((String) msg.obj);
                    break;
                default:
                    break;
            }

        }
    };

    public CaptureProgressDialog(Context context) {
        super(context);
    }

    private void onDownStart() {
        setProgress(0, MessageFormat.format(activity.getString(R.string.operate_file_percent), 0));
    }

    private void onDownProgress(long downProgress) {
        // The multiplication is done in long before the cast, so large files do not overflow int.
        // For example, 2,500,000 bytes of 10,000,000 gives 25. This needs onStart to have set
        // mFileSize first.
        int progress = (int) (downProgress * 100 / mFileSize);
        setProgress(progress, MessageFormat.format(activity.getString(R.string.operate_file_percent), progress));
    }

    private void onDownFinish(String path) {
        if (mOnFileDownloadedListener != null) {
            // The listener hears about the file only if it actually exists at the path carried by
            // the message.
            if (new File(path).exists()) mOnFileDownloadedListener.onDownloaded(path);
        }
        changeViewsWhenFinish(R.string.dialog_save_to_local_album_des);
        dismissTimeOut();
    }

    private void onDownError(String fileName) {
        // The dialog closes before the toast, which names the file from the message.
        dismiss();
        VToast.makeLong(MessageFormat.format(activity.getString(R.string.down_remote_file_failed), fileName));
        // 在线播放下载失败时调用OnLivePlayerFileDownloadedListener的onDownloadedError
        if (mOnFileDownloadedListener != null && mOnFileDownloadedListener instanceof OnLivePlayerFileDownloadedListener) {
            ((OnLivePlayerFileDownloadedListener) mOnFileDownloadedListener).onDownloadedError();
        }
    }

    /**
     * will do dialog.show()
     *
     * @param fileUrl        remote http file url
     * @param filePath       local file path
     */
    public void startDownload(final String fileUrl, final String filePath, final boolean isnormalRecord, final Device device) {
        // Shows the dialog before the download starts, so progress updates land in a visible
        // dialog.
        show();

        final HttpDownloader downloader = new HttpDownloader(true, 25);
        final String fileName = FileUtils.getFileName(filePath);
        final File file = new File(filePath);
        downloader.bandwidthMode = mBandWidthMode;
        final DownloadProgressListener listener = new DownloadProgressListener() {
            @Override
            public void onStart(long fileSize) {
                mFileSize = fileSize;
                mUiHandler.sendEmptyMessage(MSG_DOWN_START);
            }

            @Override
            public void onStopped(String filePath) {
            }

            @Override
            public boolean isInterrupt() {
                // Always false, so nothing in this dialog can stop a download once started.
                return false;
            }

            @Override
            public void onDownloadSize(long size) {
                Message msg = Message.obtain();
                msg.what = MSG_DOWN_PROGRESS;
                msg.obj = size;
                mUiHandler.sendMessage(msg);
            }

            @Override
            public void onDownError(TransportException e) {
                Message msg = Message.obtain();
                msg.what = MSG_DOWN_ERROR;
                msg.obj = fileName;
                mUiHandler.sendMessage(msg);
            }

            @Override
            public void onFinish(String filePath) {
                // Accepted only if the reported size is at least 1000 bytes and the local file is
                // either absent or exactly that size. With mFileSize 2048, a 2048-byte file is
                // accepted, while a 1500-byte file goes to onDownError and is deleted. Files whose
                // names PlaybackFileInfo.isGsensorFile matches are saved through
                // saveDownload2UrgentFile, and all others through saveDownFile.
                if (mFileSize >= 1000 && (!file.exists() || (file.exists() && file.length() == mFileSize))) {// size必须至少大于1k
                    Message msg = mUiHandler.obtainMessage(MSG_DOWN_FINISH, filePath);
                    mUiHandler.sendMessage(msg);
                    if (PlaybackFileInfo.isGsensorFile(FileUtils.getFileName(fileUrl))) {
                        AppLib.getInstance().localResMgr.saveDownload2UrgentFile(file, isnormalRecord, device, true);
                    } else {
                        AppLib.getInstance().localResMgr.saveDownFile(file, isnormalRecord, device);
                    }
                } else {
                    // This is the listener's own onDownError, so it posts MSG_DOWN_ERROR with the
                    // file name. The null exception is not used.
                    onDownError(null);
                    if (file.exists()) file.delete();
                }
            }
        };

        @SuppressWarnings("rawtypes")
        AsyncTask downloaderTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return downloadInBackground(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onDownloadResult((Boolean) result);
            }

            // Returns true only if downloadFile completes without throwing. Any exception is
            // logged and reported through the same error path as a transport error.
            protected Boolean downloadInBackground(Object[] voids) {
                boolean isDownSucess = false;
                try {
                    downloader.downloadFile(fileUrl, file, listener, false);
                    isDownSucess = true;
                } catch (Exception e) {
                    VLog.e("VDialog", e.toString());
                    listener.onDownError(null);
                }
                return isDownSucess;
            }

            protected void onDownloadResult(Boolean downloadResult) {
                // Runs after the background step. The dialog is always dismissed here.
                super.onPostExecute(downloadResult);
                dismiss();
                // The file is deleted and a toast shown when a failed download had reported under
                // 1000 bytes, or when the local length differs from the reported size. For
                // example, a failure before onStart leaves mFileSize at 0, so any partial file is
                // removed.
                if ((!downloadResult && mFileSize < 1000) || (file.exists() && file.length() != mFileSize)) {
                    file.delete();
                    VToast.makeShort(MessageFormat.format(activity.getString(R.string.down_remote_file_failed), fileName));
                }
            }
        };
        // Hands the task to SystemUtils to execute.
        SystemUtils.asyncTaskExec(downloaderTask);
    }


    public void setBandWidthMode(int bandWidthMode) {
        mBandWidthMode = bandWidthMode;
    }

    public void setOnFileDownloadedListener(OnFileDownloadedListener l) {
        mOnFileDownloadedListener = l;
    }

    /**
     * Called with the local path once a finished download passes the size check and the file
     * exists.
     */
    public interface OnFileDownloadedListener {
        void onDownloaded(String filePath);
    }

    /**
     * Extends the finish callback with an error callback, which onDownError invokes after
     * detecting this type with instanceof.
     */
    public interface OnLivePlayerFileDownloadedListener extends
            OnFileDownloadedListener {
        void onDownloadedError();
    }
}
