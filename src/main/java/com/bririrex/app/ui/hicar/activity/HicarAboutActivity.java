/*
 * Shows the about page on a car screen: the app version, the version of the device chosen through
 * the launch extras, and the hotline, email and website rows. After the views are found, one of
 * four screen-ratio branches resizes the logo, spacing, padding and text through AdaptiveMgr. An
 * UpdateCheckHandler is tied to the app-version row for as long as the activity lives.
 */
package com.bririrex.app.ui.hicar.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cam.ddpplugin.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.ui.handlerview.UpdateCheckHandler;
import com.bririrex.app.ui.hicar.AdaptiveMgr;

/**
 * Inherits pause and resume tracking from HicarAbsActivity; the contact rows get no text in code
 * here, only their size and orientation change.
 */
public class HicarAboutActivity extends HicarAbsActivity {

    private TextView mTvAlbumTitle;
    private TextView deviceVer;
    private TextView appVer;

    private ImageView logoImg;
    private LinearLayout versionLayout;
    private TextView deviceVerText;
    private TextView appVerText;
    private TextView holinetTitil;
    private TextView holineTv;
    private TextView emailTitl;
    private TextView emailTv;
    private TextView websiteTitle;
    private TextView websiteTv;
    private LinearLayout holineLayout;
    private LinearLayout emailLayout;
    private LinearLayout websiteLayout;
    private LinearLayout appverLayout;
    private LinearLayout rightLayout;
    /** 应用版本行: 点击检查更新 */
    private UpdateCheckHandler updateCheckHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hicar_about_activity_layout);
        mTvAlbumTitle = (TextView) findViewById(R.id.tv_title);
        mTvAlbumTitle.setText(R.string.device_setting_about_device);

        deviceVer = (TextView) findViewById(R.id.terminal_version_tv);
        appVer = (TextView) findViewById(R.id.app_version_tv);
        // The app version is filled in from AppLib at once; the device version waits for the
        // lookup below.
        appVer.setText(AppLib.getInstance().appVer);

        findViewById(R.id.title_back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The device is found by the uuid and bssid extras together. With no extras, or no
        // matching device, the device version keeps whatever text the layout gives it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String uuid = bundle.getString("extra_uuid");
            String bssid = bundle.getString("extra_bssid");

            Device device = AppLib.getInstance().devMgr.getDevByUuidAndBssid(uuid, bssid);
            if (device != null) {
                deviceVer.setText(device.version);
            }
        }
        // initScreen must run first because it assigns appverLayout, which would still be null if
        // the handler were created before it.
        initScreen();
        updateCheckHandler = new UpdateCheckHandler(this, appverLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the update handler that onCreate set up after initScreen.
        updateCheckHandler.onDestroy();
    }

    /**
     * Finds the adjustable views and applies the first matching ratio branch, checking 3:4, then
     * 4:3, 16:9 and 24:9. If none matches, the layout's own sizes stay.
     */
    private void initScreen(){
        // Title bar sizing is the same for every ratio, so it is done before the branch.
        AdaptiveMgr.getInstance().initTitleScreen((ViewGroup) findViewById(R.id.title_back_layout));

        logoImg = (ImageView)findViewById(R.id.logo);
        versionLayout = (LinearLayout) findViewById(R.id.dev_version_ly);
        deviceVerText = (TextView) findViewById(R.id.device_ver_text);
        appVerText = (TextView) findViewById(R.id.app_ver_text);
        holinetTitil = (TextView) findViewById(R.id.holine_text);
        holineTv = (TextView) findViewById(R.id.tv_hot_line);
        emailTitl = (TextView) findViewById(R.id.email_text);
        emailTv = (TextView) findViewById(R.id.layout_email_tv);
        websiteTitle = (TextView) findViewById(R.id.website_text);
        websiteTv = (TextView) findViewById(R.id.layout_website_tv);
        holineLayout = (LinearLayout) findViewById(R.id.layout_holine);
        emailLayout = (LinearLayout) findViewById(R.id.layout_email);
        websiteLayout = (LinearLayout) findViewById(R.id.layout_website);
        appverLayout = (LinearLayout) findViewById(R.id.appver_layout);
        rightLayout = (LinearLayout) findViewById(R.id.right_layout);

        if(AdaptiveMgr.getInstance().isScreen3_4()){
            adapt3_4();
        }else if(AdaptiveMgr.getInstance().isScreen4_3()){
            adapt4_3();
        }else if(AdaptiveMgr.getInstance().isScreen16_9()){
            adapt16_9();
        }else if(AdaptiveMgr.getInstance().isScreen24_9()){
            adapt24_9();
        }
    }

    /**
     * For 3:4 screens each contact row is switched to vertical, so its children stack instead of
     * sitting side by side.
     */
    private void adapt3_4(){
        holineLayout.setOrientation(LinearLayout.VERTICAL);
        emailLayout.setOrientation(LinearLayout.VERTICAL);
        websiteLayout.setOrientation(LinearLayout.VERTICAL);

        // Logo size is passed as given, 185 by 172; AdaptiveMgr decides how these numbers become
        // pixels.
        AdaptiveMgr.setLinearParamsSite(logoImg, 185, 172);
        // setLinearParamsSite returns the view's params, so the height-scaled top margin is
        // written on that same object.
        AdaptiveMgr.setLinearParamsSite(versionLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).topMargin = AdaptiveMgr.getInstance().getScaleheigth(30);
        AdaptiveMgr.setLinearParamsSite(appverLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).topMargin = AdaptiveMgr.getInstance().getScaleheigth(20);
        rightLayout.setPadding(AdaptiveMgr.getInstance().getScaleheigth(60), 0, 0, 0);
        AdaptiveMgr.setLinearParamsSite(emailLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).topMargin = AdaptiveMgr.getInstance().getScaleheigth(70);
        AdaptiveMgr.setLinearParamsSite(websiteLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).topMargin = AdaptiveMgr.getInstance().getScaleheigth(70);

        // Two text sizes are used: 35 scaled for the version rows and 46 scaled for the contact
        // rows. Both are set in pixel units so the already scaled number is not scaled again by
        // screen density.
        int scaleTextSize = AdaptiveMgr.getInstance().getScaleheigth(35);
        deviceVer.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        deviceVerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        appVer.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        appVerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        scaleTextSize = AdaptiveMgr.getInstance().getScaleheigth(46);
        holinetTitil.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        holineTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        emailTitl.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        emailTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        websiteTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        websiteTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
    }

    /**
     * Same stacked rows as 3:4, with a larger logo (200 by 184), more left padding (70), tighter
     * contact spacing (60) and version text of 38.
     */
    private void adapt4_3(){
        holineLayout.setOrientation(LinearLayout.VERTICAL);
        emailLayout.setOrientation(LinearLayout.VERTICAL);
        websiteLayout.setOrientation(LinearLayout.VERTICAL);

        AdaptiveMgr.setLinearParamsSite(logoImg, 200, 184);
        AdaptiveMgr.setLinearParamsSite(versionLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).topMargin = AdaptiveMgr.getInstance().getScaleheigth(30);
        AdaptiveMgr.setLinearParamsSite(appverLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).topMargin = AdaptiveMgr.getInstance().getScaleheigth(20);
        rightLayout.setPadding(AdaptiveMgr.getInstance().getScaleheigth(70), 0, 0, 0);
        AdaptiveMgr.setLinearParamsSite(emailLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).topMargin = AdaptiveMgr.getInstance().getScaleheigth(60);
        AdaptiveMgr.setLinearParamsSite(websiteLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).topMargin = AdaptiveMgr.getInstance().getScaleheigth(60);

        int scaleTextSize = AdaptiveMgr.getInstance().getScaleheigth(38);
        deviceVer.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        deviceVerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        appVer.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        appVerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        scaleTextSize = AdaptiveMgr.getInstance().getScaleheigth(46);
        holinetTitil.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        holineTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        emailTitl.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        emailTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        websiteTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        websiteTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
    }

    /**
     * 16:9 keeps the rows' layout orientation. The logo grows to 240 by 224, and the right column
     * is pushed in by 130.
     */
    private void adapt16_9(){
        AdaptiveMgr.setLinearParamsSite(logoImg, 240, 224);
        AdaptiveMgr.setLinearParamsSite(versionLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).topMargin = AdaptiveMgr.getInstance().getScaleheigth(80);
        AdaptiveMgr.setLinearParamsSite(appverLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).topMargin = AdaptiveMgr.getInstance().getScaleheigth(30);
        rightLayout.setPadding(AdaptiveMgr.getInstance().getScaleheigth(130), 0, 0, 0);
        AdaptiveMgr.setLinearParamsSite(emailLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).topMargin = AdaptiveMgr.getInstance().getScaleheigth(150);
        AdaptiveMgr.setLinearParamsSite(websiteLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).topMargin = AdaptiveMgr.getInstance().getScaleheigth(150);

        // The only branch that sizes text from width, with getScaleWight(60), using one size for
        // both the version and contact rows.
        int scaleTextSize = AdaptiveMgr.getInstance().getScaleWight(60);
        deviceVer.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        deviceVerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        appVer.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        appVerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        holinetTitil.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        holineTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        emailTitl.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        emailTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        websiteTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        websiteTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
    }

    /**
     * 24:9 keeps layout orientation like 16:9, with a 212 by 200 logo, padding of 170, spacing of
     * 110 and one height-scaled size of 42 for all text.
     */
    private void adapt24_9(){
        AdaptiveMgr.setLinearParamsSite(logoImg, 212, 200);
        AdaptiveMgr.setLinearParamsSite(versionLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).topMargin = AdaptiveMgr.getInstance().getScaleheigth(70);
        AdaptiveMgr.setLinearParamsSite(appverLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).topMargin = AdaptiveMgr.getInstance().getScaleheigth(30);
        rightLayout.setPadding(AdaptiveMgr.getInstance().getScaleheigth(170), 0, 0, 0);
        AdaptiveMgr.setLinearParamsSite(emailLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).topMargin = AdaptiveMgr.getInstance().getScaleheigth(110);
        AdaptiveMgr.setLinearParamsSite(websiteLayout, AdaptiveMgr.WRAP_CONTENT, AdaptiveMgr.WRAP_CONTENT).topMargin = AdaptiveMgr.getInstance().getScaleheigth(110);

        int scaleTextSize = AdaptiveMgr.getInstance().getScaleheigth(42);
        deviceVer.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        deviceVerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        appVer.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        appVerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        holinetTitil.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        holineTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        emailTitl.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        emailTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        websiteTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
        websiteTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize);
    }
}
