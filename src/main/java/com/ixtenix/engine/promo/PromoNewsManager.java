/*
 * Connects the native engine to two promo news flows, manual and auto, reporting readiness, button
 * state and close results to the engine through EngineHelper.sendMessage. The constructor only
 * creates session tracking and subscribes to event-bus ids; initNews later builds the object graph
 * on the UI thread in the fixed order createObjects, applyProperties, initObjects, then enables
 * news and replays calls that arrived too early. Opening a flow checks readiness, creates a
 * full-screen dialog in openNewsDialog, hands it to the matching soft view helper, and that
 * helper's showInternal inflates the pager into the dialog through openNews. onNewsClosed undoes
 * this by removing the pager, dismissing the dialog and telling the engine. shownDialog, newsPager
 * and newsPagerLayout are the state passed between these steps.
 */
package com.ixtenix.engine.promo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixtenix.engine.EngineCallback;
import com.ixtenix.engine.EngineHelper;
import com.ixtenix.engine.R;
import com.ixtenix.funnetworks.ui.dialog.ImmersiveDialog;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.UnscaledBitmapLoader;
import com.ixtenix.promo.news.AutoNewsSoftViewHelper;
import com.ixtenix.promo.news.GridDataEventReporter;
import com.ixtenix.promo.news.ManualNewsSoftViewHelper;
import com.ixtenix.promo.news.NewsContext;
import com.ixtenix.promo.news.NewsCreativeHandler;
import com.ixtenix.promo.news.NewsGridDataProxy;
import com.ixtenix.promo.news.NewsHelper;
import com.ixtenix.promo.news.NewsInteraction;
import com.ixtenix.promo.news.NewsManager;
import com.ixtenix.promo.news.OnNewsController;
import com.ixtenix.promo.news.auto.AutoNewsCreativeDataParser;
import com.ixtenix.promo.news.auto.AutoNewsDataParser;
import com.ixtenix.promo.news.auto.AutoNewsEventReporter;
import com.ixtenix.promo.news.auto.AutoNewsInteraction;
import com.ixtenix.promo.news.auto.AutoNewsManager;
import com.ixtenix.promo.news.creative.image.PromoCreativeImageCachePool;
import com.ixtenix.promo.news.creative.image.PromoCreativeImageHandlerPool;
import com.ixtenix.promo.news.manual.ManualNewsButtonHandler;
import com.ixtenix.promo.news.manual.ManualNewsCreativeDataParser;
import com.ixtenix.promo.news.manual.ManualNewsData;
import com.ixtenix.promo.news.manual.ManualNewsDataParser;
import com.ixtenix.promo.news.manual.ManualNewsEventReporter;
import com.ixtenix.promo.news.manual.ManualNewsInteraction;
import com.ixtenix.promo.news.manual.ManualNewsManager;
import com.ixtenix.promo.news.manual.ManualNewsPlacementPolicy;
import com.ixtenix.promo.news.ui.NewsPagerController;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives bus events through onEvent and acts as the OnNewsController that NewsPagerController
 * calls back for closing and creative clicks.
 */
public class PromoNewsManager implements EventListener, OnNewsController {

    private final static String TAG = "PromoNewsManager";

    /**
     * Receiver name for every engine message sent here except the cancel message, which goes to
     * its own receiver.
     */
    private final static String NATIVE_INTERFACE = "PromoNewsPlugin";

    /**
     * Set when onFirstSceneInit arrives before news is enabled; initNews clears it and repeats the
     * call.
     */
    protected boolean firstSceneInitPending;

    /**
     * The dialog most recently built by openNewsDialog; each new open overwrites it. openNews
     * inflates the pager into it, and onNewsClosed sets it back to null.
     */
    private Dialog shownDialog;

    /**
     * Both exist only while a pager is open: openNews sets them and onNewsClosed nulls them.
     * Resume and pause forward to the pager only when it is non-null.
     */
    protected NewsPagerController newsPager;
    protected View newsPagerLayout;

    /**
     * The handler last advertised to the engine; onButtonUpdate compares it by reference to avoid
     * resending an unchanged button, and openManualNews reports clicks on it.
     */
    protected ManualNewsButtonHandler currentButtonHandler;

    protected PromoCreativeImageHandlerPool promoCreativeImageHandlerPool;
    protected PromoCreativeImageCachePool promoCreativeImageCachePool;

