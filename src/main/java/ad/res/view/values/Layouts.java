package ad.res.view.values;

import com.brilavan.integrate.game.manager.R;

public class Layouts {
    public static final int native_splash_view = R.layout.native_splash_view;
    public static final int native_splash_view_landscape = R.layout.native_splash_view_landscape;
    public static final int native_plaque_dialog27 = R.layout.native_plaque_dialog27;
}
