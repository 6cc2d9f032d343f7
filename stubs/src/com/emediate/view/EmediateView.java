// Plain stand-in for the Emediate ad view (com.emediate.view.EmediateView): inflatable from XML, fetches and shows no ads.
package com.emediate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class EmediateView extends FrameLayout {

    public EmediateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdsRefreshRate(int seconds) {
    }

    public void fetchCampaignByFinalUrl(String url) {
    }

    public void stopService() {
    }
}
