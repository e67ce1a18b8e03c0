package com.ralladex.wifi.discover.nativeTemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame that holds a native ad template; the screens only show or hide it.
 */
public class TemplateView extends FrameLayout {

    /**
     * Only the inflation constructor exists, so it is made from layout XML.
     */
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
