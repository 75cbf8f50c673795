/*
 * Sets up a full-width native express ad 100 dp high in a list row; the ad listener shows it once
 * an ad loads and hides it again on failure.
 */
package dkc.video.vcast.ui.adapters;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import dkc.video.vcast.R;

/**
 * The ad card row of the history lists. The card stays out of sight until an ad is loaded.
 */
public class NativeAdViewHolder extends BaseListViewHolder {
    private final NativeExpressAdView adView;

    public NativeAdViewHolder(View itemView) {
        super(itemView);
        adView = (NativeExpressAdView) itemView.findViewById(R.id.adView);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 100));
        // Starting hidden keeps an empty card from taking space while the request is pending.
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Each call sends a new ad request, so a row that is bound again loads a fresh ad.
     */
    public void bind() {
        adView.loadAd(new AdRequest.Builder().build());
    }
}
