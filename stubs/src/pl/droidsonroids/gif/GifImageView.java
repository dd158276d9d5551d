package pl.droidsonroids.gif;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for android-gif-drawable's GifImageView, whose AAR needs a native library built for
 * Android: a plain ImageView (it shows the first frame of what it is given).
 */
public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }
}
