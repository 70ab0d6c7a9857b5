/*
 * Shows one offer as a unit that streams its HLS video through ExoPlayer, next to the offer's
 * title, icon, artwork and download link. The constructor inflates the layout, looks up the views,
 * sets the top padding from resources, configuration and row index, and then calls
 * initializePlayer. initializePlayer builds the player, attaches a state listener that reports
 * start and completion events, and wires the click handlers. The hosting code drives the player
 * through pausePlayer, resumePlayer, startPlayer and releasePlayer, and each of them does nothing
 * once the player is null. The playing flag is set by the listener and read by the pause and start
 * calls.
 */
package com.ixtenix.gamewall.ui.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.ixtenix.gamewall.GameWallManager;
import com.ixtenix.gamewall.R;
import com.ixtenix.gamewall.configuration.GWConfiguration;
import com.ixtenix.gamewall.data.GWBaseData;
import com.ixtenix.gamewall.data.GWOfferData;
import com.ixtenix.gamewall.ui.dialogs.GWDialogNoInternet;
import com.ixtenix.gamewall.utils.BackendCommunication;
import com.ixtenix.gamewall.utils.CommonUtils;
import com.ixtenix.gamewall.utils.EventHelper;
import com.ixtenix.gamewall.utils.OutlineTextView;
import com.squareup.picasso.Picasso;

public class GWVideoUnit extends GWUnit {

    /**
     * Passed to the data source factory as its transfer listener and to the adaptive track
     * selection factory, so the throughput measured while loading feeds the choice of video track.
     */
    BandwidthMeter bandwidthMeter;
    DataSource.Factory mediaDataSourceFactory;
    SimpleExoPlayer player;
    DefaultTrackSelector trackSelector;
    PlayerView simpleExoPlayerView;
    /**
     * True from the first READY state with playWhenReady until STATE_ENDED; it gates the pause
     * event and startPlayer.
     */
    boolean playing;
    ImageView soundToggle;
    Handler mainHandler;
    /**
     * Saved by pausePlayer and used as the seek target by resumePlayer; it is 0 until the first
     * pause.
     */
    private long currentPosition;
    Timeline.Window window;

    private GWOfferData gwOfferData;
    private GWConfiguration gwConfiguration;
    private BackendCommunication backendCommunication;
    private GWDialogNoInternet gwDialogNoInternet;

    TextView videoTitle;
    TextView videoSubTitle;
    TextView videoAdLabel;
    ImageView videoIcon;
    PlayerView videoPlayer;
    ImageView videoArtwork;
    OutlineTextView videoLink;
    ConstraintLayout videoPlaceHolder;

    LinearLayout videoDivider;
    ConstraintLayout mainConstraint;

    public GWVideoUnit(Context context, GWOfferData gwOfferData, GWConfiguration gwConfiguration) {
        super(context);

        // The layout must be inflated before any findViewById lookup below, or those lookups
        // return null.
        inflate(getContext(), R.layout.gw_video_view, this);
        setId(R.id.main_video_unit);
        setBackgroundColor(Color.WHITE);

        this.gwOfferData = gwOfferData;
        this.playing = false;
        this.gwConfiguration = gwConfiguration;
        this.backendCommunication = new BackendCommunication();
        setItemData(gwOfferData);


        videoTitle = findViewById(R.id.textview_gamewall_title);
        videoSubTitle  = findViewById(R.id.textivew_gamewall_subtitle);
        videoAdLabel  = findViewById(R.id.textview_gamewall_adlabel);
        videoIcon  = findViewById(R.id.imageview_gamewall_adicon);
        videoPlayer  = findViewById(R.id.player_view);
        videoArtwork  = findViewById(R.id.artworkimage);
        videoLink  = findViewById(R.id.button_gamewall_download);

        videoPlaceHolder  = findViewById(R.id.video_content);

        videoDivider = findViewById(R.id.view_gamewall_divider);
        mainConstraint = findViewById(R.id.constraintLayout);

        // Created before the data source factory because that factory takes this same object cast
        // to TransferListener.
        bandwidthMeter = new DefaultBandwidthMeter();
        mediaDataSourceFactory = new DefaultDataSourceFactory(getContext(),
                Util.getUserAgent(getContext(), "mediaPlayerSample"), (TransferListener) bandwidthMeter);
        window = new Timeline.Window();

        // With a rounded header, the top padding is the header height divided by 1.1 and then
        // scaled; for example, a 110 px header gives 100 before scaling.
        if (getResources().getBoolean(R.bool.rounded_header)) {
            float gwHeaderheight = (float) (getContext().getResources().getDimension(R.dimen.gw_header_height) / 1.1);
            mainConstraint.setPadding(0, CommonUtils.calculateScaledSize((Activity)context, gwHeaderheight), 0, 0);
        } else {
            mainConstraint.setPadding(0, (int) getResources().getDimension(R.dimen.gw_item_video_padding_horizontal), 0, 0);
        }

        // This runs after the branch above, so any row other than the first ends up with a fixed 5
        // px top padding whatever the header style.
        if (gwOfferData.getRowIdx() != 0) {
            mainConstraint.setPadding(0, 5, 0, 0);
        }

        if (gwConfiguration.isVideoLockTop()) {
            videoDivider.setVisibility(View.VISIBLE);
        }

        if (!gwConfiguration.isVideoCpAddLabel()) {
            videoAdLabel.setVisibility(View.GONE);
        }

        videoLink.setIncludeFontPadding(getResources().getBoolean(R.bool.button_font_padding));

        // Called last because it needs the bound views, the bandwidth meter and the data source
        // factory set up above.
        initializePlayer(gwOfferData);
    }

