package resources.ad.nat.values;

import com.brilavan.integrate.game.manager.R;

public class Layouts {
    public static final int reward_activity_layout = R.layout.reward_activity_layout;
    public static final int native_reward_video_layout = R.layout.native_reward_video_layout;
    public static final int native_bottom_view = R.layout.native_bottom_view;
    public static final int native_gif_banner = R.layout.native_gif_banner;
}
