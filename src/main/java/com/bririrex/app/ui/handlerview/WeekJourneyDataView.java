/*
 * A FrameLayout that only fills itself with layout_weekjourney_view and holds no state or
 * behaviour of its own.
 */
package com.bririrex.app.ui.handlerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cam.ddpplugin.R;

public class WeekJourneyDataView extends FrameLayout {
    /**
     * Every constructor inflates layout_weekjourney_view, including the attribute
     * constructors used by XML inflation.
     */
    public WeekJourneyDataView(@NonNull Context context) {
        super(context);
        // Passing this as the root attaches the inflated views as children of this frame, so the
        // layout file's root ends up nested inside it.
        inflate(context, R.layout.layout_weekjourney_view, this);
    }

    public WeekJourneyDataView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_weekjourney_view, this);
    }

    public WeekJourneyDataView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_weekjourney_view, this);
    }
}
