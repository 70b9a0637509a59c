/*
 * Shows a connection help screen for a device, with sizes adjusted to the screen's aspect ratio.
 * On creation it sets the title and looks up a device from the "extra_uuid" and "extra_bssid"
 * intent extras; the retry button stays visible only when that lookup finds a device. The retry
 * button returns RESULT_OK to the caller and closes, while the back area closes without setting a
 * result. initScreen then binds the text views and runs one of four adapt methods, chosen by
 * AdaptiveMgr, which set pixel text sizes, margins and padding from getScaleheigth values.
 */
package com.bririrex.app.ui.hicar.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cam.ddpplugin.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.ui.hicar.AdaptiveMgr;

public class HicarHelpActivity extends HicarAbsActivity {

    private TextView       mTvAlbumTitle;

    private TextView searchText;
    private TextView searchInfo;
    private TextView addText;
    private TextView addInfo;
    private TextView connectText;
    private LinearLayout helpContentLayout;
    private Button connetBtn;
    /**
     * Stays null when the activity is started without extras or the lookup finds nothing, and null
     * is what hides the retry button.
     */
    private Device curConnectDev;//当前连接设备

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hicar_help_activity_layout);
        mTvAlbumTitle = (TextView) findViewById(R.id.tv_title);
        mTvAlbumTitle.setText(R.string.device_search_connected_help_text);

        // Extras can be absent when the starting intent carries none, in which case no lookup is
        // made and curConnectDev keeps its null default.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            String uuid = bundle.getString("extra_uuid");
            String bssid = bundle.getString("extra_bssid");
            // Either string is null if its key was not put in the extras; the device manager
            // receives the pair exactly as read.
            curConnectDev = AppLib.getInstance().devMgr.getDevByUuidAndBssid(uuid,bssid);
        }
        connetBtn= (Button) findViewById(R.id.try_connect);
        // GONE removes the button from layout as well as from sight, so its click listener below
        // can never fire in this case.
        if(curConnectDev == null){
            connetBtn.setVisibility(View.GONE);
        }

        findViewById(R.id.title_back_layout).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // finish() without setResult leaves the Android default result, RESULT_CANCELED,
                // so the caller can tell a plain back press from a retry request.
                finish();
            }
        });
        connetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK is the only signal sent back; no device data is put in the result, so
                // the caller must already know which device to retry.
                setResult(RESULT_OK);
                finish();
            }
        });

        // Must run after setContentView and after connetBtn is assigned, because initScreen and
        // every adapt method call findViewById and use connetBtn.
        initScreen();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    @Override protected void onResume() {
        super.onResume();
        // Publishes this activity in a field on the application object each time it returns to the
        // foreground, so that field follows the most recently resumed activity.
        VApplication.getApplication().curActivity = this;
    }

    private void initScreen() {
        // The title bar is scaled by AdaptiveMgr separately from the body, which the adapt methods
        // below handle.
        AdaptiveMgr.getInstance().initTitleScreen((ViewGroup) findViewById(R.id.title_back_layout));
        connectText = (TextView) findViewById(R.id.connet_fail_text);
        searchText = (TextView) findViewById(R.id.search_fail_text);
        searchInfo = (TextView) findViewById(R.id.search_fail_info);
        addText = (TextView) findViewById(R.id.add_fail_text);
        addInfo = (TextView) findViewById(R.id.add_fail_info);
        helpContentLayout = (LinearLayout) findViewById(R.id.help_content);

        // The checks run in order and the first matching ratio wins; if none match, no adapt
        // method runs and every view keeps the sizes from the XML layout.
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

    //3 : 4
    private void adapt3_4() {
        //第一行
        int connectTextHeight = AdaptiveMgr.getInstance().getScaleheigth(45.f);
        // getScaleheigth returns whole pixels, so COMPLEX_UNIT_PX is used to stop setTextSize from
        // applying the display density a second time.
        connectText.setTextSize(TypedValue.COMPLEX_UNIT_PX,connectTextHeight);
        //第二，三行
        int textHeight = AdaptiveMgr.getInstance().getScaleheigth(40.f);
        searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textHeight);
        addText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textHeight);

        // These casts require the text views to sit directly inside a LinearLayout, and
        // help_content and the button inside a RelativeLayout; moving them to another parent type
        // in the layout XML throws ClassCastException here.
        LinearLayout.LayoutParams addTextParams = (LinearLayout.LayoutParams) addText.getLayoutParams();
        // The params are changed in place with no setLayoutParams or requestLayout call, which
        // relies on this running from onCreate before the first layout pass.
        addTextParams.topMargin = AdaptiveMgr.getInstance().getScaleheigth(50.f);
        LinearLayout.LayoutParams searchTextParams = (LinearLayout.LayoutParams) searchText.getLayoutParams();
        searchTextParams.topMargin = AdaptiveMgr.getInstance().getScaleheigth(40.f);
        LinearLayout.LayoutParams searchInfoParams = (LinearLayout.LayoutParams) searchInfo.getLayoutParams();
        searchInfoParams.topMargin = AdaptiveMgr.getInstance().getScaleheigth(30.f);
        LinearLayout.LayoutParams addInfoParams = (LinearLayout.LayoutParams) addInfo.getLayoutParams();
        addInfoParams.topMargin = AdaptiveMgr.getInstance().getScaleheigth(30.f);

        // Left and right margins for the help block are scaled with getScaleheigth, the same
        // height-based scale used for the vertical values.
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) helpContentLayout.getLayoutParams();
        contentParams.leftMargin = AdaptiveMgr.getInstance().getScaleheigth(26.f);
        contentParams.bottomMargin = AdaptiveMgr.getInstance().getScaleheigth(40.f);
        contentParams.rightMargin = AdaptiveMgr.getInstance().getScaleheigth(61.f);
        //第四，五行
        int infoTextHeight = AdaptiveMgr.getInstance().getScaleheigth(34.f);
        searchInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX,infoTextHeight);
        addInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX,infoTextHeight);
        //按键
        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) connetBtn.getLayoutParams();
        buttonParams.topMargin = AdaptiveMgr.getInstance().getScaleheigth(60.f);
        buttonParams.rightMargin = AdaptiveMgr.getInstance().getScaleheigth(61.f);
        int buttonPadding = AdaptiveMgr.getInstance().getScaleheigth(15.f);
        // Horizontal padding is twice the vertical: if getScaleheigth(15) gives 15 px, the button
        // gets 30 px left and right and 15 px top and bottom.
        connetBtn.setPadding(2*buttonPadding,buttonPadding,2*buttonPadding,buttonPadding);
        int buttonTextHeight = AdaptiveMgr.getInstance().getScaleheigth(32.f);
        connetBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,buttonTextHeight);
    }


    //4 : 3
    private void adapt4_3() {
        //第一行
        int connectTextHeight = AdaptiveMgr.getInstance().getScaleheigth(45.f);
        // Same structure as the 3:4 case; the differences are addText's top margin (40 instead of
        // 50) and the button's margins and padding.
        connectText.setTextSize(TypedValue.COMPLEX_UNIT_PX,connectTextHeight);
        //第二，三行
        int textHeight = AdaptiveMgr.getInstance().getScaleheigth(40.f);
        searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textHeight);
        addText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textHeight);

        LinearLayout.LayoutParams addTextParams = (LinearLayout.LayoutParams) addText.getLayoutParams();
        addTextParams.topMargin = AdaptiveMgr.getInstance().getScaleheigth(40.f);
        LinearLayout.LayoutParams searchTextParams = (LinearLayout.LayoutParams) searchText.getLayoutParams();
        searchTextParams.topMargin = AdaptiveMgr.getInstance().getScaleheigth(40.f);
        LinearLayout.LayoutParams searchInfoParams = (LinearLayout.LayoutParams) searchInfo.getLayoutParams();
        searchInfoParams.topMargin = AdaptiveMgr.getInstance().getScaleheigth(30.f);
        LinearLayout.LayoutParams addInfoParams = (LinearLayout.LayoutParams) addInfo.getLayoutParams();
        addInfoParams.topMargin = AdaptiveMgr.getInstance().getScaleheigth(30.f);

        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) helpContentLayout.getLayoutParams();
        contentParams.leftMargin = AdaptiveMgr.getInstance().getScaleheigth(26.f);
        contentParams.bottomMargin = AdaptiveMgr.getInstance().getScaleheigth(40.f);
        contentParams.rightMargin = AdaptiveMgr.getInstance().getScaleheigth(61.f);
        //第四，五行
        int infoTextHeight = AdaptiveMgr.getInstance().getScaleheigth(34.f);
        searchInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX,infoTextHeight);
        addInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX,infoTextHeight);
        //按键
        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) connetBtn.getLayoutParams();
        // The button sits closer to the content than in 3:4 (38 against 60) and its right margin
        // is 60, one less than the content's 61.
        buttonParams.topMargin = AdaptiveMgr.getInstance().getScaleheigth(38.f);
        buttonParams.rightMargin = AdaptiveMgr.getInstance().getScaleheigth(60.f);
        int buttonPadding = AdaptiveMgr.getInstance().getScaleheigth(18.f);
        // Horizontal padding is four times the vertical: a scaled 18 px gives 72 px left and right
        // and 18 px top and bottom.
        connetBtn.setPadding(4*buttonPadding,buttonPadding,4*buttonPadding,buttonPadding);
        int buttonTextHeight = AdaptiveMgr.getInstance().getScaleheigth(32.f);
        connetBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,buttonTextHeight);
    }

    //16 : 9
    private void adapt16_9() {
        //第一行
        int connectTextHeight = AdaptiveMgr.getInstance().getScaleheigth(56.f);
        // Uses the largest sizes of the four ratios: 56 for the first line, 52 for the next two
        // and 46 for the info lines.
        connectText.setTextSize(TypedValue.COMPLEX_UNIT_PX,connectTextHeight);
        //第二，三行
        int textHeight = AdaptiveMgr.getInstance().getScaleheigth(52.f);
        searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textHeight);
        addText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textHeight);
        //第四，五行
        int infoTextHeight = AdaptiveMgr.getInstance().getScaleheigth(46.f);
        searchInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX,infoTextHeight);
        addInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX,infoTextHeight);

        LinearLayout.LayoutParams addTextParams = (LinearLayout.LayoutParams) addText.getLayoutParams();
        addTextParams.topMargin = AdaptiveMgr.getInstance().getScaleheigth(50.f);
        LinearLayout.LayoutParams searchTextParams = (LinearLayout.LayoutParams) searchText.getLayoutParams();
        searchTextParams.topMargin = AdaptiveMgr.getInstance().getScaleheigth(50.f);
        LinearLayout.LayoutParams searchInfoParams = (LinearLayout.LayoutParams) searchInfo.getLayoutParams();
        searchInfoParams.topMargin = AdaptiveMgr.getInstance().getScaleheigth(40.f);
        LinearLayout.LayoutParams addInfoParams = (LinearLayout.LayoutParams) addInfo.getLayoutParams();
        addInfoParams.topMargin = AdaptiveMgr.getInstance().getScaleheigth(40.f);


        // The 104 right margin here equals the button's right margin below, as in the 3:4 and 24:9
        // cases (61 and 65).
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) helpContentLayout.getLayoutParams();
        contentParams.leftMargin = AdaptiveMgr.getInstance().getScaleheigth(36.f);
        contentParams.bottomMargin = AdaptiveMgr.getInstance().getScaleheigth(40.f);
        contentParams.rightMargin = AdaptiveMgr.getInstance().getScaleheigth(104.f);
        //按键
        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) connetBtn.getLayoutParams();
        buttonParams.topMargin = AdaptiveMgr.getInstance().getScaleheigth(50.f);
        buttonParams.rightMargin = AdaptiveMgr.getInstance().getScaleheigth(104.f);
        // Padding matches the 4:3 case (18 with a factor of 4), but the button text is 52 rather
        // than 32, the same size as the second and third lines.
        int buttonPadding = AdaptiveMgr.getInstance().getScaleheigth(18.f);
        connetBtn.setPadding(4*buttonPadding,buttonPadding,4*buttonPadding,buttonPadding);
        int buttonTextHeight = AdaptiveMgr.getInstance().getScaleheigth(52.f);
        connetBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,buttonTextHeight);
    }

    //24 : 9
    private void adapt24_9() {
        //第一行
        int connectTextHeight = AdaptiveMgr.getInstance().getScaleheigth(42.f);
        // The first line is smaller here (42) than in any other ratio, while the second and third
        // lines match 3:4 and 4:3 at 40.
        connectText.setTextSize(TypedValue.COMPLEX_UNIT_PX,connectTextHeight);
        //第二，三行
        int textHeight = AdaptiveMgr.getInstance().getScaleheigth(40.f);
        searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textHeight);
        addText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textHeight);
        //第四，五行
        int infoTextHeight = AdaptiveMgr.getInstance().getScaleheigth(36.f);
        searchInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX,infoTextHeight);
        addInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX,infoTextHeight);


        LinearLayout.LayoutParams addTextParams = (LinearLayout.LayoutParams) addText.getLayoutParams();
        addTextParams.topMargin = AdaptiveMgr.getInstance().getScaleheigth(45.f);
        LinearLayout.LayoutParams searchTextParams = (LinearLayout.LayoutParams) searchText.getLayoutParams();
        searchTextParams.topMargin = AdaptiveMgr.getInstance().getScaleheigth(45.f);
        LinearLayout.LayoutParams searchInfoParams = (LinearLayout.LayoutParams) searchInfo.getLayoutParams();
        searchInfoParams.topMargin = AdaptiveMgr.getInstance().getScaleheigth(40.f);
        LinearLayout.LayoutParams addInfoParams = (LinearLayout.LayoutParams) addInfo.getLayoutParams();
        addInfoParams.topMargin = AdaptiveMgr.getInstance().getScaleheigth(40.f);

        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) helpContentLayout.getLayoutParams();
        contentParams.leftMargin = AdaptiveMgr.getInstance().getScaleheigth(24.f);
        contentParams.bottomMargin = AdaptiveMgr.getInstance().getScaleheigth(40.f);
        contentParams.rightMargin = AdaptiveMgr.getInstance().getScaleheigth(65.f);
        //按键
        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) connetBtn.getLayoutParams();
        // The button's top margin is far larger here (154) than in the other ratios, where it is
        // 38 to 60.
        buttonParams.topMargin = AdaptiveMgr.getInstance().getScaleheigth(154.f);
        buttonParams.rightMargin = AdaptiveMgr.getInstance().getScaleheigth(65.f);
        int buttonPadding = AdaptiveMgr.getInstance().getScaleheigth(18.f);
        // Horizontal padding is three times the vertical, between the 3:4 factor of 2 and the
        // factor of 4 used for 4:3 and 16:9: a scaled 18 px gives 54 px left and right.
        connetBtn.setPadding(3*buttonPadding,buttonPadding,3*buttonPadding,buttonPadding);
        int buttonTextHeight = AdaptiveMgr.getInstance().getScaleheigth(40.f);
        connetBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,buttonTextHeight);
    }
}