    protected NewsGridDataProxy newsGridDataProxy;
    protected GridDataEventReporter gridDataEventReporter;

    /**
     * These collaborators stay null until initNews runs createObjects, which is why event handlers
     * and open methods test them for null.
     */
    protected ManualNewsManager manualNewsManager;
    protected ManualNewsSoftViewHelper manualNewsSoftViewHelper;
    protected ManualNewsDataParser manualNewsDataParser;
    protected ManualNewsCreativeDataParser manualNewsCreativeDataParser;
    protected ManualNewsInteraction manualNewsInteraction;
    protected ManualNewsEventReporter manualNewsEventReporter;

    protected AutoNewsManager autoNewsManager;
    protected AutoNewsSoftViewHelper autoNewsSoftViewHelper;
    protected AutoNewsDataParser autoNewsDataParser;
    protected AutoNewsCreativeDataParser autoNewsCreativeDataParser;
    protected AutoNewsInteraction autoNewsInteraction;
    protected AutoNewsEventReporter autoNewsEventReporter;

    protected NewsHelper newsHelper;

    private EngineHelper main;
    /**
     * False until initNews has built and wired everything; while false, grid-ready, first-scene
     * and new-session calls are recorded as pending flags instead of forwarded.
     */
    protected boolean newsEnabled;
    /**
     * Set by onAppResume when a session starts before news is enabled; consumed once by initNews.
     */
    protected boolean newSessionPending;
    /**
     * Set by onGridReady while news is disabled, and cleared by the repeated onGridReady call that
     * initNews makes.
     */
    protected boolean pendingGridReady;
    
    /**
     * Guards initNews so a second engine call does not rebuild and reinitialize the object graph.
     */
    private boolean initNewsCalled;

    /**
     * Only NewsHelper is built here, because onAppResume and onAppPause need session tracking
     * before news is initialized.
     */
    public PromoNewsManager(EngineHelper mainActivity) {
        main = mainActivity;
        newsEnabled = false;
        pendingGridReady = false;
        
        newsHelper = new NewsHelper(main);
        
        initNewsCalled = false;

        // The first argument is the event id; each id registered here has a matching case in
        // onEvent, where the resume and pause ids only log.
        EventBus.getInstance().addListener(-10, this); // main activity back pressed
        EventBus.getInstance().addListener(-1, this); // main activity resume
        EventBus.getInstance().addListener(-2, this); // main activity pause
        EventBus.getInstance().addListener(-26, this); // manual news button ready
        EventBus.getInstance().addListener(-23, this); // news ready
        EventBus.getInstance().addListener(-24, this); // news pending
    }

    /**
     * First init stage: instantiates every collaborator without linking them. It must run before
     * applyProperties, which calls setters on each field and would fail on nulls.
     */
    protected void createObjects() {

        newsGridDataProxy = new NewsGridDataProxy();
        gridDataEventReporter = new GridDataEventReporter();

        autoNewsManager = new AutoNewsManager();
        autoNewsDataParser = new AutoNewsDataParser();
        autoNewsCreativeDataParser = new AutoNewsCreativeDataParser();
        autoNewsInteraction = new AutoNewsInteraction();
        autoNewsEventReporter = new AutoNewsEventReporter();
        autoNewsEventReporter.setContext(main);

        manualNewsManager = new ManualNewsManager();
        manualNewsDataParser = new ManualNewsDataParser();
        manualNewsCreativeDataParser = new ManualNewsCreativeDataParser();
        manualNewsInteraction = new ManualNewsInteraction();
        manualNewsEventReporter = new ManualNewsEventReporter();
        manualNewsEventReporter.setContext(main);

        promoCreativeImageCachePool = new PromoCreativeImageCachePool();
        promoCreativeImageHandlerPool = new PromoCreativeImageHandlerPool();

        Logger.debug(TAG, "init news: objects created");
    }

