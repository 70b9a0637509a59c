package com.bririrex.app.ui.handlerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cam.ddpplugin.R;

public class WeekJourneyDataView extends FrameLayout {
    /**
     * Only this constructor inflates layout_weekjourney_view. Views built through the attribute
     * constructors, as XML inflation does, stay an empty frame.
     */
    public WeekJourneyDataView(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.layout_weekjourney_view, this);
    }

    public WeekJourneyDataView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WeekJourneyDataView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
