/*
 * Shows a local album screen with video, photo and urgent tabs, each backed by an AlbumListDisplay
 * view that is built once, kept in a list in tab order, and swapped into one FrameLayout container
 * when its tab button is clicked. Unless launched with IS_FROM_EVENT, onCreate also starts an
 * internet connect task whose success callback builds the views if none exist or has each one
 * reload through initData(false). The views report selection changes through two listeners, which
 * store the select-mode and select-all flags and rewrite the header buttons and title. The back
 * button and the back key use those flags to step out of selection before finishing. Resume, pause
 * and destroy calls are forwarded to all three views.
 */
package com.bririrex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cam.ddpplugin.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.phone.NetworkConnectListener;
import com.bririrex.app.ui.handlerview.AlbumListDisplay;
import com.bririrex.app.ui.handlerview.AlbumPhotosModeView2New;
import com.bririrex.app.ui.handlerview.AlbumUrgentModeView2New;
import com.bririrex.app.ui.handlerview.AlbumVideoModeView2New;
import com.bririrex.app.ui.util.DrawableUtils;
import com.bririrex.app.ui.util.VToast;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class LocalAlbumActivity extends AbsActionbarActivity implements View.OnClickListener {

    private static final String              TAG         = "LocalAlbumActivity";

    private AlbumVideoModeView2New mAlbumVideoView;

    private AlbumPhotosModeView2New mAlbumImageView;

    private AlbumUrgentModeView2New mAlbumUrgentView;
    /**
     * Holds the three album views in tab order, so the INDEX_TAB_* constants double as list
     * positions for getCurrentAlbumView.
     */
    private List<AlbumListDisplay> mAlbumViewList = new ArrayList<AlbumListDisplay>();

    private TextView mBtnAlbumBack;

    private TextView mBtnAlbumSelect;

    private TextView mTvAlbumTitle;

    private FrameLayout mAlbumContainer;

    private TextView mBtnAlbumVideo;

    private TextView mBtnAlbumImage;

    private TextView mBtnAlbumUrgent;

    private LinearLayout mTabLayout;

    /**
     * Position in mAlbumViewList of the view currently shown in the container; written by
     * switchTabAlbum and read by the selection handlers.
     */
    private int mCurrentAlbumIndex;

    private static final int INDEX_TAB_VIDEO = 0;

    private static final int INDEX_TAB_IMAGE = 1;

    public static final String IS_FROM_EVENT = "is_from_event";

    public static final String IS_FROM_APP_STORAGE = "is_from_app_storage";

    public static final String INDEX_URGENT = "index_urgent";

    private static final int INDEX_TAB_URGENT = 2;

    /**
     * Mirrors the isSelectMode value last reported by a view through mFileSelectListener; it
     * decides what the back button and back key do.
     */
    private boolean mIsSelectMode;

    /**
     * Mirrors the isSelectAll value last reported by a view; it picks the back button's label and
     * whether updateSelectAll selects or cancels.
     */
    private boolean mIsSelectAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_album);
        getSupportActionBar().hide();
        // 如果是从事件列表进入，不用去切换连接到外部网络
        if (!getIntent().getBooleanExtra(IS_FROM_EVENT, false)) {
            AppLib.getInstance().phoneMgr.netMgr.startInternetConnectTask(new NetworkConnectListener() {

                @Override
                public boolean onPreConn(boolean isInternetNet, boolean isAllowMobile) {
                    return false;
                }

                @Override
                public boolean onConnecting() {
                    return false;
                }

                @Override
                public void onConnectResult(boolean isSuccess, boolean isInternetNet) {
                    // On failure only a short toast is shown, and the views keep whatever data
                    // they already had.
                    if (!isSuccess) {
                        VToast.makeShort(R.string.svr_network_err);
                        return;
                    }
                    // onDestroy can set the list to null, so it is recreated here before use.
                    if (mAlbumViewList == null) {
                        mAlbumViewList = new ArrayList<AlbumListDisplay>();
                    }
                    // With no views built yet, loadAlbumViews creates and initializes all three;
                    // otherwise each existing view is asked to reload its data.
                    if (mAlbumViewList.isEmpty()) {
                        mAlbumViewList.clear();
                        loadAlbumViews();
                    } else {
                        for (AlbumListDisplay albumVideoView : mAlbumViewList) {
                            albumVideoView.initData(false);
                        }
                    }
                }

                @Override
                public void onException(int exceptionType) {

                }

            });
        }
        // initViews must run before initListener, because initListener attaches listeners to the
        // views created in loadAlbumViews and clicks a tab button, which places one of them in the
        // container.
        initViews();
        initListener();
    }

    @Override
    protected boolean needReconnectApNetwork() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mAlbumVideoView != null) {
            mAlbumVideoView.onResume();
        }
        if(mAlbumImageView != null) {
            mAlbumImageView.onResume();
        }
        if(mAlbumUrgentView != null) {
            mAlbumUrgentView.onResume();
        }

        enableAutoGrivate(false,false);
    }
    @Override
    protected void onPause() {
        super.onPause();
        if(mAlbumVideoView != null) {
            mAlbumVideoView.onPause();
        }
        if(mAlbumImageView != null) {
            mAlbumImageView.onPause();
        }
        if(mAlbumUrgentView != null) {
            mAlbumUrgentView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Each view gets onDestroy and its field is cleared; the list itself is only nulled when
        // it still held views.
        super.onDestroy();
        if(mAlbumVideoView != null) {
            mAlbumVideoView.onDestroy();
            mAlbumVideoView = null;
        }
        if(mAlbumImageView != null) {
            mAlbumImageView.onDestroy();
            mAlbumImageView = null;
        }
        if(mAlbumUrgentView != null) {
            mAlbumUrgentView.onDestroy();
            mAlbumUrgentView = null;
        }
        if (mAlbumViewList != null && !mAlbumViewList.isEmpty()) {
            mAlbumViewList.clear();
            mAlbumViewList = null;
        }
    }

    private void initViews() {
        mBtnAlbumBack = (TextView) findViewById(R.id.btn_album_back);
        mTvAlbumTitle = (TextView) findViewById(R.id.tv_album_title);
        mBtnAlbumSelect = (TextView) findViewById(R.id.btn_album_select);

        mTabLayout = (LinearLayout) findViewById(R.id.ll_tab_layout);
        mBtnAlbumVideo = (TextView) findViewById(R.id.btn_album_video);
        mBtnAlbumImage = (TextView) findViewById(R.id.btn_album_image);
        mBtnAlbumUrgent = (TextView) findViewById(R.id.btn_album_urgent);
        mAlbumContainer = (FrameLayout) findViewById(R.id.fl_album_container);

        loadAlbumViews();
    }

    private void loadAlbumViews() {
        // Only the IS_FROM_APP_STORAGE flag is copied from the launching intent into a fresh
        // Intent, which each view receives in initialize.
        boolean isFromAppStorage = getIntent().getBooleanExtra(IS_FROM_APP_STORAGE, false);
        Intent intent = new Intent();
        intent.putExtra(IS_FROM_APP_STORAGE, isFromAppStorage);
        mAlbumVideoView = new AlbumVideoModeView2New(this);
        mAlbumImageView = new AlbumPhotosModeView2New(this);
        mAlbumUrgentView = new AlbumUrgentModeView2New(this);
        mAlbumVideoView.initialize(intent);
        mAlbumImageView.initialize(intent);
        mAlbumUrgentView.initialize(intent);
        // Inserting at 0, 1 and 2 into an empty list puts each view at the position named by its
        // tab constant.
        mAlbumViewList.add(INDEX_TAB_VIDEO, mAlbumVideoView);
        mAlbumViewList.add(INDEX_TAB_IMAGE, mAlbumImageView);
        mAlbumViewList.add(INDEX_TAB_URGENT, mAlbumUrgentView);
    }

    private void initListener() {
        mBtnAlbumBack.setOnClickListener(this);
        mBtnAlbumSelect.setOnClickListener(this);

        mBtnAlbumVideo.setOnClickListener(this);
        mBtnAlbumImage.setOnClickListener(this);
        mBtnAlbumUrgent.setOnClickListener(this);

        mAlbumVideoView.setOnFileSelectListener(mFileSelectListener);
        mAlbumImageView.setOnFileSelectListener(mFileSelectListener);
        mAlbumUrgentView.setOnFileSelectListener(mFileSelectListener);

        mAlbumVideoView.setOnFileSelectTypeListener(mFileSelectTypeListener);
        mAlbumImageView.setOnFileSelectTypeListener(mFileSelectTypeListener);
        mAlbumUrgentView.setOnFileSelectTypeListener(mFileSelectTypeListener);

        // Opening with INDEX_URGENT set to true shows the urgent tab first, otherwise the video
        // tab; performClick goes through onClick, so switchTabAlbum and updateTabs run just as for
        // a tap.
        boolean mIsFromUrgent = getIntent().getBooleanExtra(INDEX_URGENT, false);
        if(mIsFromUrgent) {
            mBtnAlbumUrgent.performClick();
        }else {
            mBtnAlbumVideo.performClick();
        }
    }

    @Override
    public void onClick(View view) {
        // In select mode the back button acts as the select-all or cancel-all toggle whose label
        // updateSelectViews sets; outside it, the button finishes the activity.
        switch (view.getId()) {
            case R.id.btn_album_back:
                if(mIsSelectMode) {
                    updateSelectAll();
                }else {
                    finish();
                }
                break;
            case R.id.btn_album_select:
                updateSelectMode();
                break;

            case R.id.btn_album_video:
            case R.id.btn_album_image:
            case R.id.btn_album_urgent:
                switchTabAlbum(view.getId());
                break;
            default:
                break;
        }
    }

    private void switchTabAlbum(int resId) {
        // An id not matched below leaves index at 0, which is the video tab.
        int index = 0;
        switch (resId) {
            case R.id.btn_album_video:
                index = INDEX_TAB_VIDEO;
                break;
            case R.id.btn_album_image:
                index = INDEX_TAB_IMAGE;
                break;
            case R.id.btn_album_urgent:
                index = INDEX_TAB_URGENT;
                break;
            default:
                break;
        }
        mCurrentAlbumIndex = index;

        // Only the selected tab's view is attached to the container; the others stay alive in
        // mAlbumViewList, so switching back keeps their state.
        mAlbumContainer.removeAllViews();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mAlbumContainer.addView(getCurrentAlbumView(index), layoutParams);

        updateTabs(resId);
    }

    private void updateTabs(int btnResId) {
        // Every child of the tab strip is cast to TextView; the one whose id matches gets bold
        // black text, 5dp drawable padding and the selected-circle bottom drawable, and the rest
        // get grey text, no padding and no drawable.
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            TextView childTv = (TextView) mTabLayout.getChildAt(i);
            if (childTv != null) {
                if (childTv.getId() == btnResId) {
                    childTv.getPaint().setFakeBoldText(true);
                    childTv.setTextColor(ContextCompat.getColor(this, R.color.black_full));
                    childTv.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
                    DrawableUtils.updateBottomDrawable(this, childTv,
                            R.drawable.live_tab_selected_circle);
                } else {
                    childTv.getPaint().setFakeBoldText(false);
                    childTv.setTextColor(ContextCompat.getColor(this,R.color.color_6d6d6d));
                    childTv.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));
                    DrawableUtils.updateNonDrawable(this, childTv);
                }
            }
        }
    }

    /**
     * The index must be within the list's range, so the views have to be loaded first; List.get
     * throws otherwise.
     */
    private AlbumListDisplay getCurrentAlbumView(int index) {
        return mAlbumViewList.get(index);
    }
    /**
     * The current view is asked whether it is in select mode and is toggled; it then reports the
     * new state through mFileSelectListener, which updates the flags and header.
     */
    private void updateSelectMode() {
        AlbumListDisplay albumView = getCurrentAlbumView(mCurrentAlbumIndex);
        if (albumView != null) {
            if (albumView.isSelectMode()) {
                albumView.exitSelectMode();
            } else {
                albumView.intoSelectMode(null);
            }
        }
    }

    /**
     * Whether to select or cancel is decided by mIsSelectAll as last reported, not by asking the
     * view.
     */
    private void updateSelectAll() {
        AlbumListDisplay albumView = getCurrentAlbumView(mCurrentAlbumIndex);
        if (albumView != null) {
            if (mIsSelectAll) {
                albumView.selectCancel();
            } else {
                albumView.selectAll();
            }
        }
    }

    /**
     * In select mode the tab strip is hidden with INVISIBLE, so it keeps its space, and the title
     * is left to mFileSelectTypeListener; leaving select mode restores the back icon, clears its
     * text and resets the title.
     */
    private void updateSelectViews() {
        if (mIsSelectMode) {
            mTabLayout.setVisibility(View.INVISIBLE);
            mBtnAlbumBack.setText(getString(mIsSelectAll ? R.string.album_fragment_select_file_un_select : R.string.comm_btn_check_all));
            mBtnAlbumSelect.setText(getString(R.string.comm_btn_cancel));

            DrawableUtils.updateNonDrawable(this, mBtnAlbumBack);
            DrawableUtils.updateNonDrawable(this, mBtnAlbumSelect);
        } else {
            mTabLayout.setVisibility(View.VISIBLE);

            mBtnAlbumBack.setText("");
            mBtnAlbumSelect.setText(getString(R.string.share_already_select));
            mTvAlbumTitle.setText(getString(R.string.local_album));

            DrawableUtils.updateLeftDrawable(this, mBtnAlbumBack, R.drawable.common_nav_back);
            DrawableUtils.updateNonDrawable(this, mBtnAlbumSelect);
        }
    }

    /**
     * selectNum is not used here; the selected count reaches the title through
     * mFileSelectTypeListener instead.
     */
    private AlbumListDisplay.IFileSelectListener mFileSelectListener = new AlbumListDisplay.IFileSelectListener() {

        @Override
        public void selectNumCallBack(int selectNum, boolean isSelectMode, boolean isSelectAll) {
            mIsSelectMode = isSelectMode;
            mIsSelectAll = isSelectAll;
            updateSelectViews();
        }
    };

    /**
     * The type word comes from the counts: images and videos both nonzero give the project title,
     * only images the image title, only videos the video title, and none an empty string; for 3
     * selected made of 2 images and 1 video, the format gets 3 and the project title as its two
     * arguments.
     */
    private AlbumListDisplay.IFileSelectTypeListener mFileSelectTypeListener = new AlbumListDisplay.IFileSelectTypeListener() {
        @Override
        public void selectFileType(int selectNum, int selectImageNum, int selectVideoNum) {
            String title = "";
            if (selectImageNum != 0 && selectVideoNum != 0) {
                title = getString(R.string.select_file_project_title);
            }
            if(selectImageNum != 0 && selectVideoNum == 0) {
                title = getString(R.string.select_file_image_title);
            }
            if(selectImageNum == 0 && selectVideoNum != 0) {
                title = getString(R.string.select_file_video_title);
            }
            mTvAlbumTitle.setText(MessageFormat.format(getString(R.string.select_file_title), selectNum, title));
        }
    };

    /**
     * From an all-selected state one press cancels the selection, and once the view reports that,
     * a further press leaves select mode; outside select mode the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if(mIsSelectMode) {
            if(mIsSelectAll) {
                updateSelectAll();
            }else {
                updateSelectMode();
            }
        }else {
            finish();
        }
    }

}