    private void initializePlayer(final GWOfferData gwOfferData) {
        videoTitle.setText(gwOfferData.getName());
        Picasso.with(getContext()).load(gwOfferData.getIconUrl()).into(videoIcon);
        videoSubTitle.setVisibility(View.GONE);
        videoTitle.setTypeface(CommonUtils.getFont((Activity)getContext(), false));

        // A no-argument Handler binds to the looper of the constructing thread, so media source
        // events are delivered there.
        mainHandler = new Handler();
        simpleExoPlayerView = findViewById(R.id.player_view);
        simpleExoPlayerView.requestFocus();

        //Keeps the player controller permanently visible
        simpleExoPlayerView.setControllerShowTimeoutMs(0);
        simpleExoPlayerView.setControllerHideOnTouch(false);
        // The sound button lives inside the player view's controller layout, so it is looked up
        // through simpleExoPlayerView.
        soundToggle = simpleExoPlayerView.findViewById(R.id.exo_toggle_sound);

        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector);
        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                // Only ENDED and READY have an effect; the other states are ignored.
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        //NO NEED
                        break;
                    // At the end, the creative image covers the video, completion is reported, and
                    // playing is cleared so that a later READY with playWhenReady reports a new
                    // start.
                    case Player.STATE_ENDED:
                        videoArtwork.setVisibility(VISIBLE);
                        Picasso.with(getContext()).load(gwOfferData.getCreativeUrl()).into(videoArtwork);
                        EventHelper.onVideoCompleted(gwOfferData.getAppId());
                        playing = false;
                        break;
                    case Player.STATE_IDLE:
                        //NO NEED
                        break;
                    case Player.STATE_READY:
                        // Because playing stays true during playback, moving from buffering back
                        // to ready mid-video does not report a second start.
                        if(playWhenReady && !playing && playWhenReady){
                            playing = true;
                            EventHelper.onVideoStarted(gwOfferData.getAppId());
                        }
                        break;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });
        simpleExoPlayerView.setPlayer(player);
        simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);

        // The value set after prepare replaces this one, so the configuration alone decides
        // whether the video autoplays.
        player.setPlayWhenReady(true);

        MediaSource mediaSource = buildMediaSource(Uri.parse(gwOfferData.getVideoUrl()), mainHandler, null);
        player.prepare(mediaSource);
        player.setPlayWhenReady(gwConfiguration.isVideoAutoPlay());

        videoLink.setTypeface(CommonUtils.getFont((Activity)getContext(), false));

        scaleVideoUnit();

        // toggleVolume both switches the volume and swaps the button icon.
        soundToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVolume();
            }
        });

        // A single listener instance handles the artwork, title, link, subtitle, icon and the
        // player's clickable area, so every tap on the unit opens the same offer.
        VideoOfferClickListener videoOfferClickListener = new VideoOfferClickListener(gwOfferData);
        videoArtwork.setOnClickListener(videoOfferClickListener);
        videoTitle.setOnClickListener(videoOfferClickListener);
        videoLink.setOnClickListener(videoOfferClickListener);
        videoSubTitle.setOnClickListener(videoOfferClickListener);
        videoIcon.setClickable(true);
        videoIcon.setOnClickListener(videoOfferClickListener);
        View videoClickableArea = simpleExoPlayerView.findViewById(R.id.videoClickableArea);
        videoClickableArea.setOnClickListener(videoOfferClickListener);

        // The video always starts muted; toggleVolume treats a volume of exactly 0 as muted.
        player.setVolume(0f);
    }

    /**
     * Chunkless preparation lets the HLS source prepare from playlist information without first
     * downloading media chunks, where the playlist allows it.
     */
    private MediaSource buildMediaSource(Uri uri, Handler mainHandler, MediaSourceEventListener listener) {
        return new HlsMediaSource.Factory(mediaDataSourceFactory)
                .setAllowChunklessPreparation(true)
                .createMediaSource(uri, mainHandler, listener);
    }

    /**
     * Switches only between 0 and 1; any other volume level counts as unmuted and goes to 0.
     */
    private void toggleVolume() {
        if(player.getVolume() == 0f) {
            player.setVolume(1f);
            soundToggle.setImageDrawable(simpleExoPlayerView.getContext().getResources().getDrawable(R.drawable.gw_btn_sound_on));
        }
        else {
            player.setVolume(0f);
            soundToggle.setImageDrawable(simpleExoPlayerView.getContext().getResources().getDrawable(R.drawable.gw_btn_sound_off));
        }
    }

    /**
     * Target height is the screen height divided by 2.4 minus the header height, and the width
     * follows at 16:9; if that width reaches the screen width, the width is set to the screen
     * width and the height is recomputed from it. The placeholder's existing layout params are
     * changed in place.
     */
    public void scaleVideoUnit() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float heightPixels = displayMetrics.heightPixels;
        float widthPixels = displayMetrics.widthPixels;

        ConstraintLayout.LayoutParams lp;
        // Worked example on a 1080x1920 screen with a 150 px
        // header: 1920/2.4 - 150 = 650 high, giving 1155 wide at 16:9. That is at least 1080, so
        // the size clamps to 1080 x 607.
        int newHeightToUse = (int) (heightPixels / 2.4f) - getResources().getDimensionPixelSize(R.dimen.gw_header_height);
        int newWidthToUse = (int) (newHeightToUse / 9f * 16f);
        // Recomputing the height from the clamped width keeps the 16:9 ratio.
        if (newWidthToUse >= widthPixels) {
            newWidthToUse = (int) (widthPixels);
            newHeightToUse = (int) (newWidthToUse * 9f) / 16;
        }

        lp = (ConstraintLayout.LayoutParams) videoPlaceHolder.getLayoutParams();
        lp.height = newHeightToUse;
        lp.width = newWidthToUse;
    }

    /**
     * The player is created only in initializePlayer, so after release the unit cannot play again
     * and every other player method becomes a no-op.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    /**
     * This only seeks; playback resumes through startPlayer or the player's own playWhenReady
     * state.
     */
    public void resumePlayer() {
        if (player != null) {
            player.seekTo(currentPosition);
        }
    }

    public void pausePlayer() {
        if (player != null) {
            // resumePlayer seeks back to this position.
            currentPosition = player.getCurrentPosition();

            // The pause event carries progress as a percentage, position / duration * 100; for
            // example, 15000 ms of 60000 ms gives 25.
            if (playing) {
                long videoTotalDuration = player.getDuration();
                long videoCurrentPosition = player.getCurrentPosition();
                float videoPositionInPercent = ((1.0f * videoCurrentPosition) / videoTotalDuration)*100;
                EventHelper.onVideoPaused(gwOfferData.getAppId(), (int)videoPositionInPercent);
            }
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }

    public void startPlayer() {
        // Does nothing before playback has first started, or after the video has ended, because
        // playing is false then.
        if (player != null && playing) {
            player.setPlayWhenReady(true);
            player.getPlaybackState();

            long videoTotalDuration = player.getDuration();
            long videoCurrentPosition = player.getCurrentPosition();
            float videoPositionInPercent = ((1.0f * videoCurrentPosition) / videoTotalDuration)*100;
            EventHelper.onVideoResumed(gwOfferData.getAppId(), (int)videoPositionInPercent);
        }
    }

    /**
     * Handles a tap on any part of the unit: offline, it shows the no-internet dialog; online, it
     * opens the offer.
     */
    public class VideoOfferClickListener implements OnClickListener {

        GWOfferData gwOfferData;

        public VideoOfferClickListener(GWOfferData gwOfferData) {
            this.gwOfferData = gwOfferData;
        }

        @Override
        public void onClick(View v) {

            // The dialog is created on first need and then reused. If it is already showing, the
            // method returns without logging, so the no-connection event is logged only when the
            // dialog is actually shown.
            if (!CommonUtils.isOnline(GWVideoUnit.this.getContext())) { // handle click without internet connection
                if (gwDialogNoInternet != null && !gwDialogNoInternet.isShowing()) {
                    gwDialogNoInternet.show();
                } else {
                    if (gwDialogNoInternet == null) {
                        gwDialogNoInternet = new GWDialogNoInternet(getContext());
                    }
                    if (!gwDialogNoInternet.isShowing())
                        gwDialogNoInternet.show();
                    else return;
                }
                EventHelper.onDialogWithId("no-connection", gwOfferData);
            } else {
                // CP offers are handled locally by posting the promo offer to the backend and
                // closing with "CP"; all other types go to GameWallManager.manager and close with
                // "bee7".
                if (gwOfferData.getType() == GWBaseData.ItemType.CP) {
                    EventHelper.onClick(gwOfferData, false);
                    CommonUtils.postStartPromoOffer(gwOfferData, getContext(), backendCommunication);
                    EventHelper.onClose("CP");
                } else {
                    GameWallManager.manager.onAdClick(gwOfferData, false);
                    EventHelper.onClose("bee7");
                }
            }
        }
    }
}
