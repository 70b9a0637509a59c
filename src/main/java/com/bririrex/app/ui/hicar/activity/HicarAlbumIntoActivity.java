/*
 * Shows a screen with two album entries, one for the connected camera and one for local photos,
 * and opens HicarAlbumListActivity from either. onCreate binds the views and looks up the device
 * from the uuid and bssid extras of the launching intent. If no connected device is found, the
 * camera entry is greyed out. The click handlers then check the device again. After the listeners
 * are set, initScrren picks one of four layout routines by screen ratio. Each routine sizes the
 * images, margins and text from fixed design numbers passed through AdaptiveMgr.
 */
package com.bririrex.app.ui.hicar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cam.ddpplugin.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.ui.activity.PlaybackActivity;
import com.bririrex.app.ui.hicar.AdaptiveMgr;
import com.bririrex.app.ui.util.VToast;

/**
 * Description:碰一浏览自定义照片页面
 */
public class HicarAlbumIntoActivity extends HicarAbsActivity {

    /**
     * cameraLayout and localLayout are the clickable entries. albumLayout is their container, and
     * only the 3:4 and 4:3 routines re-orient it and change its rules.
     */
    private LinearLayout    cameraLayout, localLayout, albumLayout;
    private LinearLayout    cameraTextLayout, localTextLayout;
    private TextView        cameraTv, localTv, cameraInfo, localInfo;
    private ImageView       cameraImg, localImg;
    /**
     * Looked up once in onCreate and may be null. Both the initial greying and the camera click
     * test null and isConnected, so a device missing at start stays missing for the life of the
     * screen.
     */
    private Device          mDevice;
    private TextView        mTvAlbumTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hicar_album_into_activity);
        mTvAlbumTitle = (TextView)findViewById(R.id.tv_title);
        mTvAlbumTitle.setText(R.string.album_btn_custom_photo);
        cameraLayout = (LinearLayout) findViewById(R.id.camera_album_layout);
        localLayout = (LinearLayout) findViewById(R.id.local_album_layout);
        albumLayout = (LinearLayout) findViewById(R.id.album_layout);
        cameraTextLayout = (LinearLayout) findViewById(R.id.camera_album_text_layout);
        localTextLayout = (LinearLayout) findViewById(R.id.local_album_text_layout);
        cameraTv = (TextView) findViewById(R.id.camera_album_text);
        localTv = (TextView) findViewById(R.id.local_album_text);
        cameraInfo = (TextView) findViewById(R.id.camera_album_text_info);
        localInfo = (TextView) findViewById(R.id.local_album_text_info);
        cameraImg = (ImageView) findViewById(R.id.camera_album_img);
        localImg = (ImageView) findViewById(R.id.local_album_img);
        // These extra keys are the same ones this class writes when it opens the list, so the same
        // uuid and bssid pair travels on to the next screen.
        String mDevBssid = getIntent().getStringExtra("extra_bssid");
        String mDevUuid = getIntent().getStringExtra("extra_uuid");
        mDevice = AppLib.getInstance().devMgr.getDevByUuidAndBssid(mDevUuid, mDevBssid);
        // A null device and a disconnected device get the same treatment. The camera title turns
        // grey, the image and info text are swapped, and nothing in this class switches them back.
        if(mDevice == null || !mDevice.isConnected) {
            cameraTv.setTextColor(getResources().getColor(R.color.gray_6d));
            cameraImg.setImageResource(R.drawable.hicar_album_camera_img_pre);
            cameraInfo.setText(R.string.hicar_app_camera_album_info3);
        }
        // The back area only closes this screen. No result is set for the caller.
        findViewById(R.id.title_back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connection is checked before the SD card state, so isSdcardStatsOK is only asked
                // of a non-null, connected device.
                if(mDevice != null && mDevice.isConnected) {
                    if (!mDevice.isSdcardStatsOK()) {
                        VToast.makeShort(R.string.dialog_device_exception_title);
                        return;
                    }
                    // The extras come from getCurConnectDev(), not from the uuid and bssid read
                    // out of this activity's intent, so the list screen gets the currently
                    // connected entry.
                    Intent intent = new Intent(HicarAlbumIntoActivity.this, HicarAlbumListActivity.class);
                    intent.putExtra("extra_uuid",mDevice.getCurConnectDev().devUuid);
                    intent.putExtra("extra_bssid",mDevice.getCurConnectDev().bssid);
                    // The ISFROM_LIVE flag is set to true only on this camera path. The local
                    // entry leaves it unset.
                    intent.putExtra(HicarAlbumListActivity.ISFROM_LIVE, true);
                    startActivity(intent);
                } else {
                    // Repeats the greying from onCreate, so a device that dropped after the screen
                    // opened shows the same disabled look once the user taps it.
                    VToast.makeShort(R.string.comm_msg_device_connect);
                    cameraTv.setTextColor(getResources().getColor(R.color.gray_6d));
                    cameraImg.setImageResource(R.drawable.hicar_album_camera_img_pre);
                    cameraInfo.setText(R.string.hicar_app_camera_album_info3);
                }
            }
        });
        localLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the same list activity with no extras at all. No device uuid, bssid or
                // ISFROM_LIVE flag is passed.
                Intent intent = new Intent(HicarAlbumIntoActivity.this, HicarAlbumListActivity.class);
                startActivity(intent);
            }
        });
        // Runs last because every adapt routine reads the view fields bound above. Calling it
        // earlier would reach null fields.
        initScrren();
    }



    /**
     * The ratio checks run in a fixed order and the first match wins. If none of the four matches,
     * no routine runs and the views keep their sizes from the XML layout.
     */
    private void initScrren(){
        if (AdaptiveMgr.getInstance().isScreen3_4()) {
            adapt3_4();
        } else if (AdaptiveMgr.getInstance().isScreen4_3()) {
            adapt4_3();
        } else if (AdaptiveMgr.getInstance().isScreen16_9()) {
            adapt16_9();
        } else if (AdaptiveMgr.getInstance().isScreen24_9()) {
            adapt24_9();
        }

    }


    /**
     * 横屏　3：4
     */
    private void adapt3_4() {
        // In the 3:4 routine each entry becomes a horizontal row, with the image on the left and
        // the text block beside it. The image is set to 170 by 170 design units. Its side margins
        // of 63 and 33 are scaled by getScaleWight, while vertical values use getScaleheigth.
        AdaptiveMgr.getInstance().initTitleScreen((ViewGroup) findViewById(R.id.title_back_layout));
        LinearLayout.LayoutParams imgParams=AdaptiveMgr.setOldLinearParamsSite(cameraImg
                ,170
                ,170);
        imgParams.topMargin=0;
        imgParams.rightMargin=AdaptiveMgr.getInstance().getScaleWight(33);
        imgParams.leftMargin=AdaptiveMgr.getInstance().getScaleWight(63);
        LinearLayout.LayoutParams imgParams2=AdaptiveMgr.setOldLinearParamsSite(localImg,
                170,
                170);
        imgParams2.topMargin=0;
        imgParams2.rightMargin=AdaptiveMgr.getInstance().getScaleWight(33);
        imgParams2.leftMargin=AdaptiveMgr.getInstance().getScaleWight(63);

        // Top margins on the titles are zero here because in a horizontal row the text sits beside
        // the image, not under it. Only the info lines keep a scaled gap of 22 below their titles.
        LinearLayout.LayoutParams tvParams=AdaptiveMgr.setOldLinearParamsSite(cameraTv, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        tvParams.topMargin=0;
        LinearLayout.LayoutParams tvParams2=AdaptiveMgr.setOldLinearParamsSite(localTv, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        tvParams2.topMargin=0;
        LinearLayout.LayoutParams tvParams3=AdaptiveMgr.setOldLinearParamsSite(cameraInfo, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        tvParams3.topMargin=AdaptiveMgr.getInstance().getScaleheigth(22);
        LinearLayout.LayoutParams tvParams4=AdaptiveMgr.setOldLinearParamsSite(localInfo, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        tvParams4.topMargin=AdaptiveMgr.getInstance().getScaleheigth(22);
        // Text sizes are given in pixels taken from getScaleheigth, so they follow the same scale
        // as the heights. For example, the design values 40 and 32 become the title and info sizes
        // for this ratio.
        int tvMaxsize=AdaptiveMgr.getInstance().getScaleheigth(40);
        cameraTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvMaxsize);
        localTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvMaxsize);
        int tvMinsize=AdaptiveMgr.getInstance().getScaleheigth(32);
        cameraInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvMinsize);
        localInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvMinsize);

        // The container stacks the two rows vertically. The ALIGN_PARENT_BOTTOM rule is removed
        // and CENTER_VERTICAL is added, so the pair sits in the middle of the screen.
        albumLayout.setOrientation(LinearLayout.VERTICAL) ;
        RelativeLayout.LayoutParams albumParams=AdaptiveMgr.setOldRelativeParamsSite(albumLayout, AdaptiveMgr.MATCH_PARENT, AdaptiveMgr.WRAP_CONTENT);
        albumParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        albumParams.addRule(RelativeLayout.CENTER_VERTICAL);

        cameraLayout.setOrientation(LinearLayout.HORIZONTAL);
        localLayout.setOrientation(LinearLayout.HORIZONTAL);
        cameraLayout.setGravity(Gravity.CENTER_VERTICAL);
        localLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Both rows get a 757 by 288 design box. Only the local row gets a scaled top gap of 10 to
        // separate it from the camera row, and its left margin is zeroed.
        LinearLayout.LayoutParams cameraTextParams=AdaptiveMgr.setOldLinearParamsSite(cameraLayout, 757, 288);
        LinearLayout.LayoutParams localTextParams=AdaptiveMgr.setOldLinearParamsSite(localLayout, 757, 288);
        localTextParams.topMargin=AdaptiveMgr.getInstance().getScaleheigth(10);
        localTextParams.leftMargin=0;

        // Inside each row the title and info lines are left-aligned next to the image.
        cameraTextLayout.setGravity(Gravity.LEFT);
        localTextLayout.setGravity(Gravity.LEFT);
    }

    /**
     * 横屏　4：3
     */
    private void adapt4_3() {
        // Follows the same steps as the 3:4 routine with other numbers: 160 by 160 images, text
        // sizes 46 and 36, and 720 by 280 rows.
        AdaptiveMgr.getInstance().initTitleScreen((ViewGroup) findViewById(R.id.title_back_layout));
        LinearLayout.LayoutParams imgParams=AdaptiveMgr.setOldLinearParamsSite(cameraImg
                ,160
                ,160);
        imgParams.topMargin=0;
        imgParams.rightMargin=AdaptiveMgr.getInstance().getScaleWight(33);
        imgParams.leftMargin=AdaptiveMgr.getInstance().getScaleWight(63);
        LinearLayout.LayoutParams imgParams2=AdaptiveMgr.setOldLinearParamsSite(localImg,
                160,
                160);
        imgParams2.topMargin=0;
        imgParams2.rightMargin=AdaptiveMgr.getInstance().getScaleWight(33);
        imgParams2.leftMargin=AdaptiveMgr.getInstance().getScaleWight(63);

        LinearLayout.LayoutParams tvParams=AdaptiveMgr.setOldLinearParamsSite(cameraTv, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        tvParams.topMargin=0;
        LinearLayout.LayoutParams tvParams2=AdaptiveMgr.setOldLinearParamsSite(localTv, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        tvParams2.topMargin=0;
        LinearLayout.LayoutParams tvParams3=AdaptiveMgr.setOldLinearParamsSite(cameraInfo, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        tvParams3.topMargin=AdaptiveMgr.getInstance().getScaleheigth(22);
        LinearLayout.LayoutParams tvParams4=AdaptiveMgr.setOldLinearParamsSite(localInfo, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        tvParams4.topMargin=AdaptiveMgr.getInstance().getScaleheigth(22);
        int tvMaxsize=AdaptiveMgr.getInstance().getScaleheigth(46);
        cameraTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvMaxsize);
        localTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvMaxsize);
        int tvMinsize=AdaptiveMgr.getInstance().getScaleheigth(36);
        cameraInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvMinsize);
        localInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvMinsize);

        albumLayout.setOrientation(LinearLayout.VERTICAL) ;
        RelativeLayout.LayoutParams albumParams=AdaptiveMgr.setOldRelativeParamsSite(albumLayout, AdaptiveMgr.MATCH_PARENT, AdaptiveMgr.WRAP_CONTENT);
        albumParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        albumParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Only the 4:3 routine adds this BELOW rule next to CENTER_VERTICAL. It keeps the stacked
        // rows under the title bar.
        albumParams.addRule(RelativeLayout.BELOW,R.id.title_back_layout);

        cameraLayout.setOrientation(LinearLayout.HORIZONTAL);
        localLayout.setOrientation(LinearLayout.HORIZONTAL);
        cameraLayout.setGravity(Gravity.CENTER_VERTICAL);
        localLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams cameraTextParams=AdaptiveMgr.setOldLinearParamsSite(cameraLayout, 720, 280);
        LinearLayout.LayoutParams localTextParams=AdaptiveMgr.setOldLinearParamsSite(localLayout, 720, 280);
        localTextParams.topMargin=AdaptiveMgr.getInstance().getScaleheigth(10);
        localTextParams.leftMargin=0;

        cameraTextLayout.setGravity(Gravity.LEFT);
        localTextLayout.setGravity(Gravity.LEFT);
    }
    /**
     * 横屏 16;9 自定义照片
     */
    private void adapt16_9() {
        // The 16:9 routine changes no orientation and no container rules, so the arrangement from
        // the XML layout stays. It only sizes each entry as a 670 by 740 box and spaces the
        // stacked image and text inside it.
        AdaptiveMgr.getInstance().initTitleScreen((ViewGroup) findViewById(R.id.title_back_layout));
        AdaptiveMgr.setOldLinearParamsSite(cameraLayout, 670, 740);
        AdaptiveMgr.setOldLinearParamsSite(localLayout, 670, 740);
        LinearLayout.LayoutParams imgParams=AdaptiveMgr.setOldLinearParamsSite(cameraImg, 270, 270);
        // Vertical spacing inside each box, all through getScaleheigth: 120 above the image, 90
        // above the title and 40 above the info line. The text sizes are 72 and 48.
        imgParams.topMargin=AdaptiveMgr.getInstance().getScaleheigth(120);
        LinearLayout.LayoutParams imgParams2=AdaptiveMgr.setOldLinearParamsSite(localImg, 270, 270);
        imgParams2.topMargin=AdaptiveMgr.getInstance().getScaleheigth(120);

        LinearLayout.LayoutParams tvParams=AdaptiveMgr.setOldLinearParamsSite(cameraTv, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        tvParams.topMargin=AdaptiveMgr.getInstance().getScaleheigth(90);
        LinearLayout.LayoutParams tvParams2=AdaptiveMgr.setOldLinearParamsSite(localTv, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        tvParams2.topMargin=AdaptiveMgr.getInstance().getScaleheigth(90);
        LinearLayout.LayoutParams tvParams3=AdaptiveMgr.setOldLinearParamsSite(cameraInfo, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        tvParams3.topMargin=AdaptiveMgr.getInstance().getScaleheigth(40);
        LinearLayout.LayoutParams tvParams4=AdaptiveMgr.setOldLinearParamsSite(localInfo, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        tvParams4.topMargin=AdaptiveMgr.getInstance().getScaleheigth(40);
        int tvMaxsize=AdaptiveMgr.getInstance().getScaleheigth(72);
        cameraTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvMaxsize);
        localTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvMaxsize);
        int tvMinsize=AdaptiveMgr.getInstance().getScaleheigth(48);
        cameraInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvMinsize);
        localInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvMinsize);
    }


    /**
     * 横屏 24;9 自定义照片
     */
    private void adapt24_9() {
        // The 24:9 routine has the same structure as the 16:9 one with smaller design values. The
        // boxes are 481 by 494 and the images 180. The top gaps are 68, 68 and 30, and the text
        // sizes are 50 and 34.
        AdaptiveMgr.getInstance().initTitleScreen((ViewGroup) findViewById(R.id.title_back_layout));
        AdaptiveMgr.setOldLinearParamsSite(cameraLayout, 481, 494);
        AdaptiveMgr.setOldLinearParamsSite(localLayout, 481, 494);
        LinearLayout.LayoutParams imgParams=AdaptiveMgr.setOldLinearParamsSite(cameraImg, 180, 180);
        imgParams.topMargin=AdaptiveMgr.getInstance().getScaleheigth(68);
        LinearLayout.LayoutParams imgParams2=AdaptiveMgr.setOldLinearParamsSite(localImg, 180, 180);
        imgParams2.topMargin=AdaptiveMgr.getInstance().getScaleheigth(68);

        LinearLayout.LayoutParams tvParams=AdaptiveMgr.setOldLinearParamsSite(cameraTv, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        tvParams.topMargin=AdaptiveMgr.getInstance().getScaleheigth(68);
        LinearLayout.LayoutParams tvParams2=AdaptiveMgr.setOldLinearParamsSite(localTv, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        tvParams2.topMargin=AdaptiveMgr.getInstance().getScaleheigth(68);
        LinearLayout.LayoutParams tvParams3=AdaptiveMgr.setOldLinearParamsSite(cameraInfo, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        tvParams3.topMargin=AdaptiveMgr.getInstance().getScaleheigth(30);
        LinearLayout.LayoutParams tvParams4=AdaptiveMgr.setOldLinearParamsSite(localInfo, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT);
        tvParams4.topMargin=AdaptiveMgr.getInstance().getScaleheigth(30);
        int tvMaxsize=AdaptiveMgr.getInstance().getScaleheigth(50);
        cameraTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvMaxsize);
        localTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvMaxsize);
        int tvMinsize=AdaptiveMgr.getInstance().getScaleheigth(34);
        cameraInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvMinsize);
        localInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvMinsize);
    }
}