    /**
     * Second init stage: links the collaborators. Both flows share one grid data proxy and one
     * image handler pool, which in turn uses one cache pool, and every reporter gets the tracker
     * from main. It must run before initObjects calls init on these objects.
     */
    protected void applyProperties() {
        newsGridDataProxy.setGridDataEventReporter(gridDataEventReporter);
        newsGridDataProxy.setContext(main);

        gridDataEventReporter.setBigQueryTracker(main.getBqTracker());
        gridDataEventReporter.setContext(main);

        // The auto and manual blocks below match setter for setter, so a dependency added to one
        // flow usually needs adding to the other.
        autoNewsManager.setNewsGridDataProxy(newsGridDataProxy);
        autoNewsManager.setNewsDataParser(autoNewsDataParser);
        autoNewsManager.setNewsEventReporter(autoNewsEventReporter);
        autoNewsManager.setImageHandlerPool(promoCreativeImageHandlerPool);
        autoNewsManager.setContext(main);

        autoNewsDataParser.setCreativeDataParser(autoNewsCreativeDataParser);

        autoNewsInteraction.setNewsManager(autoNewsManager);
        autoNewsInteraction.setNewsEventReporter(autoNewsEventReporter);

        autoNewsEventReporter.setNewsGridDataProxy(newsGridDataProxy);
        autoNewsEventReporter.setBigQueryTracker(main.getBqTracker());

        manualNewsManager.setNewsGridDataProxy(newsGridDataProxy);
        manualNewsManager.setNewsDataParser(manualNewsDataParser);
        manualNewsManager.setNewsEventReporter(manualNewsEventReporter);
        manualNewsManager.setImageHandlerPool(promoCreativeImageHandlerPool);
        manualNewsManager.setContext(main);

        manualNewsDataParser.setCreativeDataParser(manualNewsCreativeDataParser);

        manualNewsInteraction.setNewsManager(manualNewsManager);
        manualNewsInteraction.setNewsEventReporter(manualNewsEventReporter);

        manualNewsEventReporter.setNewsGridDataProxy(newsGridDataProxy);
        manualNewsEventReporter.setBigQueryTracker(main.getBqTracker());

        // The handler pool reads through this cache pool; without it, image handlers given to the
        // managers above would have no cache.
        promoCreativeImageHandlerPool.setCachePool(promoCreativeImageCachePool);

        Logger.debug(TAG, "init news: properties set");

    }

    /**
     * Third init stage: builds both soft view helpers as anonymous subclasses tied to the pager
     * view id, then initializes reporter, proxy and managers once everything is wired.
     */
    protected void initObjects() {
        manualNewsSoftViewHelper = new ManualNewsSoftViewHelper(main, R.id.news_view_pager) {
            @Override
            protected void showInternal() {
                // showInternal runs after an open method has called setDialog, so getDialog
                // returns the dialog that openNewsDialog just created.
                ViewGroup gridTopLevel = (ViewGroup) getDialog().findViewById(R.id.news_view_pager);
                if (gridTopLevel != null) {
                    // Returning true consumes every touch that reaches the container itself, so
                    // such touches are not passed on.
                    gridTopLevel.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    gridTopLevel.setVisibility(View.VISIBLE);
                }
                // Copies the helper's non-classic flag and placement onto the interaction before
                // openNews builds the pager with that interaction; hideImpl resets both.
                manualNewsInteraction.setNonClassicEnabled(nonClassicEnabled);
                manualNewsInteraction.setPlacementId(placementId);
                // When openNews fails, either because news is not ready or because inflation
                // threw, the close path still runs so the helper is hidden and the engine receives
                // SetNewsClosed(true).
                boolean opened = openNews(manualNewsManager, manualNewsInteraction);
                if (!opened) {
                    postNewsClosed(true);
                }
            }

            // Called when the helper hides; closing the pager here and nulling it later in
            // onNewsClosed keeps the two teardown steps in that order.
            @Override
            public void hideImpl() {
                if (newsPager != null) {
                    newsPager.closeNewsPager();
                }
                // Resetting prevents a later classic open from inheriting the previous placement
                // and non-classic mode.
                manualNewsInteraction.setNonClassicEnabled(false);
                manualNewsInteraction.setPlacementId(null);
            }
        };

        // Same as the manual helper but with the auto manager and interaction, and with no
        // placement state to copy or reset.
        autoNewsSoftViewHelper = new AutoNewsSoftViewHelper(main, R.id.news_view_pager) {
            @Override
            protected void showInternal() {
                ViewGroup gridTopLevel = (ViewGroup) getDialog().findViewById(R.id.news_view_pager);
                if (gridTopLevel != null) {
                    gridTopLevel.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    gridTopLevel.setVisibility(View.VISIBLE);
                }
                boolean opened = openNews(autoNewsManager, autoNewsInteraction);
                if (!opened) {
                    postNewsClosed(false);
                }
            }

            @Override
            public void hideImpl() {
                if (newsPager != null) {
                    newsPager.closeNewsPager();
                }
            }
        };

        // The managers are initialized last, after the proxy and reporter they were given in
        // applyProperties are themselves initialized.
        gridDataEventReporter.init();
        newsGridDataProxy.init();
        autoNewsManager.init();
        manualNewsManager.init();

        Logger.debug(TAG, "init news: objects initialized");
    }

