package com.ixtenix.ads.adapters;

import android.app.Activity;
import android.content.Context;

import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7LoadStatus;

/**
 * One ad provider serving one ad type. The ad object that it is registered with sets it up,
 * fetches and shows through it and hears back through its Listener. Its GridParams are filled
 * from the grid's ad section under its grid name.
 */
public abstract class BaseAdapter<P extends BaseAdapter.GridParams> {

    /** The ad object's side of an adapter's reports. */
    public interface Listener {
        void onAdLoadSuccess(BaseAdapter adapter);

        void onAdLoadFailed(BaseAdapter adapter, O7LoadStatus status);

        void onAdShowSuccess(BaseAdapter adapter);

        void onAdClicked(BaseAdapter adapter);

        void onAdClosed(BaseAdapter adapter, boolean isReward);
    }

    private final String gridName;
    private final O7AdType adType;
    private P gridParams;
    private Listener listener;

    public BaseAdapter(Context context, String gridName, O7AdType type) {
        this.gridName = gridName;
        this.adType = type;
    }

    public void setup(Activity activity) {
    }

    public abstract void fetch(Activity activity);

    public abstract void show(Activity activity);

    public abstract String getPlacementId();

    protected abstract P newGridParams();

    public P getGridParams() {
        if (gridParams == null) {
            gridParams = newGridParams();
        }
        return gridParams;
    }

    public String getName() {
        return gridName;
    }

    public String getAdProviderBEIdentifier() {
        return gridName;
    }

    public O7AdType getAdType() {
        return adType;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void onAdLoadSuccess() {
        if (listener != null) {
            listener.onAdLoadSuccess(this);
        }
    }

    public void onAdLoadFailed(O7LoadStatus status) {
        if (listener != null) {
            listener.onAdLoadFailed(this, status);
        }
    }

    public void onAdShowSuccess() {
        if (listener != null) {
            listener.onAdShowSuccess(this);
        }
    }

    public void onAdClicked() {
        if (listener != null) {
            listener.onAdClicked(this);
        }
    }

    public void onAdClosed(boolean isReward) {
        if (listener != null) {
            listener.onAdClosed(this, isReward);
        }
    }

    /** An adapter's settings from the grid, mapped onto the subclass's public fields by name. */
    public static class GridParams {
        protected String getParams() {
            return "";
        }

        @Override
        public String toString() {
            return getParams();
        }
    }
}
