package ad.res.view.values;

import com.brilavan.integrate.game.manager.R;

public class Drawables {
    public static final int blur = R.drawable.blur;
}
