/*
 * Shows driving journey data in day, week and month tabs inside one FrameLayout. initData builds
 * each tab's view once, and onTabSel swaps the chosen one into the container. resetTab first
 * returns every header to the normal color and hides every underline, then onTabSel highlights the
 * picked tab.
 */
package com.bririrex.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cam.ddpplugin.R;
import com.bririrex.app.ui.handlerview.DayJourneyDataView;
import com.bririrex.app.ui.handlerview.MonthJourneyDataView;
import com.bririrex.app.ui.handlerview.WeekJourneyDataView;

public class DriveJourneyActivity extends AbsActionbarActivity implements View.OnClickListener {

    private LinearLayout dayTabLlayout;
    private LinearLayout weekTabLlayout;
    private LinearLayout monthTabLlayout;

    private TextView dayTitleTv;
    private TextView weekTitleTv;
    private TextView monthTitleTv;

    private View dayUnderLine;
    private View weekUnderLine;
    private View monthUnderLine;

    /**
     * Tab indexes passed from onClick to onTabSel; they have no meaning outside that switch.
     */
    private final int DAY_TAB       = 0;
    private final int WEEk_TAB      = 1;
    private final int MONTH_TAB     = 2;

    /**
     * Both colors are read once in initData; resetTab and onTabSel depend on them being set.
     */
    private int normalColor;
    private int selColor;

    //行程日视图
    private DayJourneyDataView dayJourneyDataView;
    private WeekJourneyDataView weekJourneyDataView;
    private MonthJourneyDataView monthJourneyDataView;
    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_journey);
        setTitle(getString(R.string.title_journey));
        initViews();
        initData();
        initListener();
    }

    private void initViews(){
        dayTabLlayout = (LinearLayout) findViewById(R.id.ll_tab_day);
        weekTabLlayout = (LinearLayout) findViewById(R.id.ll_tab_week);
        monthTabLlayout = (LinearLayout) findViewById(R.id.ll_tab_month);
        dayTitleTv = (TextView) findViewById(R.id.tv_day);
        weekTitleTv = (TextView) findViewById(R.id.tv_week);
        monthTitleTv = (TextView) findViewById(R.id.tv_month);
        dayUnderLine = findViewById(R.id.day_view_line);
        weekUnderLine = findViewById(R.id.week_view_line);
        monthUnderLine = findViewById(R.id.month_view_line);

        container = (FrameLayout) findViewById(R.id.data_conrtainer);
    }

    private void initData(){
        normalColor = getResources().getColor(R.color.color_000000);
        selColor = getResources().getColor(R.color.color_007dff);

        // All three views are created up front and reused, so each keeps its state across tab
        // switches.
        dayJourneyDataView = new DayJourneyDataView(this);
        weekJourneyDataView = new WeekJourneyDataView(this);
        monthJourneyDataView = new MonthJourneyDataView(this);
        // The day view is shown without going through onTabSel, so the headers keep their layout
        // appearance until the first tab click.
        container.addView(dayJourneyDataView);
    }

    private void initListener(){
        dayTabLlayout.setOnClickListener(this);
        weekTabLlayout.setOnClickListener(this);
        monthTabLlayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_tab_day:
                onTabSel(DAY_TAB);
                break;
            case R.id.ll_tab_week:
                onTabSel(WEEk_TAB);
                break;
            case R.id.ll_tab_month:
                onTabSel(MONTH_TAB);
                break;
        }
    }

    private void onTabSel(int index){
        resetTab();
        // Clearing the container first is required: re-adding a view that still has a parent, as
        // when the same tab is clicked twice, would throw.
        if(container.getChildCount()>0){
            container.removeAllViews();
        }
        switch (index){
            case DAY_TAB:
                dayUnderLine.setVisibility(View.VISIBLE);
                dayTitleTv.setTextColor(selColor);
                container.addView(dayJourneyDataView);
                break;
            case WEEk_TAB:
                weekUnderLine.setVisibility(View.VISIBLE);
                weekTitleTv.setTextColor(selColor);
                container.addView(weekJourneyDataView);
                break;
            case MONTH_TAB:
                monthUnderLine.setVisibility(View.VISIBLE);
                monthTitleTv.setTextColor(selColor);
                container.addView(monthJourneyDataView);
                break;
        }
    }

    private void resetTab(){
        // INVISIBLE rather than GONE keeps each underline's space, so the header row does not
        // shift when the selection moves.
        dayUnderLine.setVisibility(View.INVISIBLE);
        weekUnderLine.setVisibility(View.INVISIBLE);
        monthUnderLine.setVisibility(View.INVISIBLE);

        dayTitleTv.setTextColor(normalColor);
        weekTitleTv.setTextColor(normalColor);
        monthTitleTv.setTextColor(normalColor);
    }

    @Override
    protected boolean needReconnectApNetwork() {
        // This screen never asks the base class to reconnect the AP network.
        return false;
    }
}
