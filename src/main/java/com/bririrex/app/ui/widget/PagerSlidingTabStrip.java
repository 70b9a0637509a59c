/*
 * Keeps a row of equal-width tabs in step with a ViewPager. setViewPager stores the pager,
 * registers a page listener and builds one tab per adapter page. The listener records the scroll
 * position for the sliding indicator in onDraw and marks the selected tab, and a tab click sets
 * the pager's page. notifyDataSetChanged must follow setViewPager, since it reads the stored
 * pager.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager 的标签条：每页一个等宽标签，点击切换页面，当前页下方画指示条。
 * 适配器实现 IconTabProvider 时标签为图标，否则为页面标题文字。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * 以图标作标签的适配器提供每页的普通/选中图标
     */
    public interface IconTabProvider {
        Drawable getPageIconRes(int position);

        Drawable getPageSelectedIconRes(int position);
    }

    /**
     * Sole child of the scroll view; it holds tab i at child index i, because notifyDataSetChanged
     * adds the tabs in page order.
     */
    protected LinearLayout tabsContainer;
    protected ViewPager pager;
    protected int tabCount;
    /**
     * Icon side in pixels and label size in pixels.
     */
    protected int iconSize;
    protected int tabTextSize;
    /**
     * Whether icon tabs also show the page title below the icon.
     */
    protected boolean isIconShowText = true;
    /**
     * Position of a centre tab that shows only its icon; -1 for none.
     */
    protected int centerPosition = -1;

    /**
     * Page at the left of the current scroll, and the fraction from 0 to 1 scrolled towards the
     * next page, as reported by the pager.
     */
    private int currentPosition;
    private float currentPositionOffset;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int indicatorHeight;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Redraws on every scroll step so the indicator follows the finger.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            highlightTab(position);
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill viewport stretches the tab row to the strip's width so the weighted tabs fill it;
        // willNotDraw must be false, or onDraw and with it the indicator would never run.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        iconSize = dp(24);
        tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        indicatorHeight = dp(2);
        indicatorPaint.setColor(0xFF2271F2);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * The pager must already have its adapter.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // Removing first means that a repeated call with the same pager does not register the
        // listener twice.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /**
     * 按适配器重建全部标签
     */
    public void notifyDataSetChanged() {
        // Tabs are rebuilt from scratch, so their count and order match the adapter at the time of
        // the call.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            if (adapter instanceof IconTabProvider) {
                // Icon adapters supply only the normal icon here; a null title is shown as empty
                // text.
                addIconTab(i, ((IconTabProvider) adapter).getPageIconRes(i));
            } else {
                CharSequence title = adapter.getPageTitle(i);
                addTextTab(i, title == null ? "" : title.toString());
            }
        }
        // The indicator and the highlight start at the pager's current page rather than at page 0.
        currentPosition = pager.getCurrentItem();
        highlightTab(currentPosition);
    }

    protected boolean isCenterPosion(int position) {
        return position == centerPosition;
    }

    protected void addTextTab(int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        addTab(position, tab);
    }

    protected void addIconTab(int position, Drawable drawable) {
        ImageView tab = new ImageView(getContext());
        tab.setImageDrawable(drawable);
        tab.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addTab(position, tab);
    }

    /**
     * Tabs share the width equally; a click selects that page.
     */
    protected void addTab(final int position, View tab) {
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        // Zero width with weight 1 splits the row equally: five tabs in a 500 px row are 100 px
        // each.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        tabsContainer.addView(tab, position, lp);
    }

    /**
     * Marks the tab of the selected page; subclasses restyle the tabs as they need.
     */
    protected void highlightTab(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // Uses the selected state, so a tab's selector drawables or colour lists show which
            // page is current.
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing in the layout editor, when there are no tabs, or when the recorded
        // position has no tab.
        if (isInEditMode() || tabCount == 0 || currentPosition >= tabsContainer.getChildCount()) {
            return;
        }
        // The indicator slides from the current tab towards the next one as the page scrolls.
        View current = tabsContainer.getChildAt(currentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            // A linear blend of the two tabs' edges: tab 0 spanning 0 to 100, tab 1 spanning 100
            // to 200 and offset 0.25 give 25 to 125. The last tab never blends.
            left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
        }
        int height = getHeight();
        // The bar is indicatorHeight tall, 2 dp, and sits at the strip's bottom edge.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }
}
