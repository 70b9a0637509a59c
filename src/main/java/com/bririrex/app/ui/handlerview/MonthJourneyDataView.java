/*
 * A frame whose content is the month-journey layout, inflated into it by each constructor.
 */
package com.bririrex.app.ui.handlerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cam.ddpplugin.R;

public class MonthJourneyDataView extends FrameLayout {

    /**
     * Every constructor inflates the layout, including the attribute constructors used by XML
     * inflation.
     */
    public MonthJourneyDataView(@NonNull Context context) {
        super(context);
        // Passing this as the root attaches the inflated views as children of this frame, so no
        // separate addView call is needed.
        inflate(context, R.layout.layout_monthjourney_view, this);

    }

    public MonthJourneyDataView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_monthjourney_view, this);
    }

    public MonthJourneyDataView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_monthjourney_view, this);
    }
}
