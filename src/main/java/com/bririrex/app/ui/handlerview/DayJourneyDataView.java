/*
 * A frame whose content is the day-journey layout, inflated into it by each constructor.
 */
package com.bririrex.app.ui.handlerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cam.ddpplugin.R;

public class DayJourneyDataView extends FrameLayout {
    /**
     * Every constructor inflates the layout, including the attribute constructors used by XML
     * inflation.
     */
    public DayJourneyDataView(@NonNull Context context) {
        super(context);
        // Passing this as the root attaches the inflated views as children of this frame, so the
        // layout's top element sits nested inside it.
        inflate(context, R.layout.layout_dayjourney_view, this);

    }

    public DayJourneyDataView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_dayjourney_view, this);
    }

    public DayJourneyDataView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_dayjourney_view, this);
    }
}
