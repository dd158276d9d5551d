package ad.res.view.values;

import com.brilavan.integrate.game.manager.R;

public class ViewIds {
    public static final int app_name = R.id.app_name;
    public static final int app_version = R.id.app_version;
    public static final int app_icon = R.id.app_icon;
    public static final int title_text = R.id.title_text;
    public static final int desc_text = R.id.desc_text;
    public static final int close_view = R.id.close_view;
    public static final int fl_mediaViewContainer = R.id.fl_mediaViewContainer;
    public static final int dialog_dy_btn = R.id.dialog_dy_btn;
    public static final int dialog_btn = R.id.dialog_btn;
    public static final int logo_view = R.id.logo_view;
    public static final int dialog_layout = R.id.dialog_layout;
    public static final int img_big = R.id.img_big;
    public static final int li_layout = R.id.li_layout;
    public static final int dialog_close = R.id.dialog_close;
}
