// Stand-in for the IQzone postitial ads SDK (ad service, not served). It keeps its listeners;
// when the app resumes it requests and retrieves a plain placeholder ad (requested, retrieved,
// suitable, loaded), and when the app is left it shows that ad (impression, app done). The ad
// is a placeholder view over the left activity, which a tap removes.
package com.IQzone.postitial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.IQzone.postitial.launcher.AdLoadedListener;
import com.IQzone.postitial.launcher.OnAdImpressionListener;
import com.IQzone.postitial.launcher.OnAdRequestedListener;
import com.IQzone.postitial.launcher.OnAdRetrievedListener;
import com.IQzone.postitial.launcher.OnAdSuitableListener;
import com.IQzone.postitial.launcher.OnAdTimeoutListener;
import com.IQzone.postitial.launcher.OnAppDoneListener;

import java.util.ArrayList;
import java.util.List;

public class Postitial {
    private static Postitial instance;

    private final List<AdLoadedListener> loaded = new ArrayList<AdLoadedListener>();
    private final List<OnAdImpressionListener> impression = new ArrayList<OnAdImpressionListener>();
    private final List<OnAdRequestedListener> requested = new ArrayList<OnAdRequestedListener>();
    private final List<OnAdRetrievedListener> retrieved = new ArrayList<OnAdRetrievedListener>();
    private final List<OnAdSuitableListener> suitable = new ArrayList<OnAdSuitableListener>();
    private final List<OnAdTimeoutListener> timeout = new ArrayList<OnAdTimeoutListener>();
    private final List<OnAppDoneListener> appDone = new ArrayList<OnAppDoneListener>();
    private boolean adReady;

    public static synchronized Postitial initialize(Context context) {
        if (instance == null) {
            instance = new Postitial();
        }
        return instance;
    }

    public void addOnAdLoadedListener(AdLoadedListener l) {
        loaded.add(l);
    }

    public void addOnAdImpressionListener(OnAdImpressionListener l) {
        impression.add(l);
    }

    public void addOnAdRequestedListener(OnAdRequestedListener l) {
        requested.add(l);
    }

    public void addOnAdRetrievedListener(OnAdRetrievedListener l) {
        retrieved.add(l);
    }

    public void addOnAdSuitableListener(OnAdSuitableListener l) {
        suitable.add(l);
    }

    public void addOnAdTimeoutListener(OnAdTimeoutListener l) {
        timeout.add(l);
    }

    public void addOnAppDoneListener(OnAppDoneListener l) {
        appDone.add(l);
    }

    public void onResumed(Activity activity) {
        if (adReady) {
            return;
        }
        for (OnAdRequestedListener l : requested) {
            l.onRequested();
        }
        for (OnAdRetrievedListener l : retrieved) {
            l.onRetrieved();
        }
        for (OnAdSuitableListener l : suitable) {
            l.onSuitable();
        }
        adReady = true;
        for (AdLoadedListener l : loaded) {
            l.onAdLoaded();
        }
    }

    public void onPaused(Activity activity) {
        if (!adReady) {
            return;
        }
        adReady = false;
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final TextView ad = new TextView(activity);
        ad.setText("AD");
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(120, 40, 140));
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decor.removeView(ad);
            }
        });
        decor.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        for (OnAdImpressionListener l : impression) {
            l.onImpression();
        }
        for (OnAppDoneListener l : appDone) {
            l.onAppDone();
        }
    }
}
