/*
 * Custom title bar view that inflates its own layout and forwards clicks on its back area and its
 * function button to a single listener supplied by the caller. The function button's text and left
 * icon and the title text can be changed after inflation.
 */
package com.bririrex.app.ui.widget.customactionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cam.ddpplugin.R;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.ui.util.DrawableUtils;

/**
 * 自定义标题栏，包含返回按钮、功能按钮和标题
 */
public class CustomActionBar extends LinearLayout implements View.OnClickListener{

    private LinearLayout rootLayout;
    private ViewGroup backLayout;
    private TextView funcBtn,titileTv;
    private OnClickListener onClickListener;
    
    /**
     * Both constructors run initView before initListener, because initListener attaches click
     * handlers to the views that initView looks up.
     */
    public CustomActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initListener();
    }
    
    public CustomActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
        initListener();
    }

    private void initView(Context context) {
        View rootView = inflate(context, R.layout.custom_actionbar_layout, this);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.root);
        backLayout = (ViewGroup) rootView.findViewById(R.id.icon_back);
        funcBtn = (TextView) rootView.findViewById(R.id.icon_function);
        titileTv = (TextView) rootView.findViewById(R.id.title);
    }
    
    private void initListener(){
        backLayout.setOnClickListener(this);
        funcBtn.setOnClickListener(this);
    }
    
    /**
     * The override only stores the listener and never attaches it to the bar itself, so taps on
     * the bar's own background are not reported. Only the two child clicks handled in onClick
     * reach it.
     */
    @Override
    public void setOnClickListener(OnClickListener l){
        this.onClickListener = l;
    }
    

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_back:
                if(onClickListener != null){
                    onClickListener.onClick(v);
                }
                break;
            case R.id.icon_function:
                if(onClickListener != null){
                    onClickListener.onClick(v);
                }
                break;
            default:
                break;
        }
    }

    
    public void setFuncBtnIcon(int resId){
        DrawableUtils.updateLeftDrawable(getContext(), funcBtn, resId);
    }
    
    public void setFuncBtnTxt(String txt){
        funcBtn.setText(txt);
    }
    
    /**
     * A null or empty title is ignored, so the previous text stays on screen rather than being
     * cleared.
     */
    public void setTitle(String  title){
        if(!StringUtils.isEmpty(title) && titileTv!=null){
            titileTv.setText(title);
        }
    }
    
    

}
