package free.vpn.unlimited.proxy.vivivpn.util.ad;

import android.app.Activity;

/**
 * Stand-in for the ad service's interstitial, which cannot be had here: it shows no ad, and
 * showInterstitial goes on to next at once, as a closed ad would.
 */
public class GoogleInterstitialAd {
    private final AdNext next;

    public interface AdNext {
        void next(int position);
    }

    public GoogleInterstitialAd(Activity activity, String unitName, AdNext next) {
        this.next = next;
    }

    public void showInterstitial() {
        next.next(0);
    }
}
