package free.vpn.unlimited.proxy.vivivpn.util.ad;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad service's banner, which cannot be had here: it shows no ad.
 */
public class ADUtils {
    public void bannerAD(FrameLayout container, Activity activity, String unitName) {
    }
}
