package com.IxtaZa.apps;

import android.content.res.Resources;
import android.widget.ImageView;

final class ImageUtils {
    
    private ImageUtils() {
    }
    
    /** Shows the drawable resource in the view. */
    static void setImage(ImageView view, Resources resources, int drawableId) {
        view.setImageDrawable(resources.getDrawable(drawableId));
    }
}
