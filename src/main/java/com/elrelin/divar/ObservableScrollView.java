package com.elrelin.divar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that notifies a listener on scroll changes
 */
public class ObservableScrollView extends ScrollView {

/**
 * Listener
 */
private Callback scrollListener;

/**
 * @see ScrollView#ScrollView(Context)
 */
public ObservableScrollView(Context context) {
    super(context);
}

/**
 * @see ScrollView#ScrollView(Context, AttributeSet)
 */
public ObservableScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
}

/**
 * @see ScrollView#ScrollView(Context, AttributeSet, int)
 */
public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
}

/**
 * @see ScrollView#onScrollChanged(int, int, int, int)
 */
@Override
protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    // The listener is told of every scroll change but gets no position. With none set, nothing is
    // called.
    super.onScrollChanged(l, t, oldl, oldt);

    if (scrollListener != null) {
        scrollListener.onComplete();
    }
}

/**
 * Set scroll listener
 *
 * @param l Scroll listener
 */
public void setOnScrollChangedListener(Callback l) {
    // Replaces any previous listener; null turns callbacks off.
    scrollListener = l;
}

}
