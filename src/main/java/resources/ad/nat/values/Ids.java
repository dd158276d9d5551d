package resources.ad.nat.values;

import com.brilavan.integrate.game.manager.R;

public class Ids {
    public static final int ad_container = R.id.ad_container;
    public static final int bottom_layout = R.id.bottom_layout;
    public static final int countDownView = R.id.countDownView;
    public static final int img_close = R.id.img_close;
    public static final int fl_mediaViewContainer = R.id.fl_mediaViewContainer;
    public static final int close_view = R.id.close_view;
    public static final int logo_view = R.id.logo_view;
    public static final int banner_bg = R.id.banner_bg;
    public static final int dialog_layout = R.id.dialog_layout;
    public static final int media_container = R.id.media_container;
    public static final int ad_logo = R.id.ad_logo;
    public static final int tv_tittle = R.id.tv_tittle;
    public static final int img_icon = R.id.img_icon;
    public static final int tv_desc = R.id.tv_desc;
    public static final int tv_btn = R.id.tv_btn;
    public static final int img_big = R.id.img_big;
}
