/*
 * Lays out the slots for an externally supplied native ad: container, media area, icon, title,
 * description, call-to-action button, ad-choices area and ad label. init inflates the layout,
 * binds the views, applies an optional asset font and the configuration-driven visibility, and
 * stores the external data. getAdViews then gives ad code these views under fixed string keys so
 * it can fill them. A second button copy forwards its clicks to the real button. scaleVideoUnit
 * sizes the media slot with the same 16:9 rule that GWVideoUnit uses.
 */
package com.ixtenix.gamewall.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.gamewall.R;
import com.ixtenix.gamewall.configuration.GWConfiguration;
import com.ixtenix.gamewall.data.GWExternalData;
import com.ixtenix.gamewall.utils.CommonUtils;
import com.ixtenix.gamewall.utils.OutlineTextView;

import java.util.HashMap;
import java.util.Map;

public class GWVideoUnitExternal extends LinearLayout {

    private final String TAG = GWVideoUnitExternal.class.toString();
    private GWConfiguration gwConfiguration;
    private GWExternalData gwExternalData;
    private LinearLayout adChoices;
    private TextView adText;
    private LinearLayout container;
    private LinearLayout mediaView;
    private ImageView icon;
    private TextView title;
    private TextView description;
    private ProgressBar spinner;
    private LinearLayout titleLayout;
    private LinearLayout videoDivider;
    public Button ctaBtn;
    public OutlineTextView ctaBtnCopy;
    /**
     * Fixed keys under which getAdViews publishes the slot views; the ad code that reads the map
     * must use the same strings.
     */
    public final String NativeAdsContainerView = "NativeAdsContainerView";
    public final String NativeAdsMediaView = "NativeAdsMediaView";
    public final String NativeAdsIconView = "NativeAdsIconView";
    public final String NativeAdsTitleLabel = "NativeAdsTitleLabel";
    public final String NativeAdsDescriptionLabel = "NativeAdsDescriptionLabel";
    public final String NativeAdsCallToActionButton = "NativeAdsCtaButton";
    public final String NativeAdsAdChoicesView = "NativeAdsAdChoicesView";
    public final String NativeAdsAdFlagView = "NativeAdsAdFlagView";

    public GWVideoUnitExternal(Context context, Integer positionY, GWExternalData gwExternalData, GWConfiguration gwConfiguration) {
        super(context);
        // The configuration must be stored before init runs, because init reads it.
        this.gwConfiguration = gwConfiguration;
        this.gwExternalData = gwExternalData;
        init(positionY);
    }

    private void init(Integer positionY) {
        inflate(getContext(), R.layout.gw_video_view_external, this);
        setId(R.id.main_video_unit);
        setBackgroundColor(Color.WHITE);
        this.icon = findViewById(R.id.gamewallGamesListItemIcon);
        this.spinner = findViewById(R.id.gamewallGamesListItemSpinner);
        this.title = findViewById(R.id.gamewallGamesListItemTitle);
        this.description = findViewById(R.id.gamewallGamesListItemDescription);
        this.titleLayout = findViewById(R.id.gamewallGamesListItemTitleLayout);
        this.adText = findViewById(R.id.gamewallGamesListItemAdText);
        this.ctaBtn = findViewById(R.id.external_offer_button);
        this.adChoices = findViewById(R.id.ad_choices_container);
        this.mediaView = findViewById(R.id.bee7_mediaContainer);
        this.container = findViewById(R.id.gameWallUnitExternalContainer);
        this.videoDivider = findViewById(R.id.view_gamewall_divider);
        this.ctaBtnCopy = findViewById(R.id.external_offer_button_copy);

        // If the font resource names a file, it is loaded from the assets "fonts/" folder; any
        // failure, such as a missing asset, is logged and the default typefaces stay.
        try {
            String fontName = getContext().getResources().getString(R.string.gw_font_file);
            if (CommonUtils.hasText(fontName)) {
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
                title.setTypeface(typeface);
                description.setTypeface(typeface);
                ctaBtn.setTypeface(typeface);
                ctaBtnCopy.setTypeface(typeface);
            }
        } catch (Exception ex) {
            Logger.debug("Testing", "Error parsing font file: " + ex);
        }

        if (gwConfiguration.isVideoLockTop())
        {
            videoDivider.setVisibility(View.VISIBLE);
        }

        if (!gwConfiguration.isVideoAdAddLabel())
        {
            adText.setVisibility(View.GONE);
        }

        ctaBtn.setIncludeFontPadding(getResources().getBoolean(R.bool.button_font_padding));
        ctaBtnCopy.setIncludeFontPadding(getResources().getBoolean(R.bool.button_font_padding));

        // Forwarding through performClick means whatever listener the ad code attaches to ctaBtn
        // also handles taps on the copy.
        ctaBtnCopy.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ctaBtn.performClick();
            }
        });

        setGwExternalData(gwExternalData);

    }

    /**
     * Only views that were found in the layout are added, so a missing ID leaves its key out of
     * the map rather than mapping it to null. The initial capacity of 8 matches the eight keys.
     */
    public Map<String, View> getAdViews() {
        Map<String, View> res = new HashMap<>(8);

        if (container != null) {
            res.put(NativeAdsContainerView, container);
        }
        if (mediaView != null) {
            res.put(NativeAdsMediaView, mediaView);
        }
        if (icon != null) {
            res.put(NativeAdsIconView, icon);
        }
        if (title != null) {
            res.put(NativeAdsTitleLabel, title);
        }
        if (description != null) {
            res.put(NativeAdsDescriptionLabel, description);
        }
        if (ctaBtn != null) {
            res.put(NativeAdsCallToActionButton, ctaBtn);
        }
        if (adChoices != null) {
            res.put(NativeAdsAdChoicesView, adChoices);
        }
        if (adText != null) {
            res.put(NativeAdsAdFlagView, adText);
        }
        return res;
    }

    /**
     * Returns a new, empty map on every call.
     */
    public Map<String, Object> getParams() {
        return new HashMap<>(1);
    }

    /**
     * Worked example on a 720x1280 screen with a 100 px header: 1280/2.4 gives 533, minus 100
     * gives 433, and 433 at 16:9 is 769 wide. That is at least 720, so the size clamps to 720 x
     * 405.
     */
    public void scaleVideoUnit() {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        float heightPixels = displayMetrics.heightPixels;
        float widthPixels = displayMetrics.widthPixels;

        LinearLayout.LayoutParams lp;
        int newHeightToUse = (int) (heightPixels / 2.4f) - getContext().getResources().getDimensionPixelSize(R.dimen.gw_header_height);
        int newWidthToUse = (int) (newHeightToUse / 9f * 16f);
        if (newWidthToUse >= widthPixels) {
            newWidthToUse = (int) (widthPixels);
            newHeightToUse = (int) (newWidthToUse * 9f) / 16;
        }
        // The cast requires mediaView's parent to be a LinearLayout; with any other parent type
        // this throws ClassCastException.
        lp = (LinearLayout.LayoutParams) mediaView.getLayoutParams();
        lp.height = newHeightToUse;
        lp.width = newWidthToUse;
    }

    public void setGwExternalData(GWExternalData gwExternalData) {
        this.gwExternalData = gwExternalData;
    }

    public GWExternalData getGwExternalData() {
        return this.gwExternalData;
    }
}
