package com.bririrex.app.ui.activity;

import android.app.Activity;

/**
 * 视频直播界面
 */

public class LivePlayerActivity extends Activity
{
}
