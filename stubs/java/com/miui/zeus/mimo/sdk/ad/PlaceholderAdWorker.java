// Stand-in for the Xiaomi Mimo ads SDK (ad service, not served): an ad worker whose ad is a
// plain placeholder view. load -> onAdLoaded; loadAndShow or show -> the view is added to the
// container and onAdPresent; a tap on the ad -> onAdClick; its close button -> the view is
// removed and onAdDismissed. Answers come on the main thread, as the SDK's do.
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

class PlaceholderAdWorker implements IAdWorker {
    private final Context context;
    private final ViewGroup container;
    private final MimoAdListener listener;
    private final AdType type;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String loadedPosition;

    PlaceholderAdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType type) {
        this.context = context;
        this.container = container;
        this.listener = listener;
        this.type = type;
    }

    @Override
    public void load(String positionId) {
        request(positionId, false);
    }

    @Override
    public void loadAndShow(String positionId) {
        request(positionId, true);
    }

    private void request(final String positionId, final boolean show) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (positionId == null || positionId.isEmpty()) {
                    listener.onAdFailed("no position id");
                } else if (show) {
                    present(positionId);
                } else {
                    loadedPosition = positionId;
                    listener.onAdLoaded(1);
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        return loadedPosition != null;
    }

    @Override
    public void show() {
        final String position = loadedPosition;
        loadedPosition = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (position == null) {
                    listener.onAdFailed("no ad loaded");
                } else {
                    present(position);
                }
            }
        });
    }

    private void present(String positionId) {
        final FrameLayout ad = new FrameLayout(context);
        ad.setTag(positionId);
        TextView label = new TextView(context);
        label.setText("AD " + type + " " + positionId);
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(Color.rgb(0, 90, 160));
        label.setGravity(Gravity.CENTER);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick();
            }
        });
        ad.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.removeView(ad);
                listener.onAdDismissed();
            }
        });
        ad.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdPresent();
    }
}
