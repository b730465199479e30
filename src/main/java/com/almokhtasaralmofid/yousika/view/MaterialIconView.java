/*
 * An ImageView subclass that only supplies the constructor used when it is inflated from a layout.
 */
package com.almokhtasaralmofid.yousika.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaterialIconView extends ImageView {

    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