    /**
     * Events arriving before initNews still reach here; the handlers below skip work whose objects
     * do not exist yet.
     */
    @Override
    public void onEvent(int id, Object data) {
        switch (id) {
        case -1: {
            Logger.debug(TAG, "MAIN_ACTIVITY_ON_RESUME called");
            break;
        }

        case -2: {
            Logger.debug(TAG, "MAIN_ACTIVITY_ON_PAUSE called");
            break;
        }

        case -10: {
            Logger.debug(TAG, "MAIN_ACTIVITY_ON_BACK_PRESSED called");
            onBackPressed();
            break;
        }

        // Passes buttonClicked false, so a null payload clears the engine's button rather than
        // recomputing it.
        case -26: {
            Logger.debug(TAG, "MANUAL_NEWS_BUTTON_READY called");
            onButtonUpdate(data, false);
            break;
        }

        // Sends auto readiness as a single boolean and manual readiness as a per-placement string,
        // each only if its manager has been created.
        case -23: {
            Logger.debug(TAG, "NEWS_READY called");
            boolean isReady;
            String placementsS;
            if (autoNewsManager != null) {
                isReady = autoNewsManager.isNewsReady();
                setNewsReady(isReady);
            }
            if (manualNewsManager != null) {
                placementsS = manualNewsManager.getPlacementsReadyStateString();
                setManualNewsReadyForPlacements(placementsS);
            }
            break;
        }
        
        // The payload is read as a Boolean; a null payload sends nothing.
        case -24: {
            Logger.debug(TAG, "NEWS_PENDING called");
            if (data != null) {
                boolean isPending = ((Boolean) data).booleanValue();
                setNewsPending(isPending);
            }
            break;
        }

        default:
            break;
        }
    }

