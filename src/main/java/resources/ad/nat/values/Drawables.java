package resources.ad.nat.values;

import com.brilavan.integrate.game.manager.R;

public class Drawables {
    public static final int blur = R.drawable.blur;
    public static final int native_close = R.drawable.native_close;
    public static final int native_msg_gif_bg = R.drawable.native_msg_gif_bg;
    public static final int native_msg_gif_border = R.drawable.native_msg_gif_border;
}
