/*
 * Shows two playback video lists in a ViewPager under a fixed-mode TabLayout: downloaded videos
 * first, then the device's recordings. The device is looked up from the launching intent's uuid
 * and bssid extras, and each PlaybackVideoFragment receives the device identity and a list key
 * through its arguments. The title and fragment lists are handed together to
 * HomeFragmentPageAdapter, so position i pairs title i with fragment i.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.cam.ddpplugin.R;
import com.google.android.material.tabs.TabLayout;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.albummgr.mode.VAlbum;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.ui.fragment.AbsFragment;
import com.bririrex.app.ui.fragment.HomeFragmentPageAdapter;
import com.bririrex.app.ui.fragment.PlaybackVideoFragment;

import java.util.ArrayList;

public class PlaybackActivity extends AbsActionbarActivity {

    ViewPager    viewPager;

    private HomeFragmentPageAdapter myAdapter;

    /**
     * Kept parallel to mFragments: the title at each index labels the fragment at the same index.
     */
    private ArrayList<String>       mTitleList = new ArrayList<>(2);
    private ArrayList<AbsFragment>  mFragments = new ArrayList<>(2);

    private Device mDevice;

    TabLayout    tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected boolean needReconnectApNetwork() {
        return false;
    }

    private void initView() {
        getSupportActionBar().setTitle(R.string.playback_video_list);
        setContentView(R.layout.activity_playback);
        viewPager = (ViewPager) findViewById(R.id.vp_playback);
        tabLayout = (TabLayout) findViewById(R.id.tab_playback);
        initFragmentList();

        myAdapter = new HomeFragmentPageAdapter(getSupportFragmentManager(), mFragments, mTitleList);
        viewPager.setAdapter(myAdapter);
        myAdapter.notifyDataSetChanged();
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // setupWithViewPager builds the tabs from the pager's adapter, so the adapter has to be
        // set before this call.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initFragmentList() {
        // A non-empty title list means the fragments were already added, and returning here keeps
        // both lists from being filled twice.
        if (mTitleList.size() != 0) {
            return;
        }

        mTitleList.add("下载视频");
        mTitleList.add("车机视频");

        String bssid=getIntent().getStringExtra("extra_bssid");
        String uuid=getIntent().getStringExtra("extra_uuid");
        // This can be null when no device matches, in which case both fragments receive empty
        // strings for uuid and bssid.
        mDevice= AppLib.getInstance().devMgr.getDevByUuidAndBssid(uuid, bssid);

        PlaybackVideoFragment fragment1 = new PlaybackVideoFragment();
        Bundle data = new Bundle();
        data.putString("extra_uuid", mDevice != null ? mDevice.devUuid : "");
        data.putString("extra_bssid", mDevice != null ? mDevice.bssid : "");
        data.putInt("file_list_key", -20);
        data.putBoolean("is_from_local_album", true);
        fragment1.setArguments(data);
        mFragments.add(fragment1);

        // The first tab lists the downloaded videos (the local album's -20 key); this one the
        // device's recordings.
        PlaybackVideoFragment fragment2 = new PlaybackVideoFragment();
        // The list key comes from VAlbum.getIdByDevice, which is called even when mDevice is null.
        int keyId=VAlbum.getIdByDevice(mDevice);
        data = new Bundle();
        data.putString("extra_uuid", mDevice != null ? mDevice.devUuid : "");
        data.putString("extra_bssid", mDevice != null ? mDevice.bssid : "");
        data.putInt("file_list_key", keyId);
        data.putBoolean("play_back_list", true);
        fragment2.setArguments(data);
        mFragments.add(fragment2);
    }
}
