/*
 * Minimal base activity that only applies fade animations when opening and closing, without the
 * boot checks, timing or status-bar handling of the fuller base class. Subclasses can override the
 * four animation getters to change the transition.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cam.ddpplugin.R;
import com.bririrex.app.ui.IAnimAdapter;

public class AbsDftActivity extends AppCompatActivity implements IAnimAdapter {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //切换动画效果
        overridePendingTransition(getOpenEnter(),getOpenExit());
        // The transition is set before super.onCreate so it applies to this launch.
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
        // The close fade is set after super.finish so it replaces the default exit animation.
        overridePendingTransition(getCloseEnter(), getCloseExit());
    }

    @Override
    public int getCloseEnter() {
        return R.anim.window_fade_close_enter;
    }

    @Override
    public int getCloseExit() {
        return R.anim.window_fade_close_exit;
    }

    @Override
    public int getOpenEnter() {
        return R.anim.window_fade_open_enter;
    }

    @Override
    public int getOpenExit() {
        return R.anim.window_fade_open_exit;
    }
}
