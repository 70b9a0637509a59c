/*
 * Shows one image in a PhotoView, taking its path from the "extra" array at index "position". The
 * bitmap comes from ImageAndVideoActivity.getBitmap, called on a background LoadTask, and is set
 * on the view when the task ends. Taps toggle the host's mode, and onDestroyView cancels any
 * pending load.
 */
package com.bririrex.app.ui.fragment;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.ImageAndVideoActivity;
import com.bririrex.app.ui.widget.photoview.PhotoView;
import com.cam.ddpplugin.R;

/**
 * 图片浏览页：参数 "extra" 的第一项为图片路径
 */
public class PhotoViewFragment extends AbsFragment {
    private static final String TAG = "PhotoViewFragment";

    private PhotoView mPhotoView;
    private String mImagePath;
    private LoadTask mLoadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ui_fragment_photo_view, container, false);
        mPhotoView = (PhotoView) root.findViewById(R.id.ui_photo_view);
        Bundle args = getArguments();
        String[] paths = args == null ? null : args.getStringArray("extra");
        int position = args == null ? 0 : args.getInt("position", 0);
        if (paths != null && position >= 0 && position < paths.length) {
            mImagePath = paths[position];
        }
        VLog.v(TAG, "image path = " + mImagePath);
        // A tap switches the viewer between full screen and showing its bars.
        mPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof ImageAndVideoActivity) {
                    ((ImageAndVideoActivity) getActivity()).modeChange();
                }
            }
        });
        // No load starts when the path is missing or the host is another Activity, so the view
        // stays empty.
        if (mImagePath != null && getActivity() instanceof ImageAndVideoActivity) {
            // The viewer decodes the local file, or falls back to its thumbnail or the remote
            // image itself, so the decode runs off the main thread.
            mLoadTask = new LoadTask((ImageAndVideoActivity) getActivity(), mImagePath, mPhotoView);
            // THREAD_POOL_EXECUTOR lets several pager pages load at the same time instead of
            // queueing on AsyncTask's default serial executor.
            mLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mLoadTask != null) {
            // cancel(false) does not interrupt a running getBitmap; the call runs to its end, but
            // the bitmap it returns is not set on the view.
            mLoadTask.cancel(false);
            mLoadTask = null;
        }
    }

    /**
     * Static, so the task holds no hidden reference to the fragment; it does hold the activity and
     * the view until it finishes.
     */
    private static final class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final ImageAndVideoActivity activity;
        private final String path;
        private final PhotoView view;

        LoadTask(ImageAndVideoActivity activity, String path, PhotoView view) {
            this.activity = activity;
            this.path = path;
            this.view = view;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {
                // An exception from getBitmap is logged and becomes null, which leaves the view
                // unchanged.
                return activity.getBitmap(path, view);
            } catch (Exception e) {
                VLog.e(TAG, e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The null check keeps a failed load from clearing the view.
            if (bitmap != null && !isCancelled()) {
                view.setImageBitmap(bitmap);
            }
        }
    }
}
