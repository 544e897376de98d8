/*
 * Stand-in for the support library's AppCompatTextView, which ClassSelectorMainTabLine extends;
 * here it is a plain framework TextView.
 */
package android.support.v7.widget;

import android.content.Context;
import android.widget.TextView;

/**
 * Only the Context constructor exists here. The support library class also has AttributeSet
 * constructors, which layout inflation uses.
 */
public class AppCompatTextView extends TextView {
    public AppCompatTextView(Context context) {
        super(context);
    }
}