    /**
     * Routes through EngineHelper.runOnUiThreadCustom so onNewsClosed and its view changes run on
     * the UI thread.
     */
    protected void postNewsClosed(final boolean manualNews) {
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                onNewsClosed(manualNews);
            }
        });
    }

    /**
     * Teardown order: hide the helper, refresh the manual button, detach and forget the pager,
     * dismiss the dialog, then tell the engine.
     */
    @Override
    public void onNewsClosed(final boolean manualNews) {
        Logger.debug(TAG, "onNewsClosed, manual: " + manualNews);

        // Read before hide(), because the manual hideImpl resets the interaction's non-classic
        // flag to false.
        boolean delayed = false;
        if (manualNews) {
            delayed = manualNewsInteraction.isNonClassicEnabled();
            manualNewsSoftViewHelper.hide();
            // buttonClicked true gets past the null-data early return in onButtonUpdate, so the
            // recommended next button is recomputed after manual news closes.
            onButtonUpdate(null, true);
        } else {
            autoNewsSoftViewHelper.hide();
        }

        // Removing the layout from its parent releases the view before the references are nulled.
        if (newsPagerLayout != null && newsPagerLayout.getParent() != null) {
            ((ViewGroup) newsPagerLayout.getParent()).removeView(newsPagerLayout);
        }
        newsPager = null;
        newsPagerLayout = null;

        // The closed news' own dialog is dismissed: auto news still open under manual news keeps
        // its dialog after shownDialog has moved on. dismiss() may throw, for example if the
        // window is already gone. The reference is cleared either way.
        Dialog closedDialog = (manualNews ? manualNewsSoftViewHelper : autoNewsSoftViewHelper).getDialog();
        // Only the dialog held by the closing helper is dismissed; the other helper's dialog is
        // left open.
        if (closedDialog != null)
            try {
                closedDialog.dismiss();
            } catch (Exception e) {
                Logger.debug(TAG, "Failed to dismiss dialog", e);
            }
        shownDialog = null;

        // Example: non-classic manual news waits 250 ms before SetNewsClosed(true) is sent;
        // classic manual and auto news report immediately.
        if (delayed) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setNewsClosed(manualNews);
                }
            }, 250);
        } else {
            setNewsClosed(manualNews);
        }
    }

    /**
     * The interaction passed here is the one openNews gave the pager, so clicks follow the manual
     * or auto behavior of the open flow.
     */
    @Override
    public void onNewsCreativeClicked(NewsInteraction interaction, NewsContext newsContext, NewsCreativeHandler handler) {
        interaction.clicked(newsContext, handler, main);
    }

    /**
     * Before initNews this only records the call; initNews calls it again once newsEnabled is
     * true, and that clears the flag and forwards to the proxy.
     */
    public void onGridReady() {
        if (newsEnabled) {
            pendingGridReady = false;
            Logger.debug(TAG, "onGridReady");
            newsGridDataProxy.onGridReady();
        } else {
            Logger.debug(TAG, "onGridReady pending");
            pendingGridReady = true;
        }
    }

    /**
     * Returns true only if the manager reports ready and both inflating and attaching the pager
     * succeed. Any exception, including a null shownDialog, is logged and gives false.
     */
    protected boolean openNews(final NewsManager manager, final NewsInteraction newsInteraction) {
        boolean res = false;
        if (manager != null && manager.isNewsReady()) {
            try {
                Logger.debug(TAG, "Start to open news");
                // Inflates with a null parent; the layout is attached to the window two steps
                // later.
                newsPagerLayout = shownDialog.getLayoutInflater().inflate(R.layout.news_view_pager, null);
                newsPager = new NewsPagerController(main, this, newsPagerLayout, newsInteraction);
                final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // addContentView places the pager over the placeholder content already set on the
                // dialog, filling the window.
                shownDialog.getWindow().addContentView(newsPagerLayout, lp);
                res = true;
                Logger.debug(TAG, "Done open news");
            } catch (Exception e) {
                Logger.debug(TAG, "Failed to open news", e);
            }
        } else {
            Logger.debug(TAG, "Failed to open news, not ready");
        }
        return res;
    }

    /**
     * Builds a new full-screen dialog and stores it in shownDialog; returns false if any step
     * throws, and each caller then sends SetNewsClosed and the cancel message.
     */
    protected boolean openNewsDialog() {
        boolean result = false;
        try {
            // Back presses inside the dialog go to handleOnBackPressedEvent, so the visible helper
            // decides what back does.
            shownDialog = new ImmersiveDialog(main, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

                @Override
                public void onBackPressed() {
                    handleOnBackPressedEvent();
                }

                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    super.onWindowFocusChanged(hasFocus);

                    // set fullscreen immersive mode
                    if (hasFocus
                            && getOwnerActivity() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // On API 19 and newer, when the dialog gains focus, it copies the owner
                        // activity's system UI flags so the dialog shows the same immersive state.
                        getWindow().getDecorView().setSystemUiVisibility(
                                getOwnerActivity().getWindow().getDecorView().getSystemUiVisibility());
                    }
                }
            };
            // The placeholder is the base content; openNews later adds the pager on top of it.
            shownDialog.setContentView(R.layout.soft_view_placeholder);
            // Not cancelable, so back does not dismiss the dialog directly; the overridden
            // onBackPressed handles it.
            shownDialog.setCancelable(false);
            shownDialog.setOwnerActivity(main);
            shownDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consumes only the first event of a search key press; every other key returns
                    // false and is processed normally.
                    return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
                }
            });
            // A fully transparent background, so only the inflated content is visible.
            shownDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Shown before the helper receives the dialog, so showInternal works on a dialog that
            // is already displayed.
            shownDialog.show();
            result = true;
        } catch (Exception e) {
            Logger.debug(TAG, "Failed to open dialog", e);
        }
        return result;
    }

    /**
     * Manual news is checked first, so when both helpers report shown, only the manual one
     * receives the back press. Nothing happens until news is enabled.
     */
    protected void handleOnBackPressedEvent() {
        if (newsEnabled) {
            if (manualNewsSoftViewHelper != null && manualNewsSoftViewHelper.isShown()) {
                Logger.debug(TAG, "Back pressed handled by manual news");
                manualNewsSoftViewHelper.onBackPressed();
                return;
            }
            if (autoNewsSoftViewHelper != null && autoNewsSoftViewHelper.isShown()) {
                Logger.debug(TAG, "Back pressed handled by auto news");
                autoNewsSoftViewHelper.onBackPressed();
                return;
            }
        }
        Logger.debug(TAG, "Back pressed not handled");
    }

    /**
     * Example: null data with buttonClicked false clears the handler and sends an empty img and
     * effect. When the current manual data has a placement policy without DEFAULT, an empty button
     * is sent but currentButtonHandler is left unchanged. If the same handler is recommended
     * again, nothing is sent.
     */
    protected void onButtonUpdate(Object buttonHandlerData, boolean buttonClicked) {
        if (manualNewsInteraction == null) {
            return;
        }
        // Only the bus event passes buttonClicked false; onNewsClosed passes true with null data
        // and so continues to the recomputation.
        if (buttonHandlerData == null && !buttonClicked) {
            currentButtonHandler = null;
            updateManualNewsButton(null, null);
            return;
        }
        NewsContext newsContext = manualNewsInteraction.getNewsManager().getCurrentNewsContext();
        final ManualNewsData newsData = (newsContext == null) ? null : (ManualNewsData) newsContext.getData();
        // A null policy counts as allowing the default placement; only a non-null policy lacking
        // DEFAULT hides the button.
        if (newsData != null && newsData.getPlacementPolicy() != null && !newsData.getPlacementPolicy().contains(ManualNewsPlacementPolicy.DEFAULT)) {
            Logger.debug(TAG, "Default placement not enabled");
            updateManualNewsButton(null, null);
            return;
        }

        final ManualNewsButtonHandler handler = (newsContext == null) ? null : manualNewsInteraction
                .getRecommendedUpcomingButtonHandler(newsContext);
        // Compared by reference, so an equal but distinct handler still counts as new and is
        // resent.
        if (handler == currentButtonHandler) {
            Logger.debug(TAG, "Same button handler");
        } else {
            currentButtonHandler = handler;
            Logger.debug(TAG, "New button handler");

            if (currentButtonHandler == null) {
                // Button changed, but no new button is available.
                updateManualNewsButton(null, null);
                return;
            }

            Logger.debug(TAG, "New non-null button handler");
            // Sent as is when the handler has no image handler or no cached file path.
            String buttonImg = "default";
            String buttonEffect = (handler.getCreativeData() != null) ? handler.getCreativeData().getButtonEffect() : null;

            // there is no point of creating native button when texture file does
            // not exist
            // also there is no point of creating native button when texture file
            // file is damaged
            // in case of damaged file application is crashing on some Androids
            if (currentButtonHandler.getButtonImageHandler() != null
                    && currentButtonHandler.getButtonImageHandler().getCache().getFilePath() != null) {
                buttonImg = currentButtonHandler.getButtonImageHandler().getCache().getFilePath();
                try {
                    // Decoding checks that the cached bytes are readable; the bitmap itself is not
                    // kept.
                    Bitmap gridBitmap = UnscaledBitmapLoader.decodeByteArray(currentButtonHandler.getButtonImageData());
                    // A null decode reports the failed texture, sends the "default" image and
                    // returns, so buttonShown is not reported for this handler.
                    if (gridBitmap == null) {
                        manualNewsInteraction.buttonTextureLoadFailed(newsContext, currentButtonHandler);
                        updateManualNewsButton("default", buttonEffect);
                        return;
                    }
                } catch (Exception e) {
                    // A thrown Exception or Error is only logged, and execution continues to send
                    // the cached file path.
                    Logger.debug(TAG, "buttonTextureLoadFailed {0}", e);
                } catch (Error ex) {
                    Logger.debug(TAG, "buttonTextureLoadFailed {0}", ex);
                }
            }
            // Reached only for a new non-null handler whose texture did not decode to null;
            // buttonShown is reported after the engine gets the button.
            updateManualNewsButton(buttonImg, buttonEffect);
            manualNewsInteraction.buttonShown(currentButtonHandler);
        }
    }

    /**
     * Forwards only once news is enabled and the reporter exists; otherwise the call is recorded
     * for initNews to repeat.
     */
    public void onFirstSceneInit() {
        if (newsEnabled && gridDataEventReporter != null) {
            gridDataEventReporter.onFirstSceneInit();
        } else {
            firstSceneInitPending = true;
        }
    }

    /**
     * The reporter is notified only when enabled, but the session is started on every resume, so
     * session tracking also runs before initNews.
     */
    public void onAppResume() {
        if (newsEnabled && gridDataEventReporter != null) {
            gridDataEventReporter.onAppResume();
        }
        // startSession returns true when a new session begins; only then does onNewSession run,
        // immediately or after initNews.
        boolean newSession = newsHelper.startSession();
        if (newSession) {
            if (newsEnabled) {
                onNewSession();
            } else {
                newSessionPending = true;
            }
        }
        
        // Forwarded only while a pager is open.
        if (newsPager != null) {
            newsPager.onResume();
        }
    }

    /**
     * The pager pauses first, then the reporter; the session is ended only when the activity is
     * not finishing.
     */
    public void onAppPause(boolean isFinishing) {
        if (newsPager != null) {
            newsPager.onPause();
        }
        
        if (newsEnabled && gridDataEventReporter != null) {
            gridDataEventReporter.onAppPause(isFinishing);
        }
        if (!isFinishing) {
            newsHelper.endSession();
        }
    }

    /**
     * Null checks allow this to be called safely whatever the init state; initNews calls it after
     * building everything.
     */
    protected void onNewSession() {
        if (autoNewsManager != null) {
            autoNewsManager.onNewSession();
        }
        if (gridDataEventReporter != null) {
            gridDataEventReporter.onNewSession();
        }
    }

    /**
     * All init work runs on the UI thread; the flag makes later calls no-ops, so the graph is
     * built once.
     */
    @EngineCallback
    public void initNews() {
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                // The flag is set before building, so a second call arriving later finds it set
                // and does nothing.
                if (!initNewsCalled) {
                    initNewsCalled = true;
                    Logger.debug(TAG, "init news started");
                    createObjects();
                    applyProperties();
                    initObjects();
                    newsEnabled = true;
                    // Pending flags are replayed only after newsEnabled is true, so each replayed
                    // call forwards instead of recording itself again.
                    if (newSessionPending) {
                        newSessionPending = false;
                        onNewSession();
                    }
                    // onGridReady clears pendingGridReady itself, now that newsEnabled is true.
                    if (pendingGridReady) {
                        onGridReady();
                    }
                    if (firstSceneInitPending) {
                        firstSceneInitPending = false;
                        onFirstSceneInit();
                    }
                }
            }
        });
    }

    /**
     * When manual news is ready, it reports a click on the current button, then opens the dialog
     * and shows the helper on the UI thread; if news is not ready or the dialog fails, the engine
     * gets SetNewsClosed(true) and the cancel message.
     */
    @EngineCallback
    public void openManualNews() {
        Logger.debug(TAG, "openManualNews");
        if (manualNewsSoftViewHelper != null && !manualNewsSoftViewHelper.canShow()) {
            Logger.debug(TAG, "openManualNews - already shown");
        }
        // A null manager means initNews has not run, which is handled the same as not ready.
        if (manualNewsManager != null && manualNewsManager.isNewsReady()) {


            // The click is reported only when a button with creative data is current.
            if (manualNewsInteraction != null && currentButtonHandler != null && currentButtonHandler.getCreativeData() != null) {
                manualNewsInteraction.buttonClicked(currentButtonHandler);
            }


            // Dialog creation and show run on the UI thread; readiness was checked on the calling
            // thread before this is posted.
            EngineHelper.runOnUiThreadCustom(new Runnable() {
                @Override
                public void run() {
                    boolean res = openNewsDialog();
                    if (!res) {
                        setNewsClosed(true);
                        setNewsCanceled();
                    } else {
                        manualNewsSoftViewHelper.setDialog(shownDialog);
                        manualNewsSoftViewHelper.show();
                    }
                }
            });
        } else {
            setNewsClosed(true);
            setNewsCanceled();
        }
    }

    /**
     * Same open path as openManualNews, but no button click is reported and the helper is shown in
     * non-classic mode for the given placement.
     */
    @EngineCallback
    public void openManualNewsOnPlacement(String placement) {
        Logger.debug(TAG, "openManualNewsOnPlacement " + placement);
        if (manualNewsManager != null && manualNewsManager.isNewsReady()) {
            final String placementId = placement;
            EngineHelper.runOnUiThreadCustom(new Runnable() {
                @Override
                public void run() {
                    boolean res = openNewsDialog();
                    if (!res) {
                        setNewsClosed(true);
                        setNewsCanceled();
                    } else {
                        manualNewsSoftViewHelper.setDialog(shownDialog);
                        // The placement given here is what showInternal later copies onto the
                        // manual interaction.
                        manualNewsSoftViewHelper.showNonClassic(placementId);
                    }
                }
            });
        } else {
            setNewsClosed(true);
            setNewsCanceled();
        }
    }

    /**
     * Returns without any message when the auto helper cannot show; otherwise it opens when ready,
     * and reports closed and canceled when not.
     */
    @EngineCallback
    public void openAutoNews() {
        Logger.debug(TAG, "openAutoNews");
        if (autoNewsSoftViewHelper != null && !autoNewsSoftViewHelper.canShow()) {
            Logger.debug(TAG, "openAutoNews - already shown");
        } else if (autoNewsManager != null && autoNewsManager.isNewsReady()) {
            EngineHelper.runOnUiThreadCustom(new Runnable() {
                @Override
                public void run() {
                    boolean res = openNewsDialog();
                    if (!res) {
                        setNewsClosed(false);
                        setNewsCanceled();
                    } else {
                        autoNewsSoftViewHelper.setDialog(shownDialog);
                        autoNewsSoftViewHelper.show();
                        // After the dialog is shown, the engine is told auto news is no longer
                        // ready.
                        setNewsReady(false);
                    }
                }
            });
        } else {
            setNewsClosed(false);
            setNewsCanceled();
        }
    }

    @EngineCallback
    public void manualNewsButtonVisible() {
    }

    /**
     * Both the engine callback and the bus back event come here and hop to the UI thread before
     * the helpers are asked.
     */
    @EngineCallback
    public void onBackPressed() {
        EngineHelper.runOnUiThreadCustom(new Runnable() {
            @Override
            public void run() {
                handleOnBackPressedEvent();
            }
        });
    }

    /**
     * Sends the literal "true" or "false" text.
     */
    protected void setNewsReady(boolean isReady) {
        EngineHelper.sendMessage(NATIVE_INTERFACE, "SetNewsReady", Boolean.toString(isReady));
    }

    protected void setNewsPending(boolean isPending) {
        EngineHelper.sendMessage(NATIVE_INTERFACE, "SetNewsPending", Boolean.toString(isPending));
    }

    /**
     * Null arguments become empty strings; for example (null, null) sends {"img":"","effect":""},
     * which is how the button is cleared.
     */
    protected void updateManualNewsButton(String buttonImg, String buttonEffect) {
        try {
            Logger.debug(TAG, "Update manual news button: " + buttonImg + ", " + buttonEffect);
            JSONObject buttonData = new JSONObject();
            buttonData.put("img", (buttonImg == null) ? "" : buttonImg);
            buttonData.put("effect", (buttonEffect == null) ? "" : buttonEffect);
            EngineHelper.sendMessage(NATIVE_INTERFACE, "UpdateManualNewsButton", buttonData.toString());
        } catch (JSONException e) {
            Logger.debug(TAG, "Failed to update button data", e);
        }
    }

    protected void setNewsClosed(boolean isManualNews) {
        Logger.debug(TAG, "Set news closed: " + isManualNews);
        EngineHelper.sendMessage(NATIVE_INTERFACE, "SetNewsClosed", Boolean.toString(isManualNews));
    }

    /**
     * Uses the two-argument sendMessage, so this message goes to its own receiver instead of the
     * plugin.
     */
    protected void setNewsCanceled() {
        Logger.debug(TAG, "Set news canceled");
        EngineHelper.sendMessage("_NativeDialogCancelled", "");
    }

    /**
     * A null placement string sends nothing, leaving the engine's previous manual readiness
     * unchanged.
     */
    protected void setManualNewsReadyForPlacements(String placementsS) {
        Logger.debug(TAG, "Set manual news ready for: " + placementsS);
        if (placementsS != null) {
            EngineHelper.sendMessage(NATIVE_INTERFACE, "SetManualNewsReadyForPlacements", placementsS);
        }
    }
}
