/*
 * Bottom tab strip for a ViewPager whose icon tabs can carry a caption under the icon. addIconTab
 * builds each tab either as a bare ImageView or, when captions are on and isCenterPosion returns
 * false, as a vertical LinearLayout with the icon at index 0 and the caption at index 1.
 * highlightTab later reaches the tabs through tabsContainer and depends on that child order. It
 * swaps each tab's icon between the adapter's normal and selected drawables and restyles captions,
 * with a separate look when GlobalConfig reports a car version.
 */
package com.bririrex.app.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cam.ddpplugin.R;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.ui.util.DisplayUtils;

/**
 * 首页fragment 底部的tab 控件 (ViewPager indicator 控件 ）
 */
public class HomePagerSlidingTabStrip extends PagerSlidingTabStrip {


    public HomePagerSlidingTabStrip(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
    }

    public HomePagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomePagerSlidingTabStrip(Context context) {
        super(context);
    }

    /**
     * Child indices inside a captioned tab. addIconTab inserts children in this order and
     * highlightTab casts them by these indices, so both must change together.
     */
    private static final int IMG_POS = 0;
    private static final int TEXT_POS = 1;

    @Override
    protected void addIconTab(final int position, Drawable drawable) {
        // tab starts as the icon and is replaced by its wrapping layout when a caption is added,
        // so addTab always receives the outermost view.
        View tab = new ImageView(getContext());
        ImageView iv = (ImageView) tab;
        iv.setImageDrawable(drawable);
        iv.setAdjustViewBounds(true);
        if (isIconShowText) {
            //底部菜单图标下方显示文字
            if (!isCenterPosion(position)) {
                // The icon gets an iconSize square. The caption spans the full width, sits 5 dp
                // below the icon on car versions and 2 dp otherwise, and starts in the unselected
                // color until highlightTab restyles it.
                FrameLayout.LayoutParams ivParams = new FrameLayout.LayoutParams(iconSize, iconSize);
                LinearLayout linearLayout = new LinearLayout(getContext());
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setGravity(Gravity.CENTER);
                linearLayout.addView(tab, IMG_POS, ivParams);
                TextView t = new TextView(getContext());
                t.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
                t.setGravity(Gravity.CENTER);
                t.setTextColor(getContext().getResources().getColor(R.color.widget_home_pager_tab_text_unselect_color));
                // toString is called on the adapter's page title, so the title must not be null.
                t.setText(pager.getAdapter().getPageTitle(position).toString());
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.topMargin = DisplayUtils.dip2px(getContext(), GlobalConfig.isCarVersion() ? 5 : 2);
                linearLayout.addView(t, TEXT_POS, lp);
                tab = linearLayout;
            }
        }
        addTab(position, tab);
    }

    /**
     * Filled lazily on the first highlightTab call. The four entries are indexed by tab position
     * and all come from the same resource; position 4 and above falls back to entry 0.
     */
    private int[] textSelectColors;//注意透明度
    private int textUnSelectColor;

    @Override
    protected void highlightTab(int position) {
        if (null == textSelectColors) {
            Resources res = getContext().getResources();
            textSelectColors = new int[4];
            textSelectColors[0] = res.getColor(R.color.black_full);
            textSelectColors[1] = res.getColor(R.color.black_full);
            textSelectColors[2] = res.getColor(R.color.black_full);
            textSelectColors[3] = res.getColor(R.color.black_full);
            textUnSelectColor = res.getColor(R.color.color_2b2f33);//未选中时的效果
        }
            // Only adapters that implement IconTabProvider are restyled; for any other adapter
            // this method changes nothing.
            if (pager.getAdapter() instanceof IconTabProvider) {

                // Every tab except the selected one is reset to its normal icon first, then the
                // selected tab is styled, so after each call exactly one tab shows the selected
                // look.
                for (int i = 0; i < tabCount; i++) {
                    if (i != position) {
                        View tabView = tabsContainer.getChildAt(i);
                        //底部菜单图标下方显示文字
                        if (tabView instanceof LinearLayout) {
                            ((ImageView) ((ViewGroup) tabView).getChildAt(IMG_POS)).setImageDrawable(((IconTabProvider) pager.getAdapter()).getPageIconRes(i));
                            ((ImageView) ((ViewGroup) tabView).getChildAt(IMG_POS)).setAdjustViewBounds(true);
                            // On car versions, unselected captioned tabs get a divider background
                            // and a gray caption, and the bold flag is left as it was.
                            if (GlobalConfig.isCarVersion()) {
                                tabView.setBackgroundResource(R.drawable.car_divide);
                                ((TextView) ((ViewGroup) tabView).getChildAt(TEXT_POS)).setTextColor(getResources().getColor(R.color.gray_8d959d));
                            } else {
                                ((TextView) ((ViewGroup) tabView).getChildAt(TEXT_POS)).setTextColor(textUnSelectColor);
                                ((TextView) ((ViewGroup) tabView).getChildAt(TEXT_POS)).getPaint().setFakeBoldText(false);
                            }
                        } else {
                            ((ImageView) tabView).setImageDrawable(((IconTabProvider) pager.getAdapter()).getPageIconRes(i));
                            ((ImageView) tabView).setAdjustViewBounds(true);
                        }
                    }
                }

                // Plain ImageView tabs, such as the center one, only have their icon swapped;
                // captioned tabs also get color and bold changes.
                View tabView = tabsContainer.getChildAt(position);
                //底部菜单图标下方显示文字
                if (tabView instanceof LinearLayout) {
                    ((ImageView) ((ViewGroup) tabView).getChildAt(IMG_POS)).setImageDrawable(((IconTabProvider) pager.getAdapter()).getPageSelectedIconRes(position));
                    ((ImageView) ((ViewGroup) tabView).getChildAt(IMG_POS)).setAdjustViewBounds(true);
                    if (GlobalConfig.isCarVersion()) {
                        tabView.setBackgroundColor(getResources().getColor(R.color.blue_2271f2));
                        ((TextView) ((ViewGroup) tabView).getChildAt(TEXT_POS)).setTextColor(getResources().getColor(R.color.white_efecf2));
                    } else {
                        // Keeps the index inside the four-entry color array; for example, position
                        // 5 uses entry 0.
                        int pos = position;
                        if (textSelectColors.length <= position) {
                            pos = 0;
                        }


                        ((TextView) ((ViewGroup) tabView).getChildAt(TEXT_POS)).setTextColor(textSelectColors[pos]);
                        ((TextView) ((ViewGroup) tabView).getChildAt(TEXT_POS)).getPaint().setFakeBoldText(true);
                    }
                } else {
                    ((ImageView) tabView).setImageDrawable(((IconTabProvider) pager.getAdapter()).getPageSelectedIconRes(position));
                    ((ImageView) tabView).setAdjustViewBounds(true);
                }
            }
    }
}
