package com.ixtenix.promo.news.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.ixtenix.engine.R;
import com.ixtenix.promo.news.NewsContext;
import com.ixtenix.promo.news.NewsCreativeHandler;
import com.ixtenix.promo.news.NewsInteraction;
import com.ixtenix.promo.news.OnNewsController;
import com.ixtenix.promo.news.manual.ManualNewsInteraction;

import java.util.List;

/**
 * Pages through the ready creatives of the current news in the news_view_pager layout, one at a
 * time: a tap on the creative clicks it, its close button goes to the next page and, on the
 * last, closes the news; back closes the news at once. Each page reports its impression, and its
 * close with the time it was on screen while the app was in front.
 */
public class NewsPagerController {

    private final OnNewsController controller;
    private final NewsInteraction interaction;
    private final NewsContext newsContext;
    private final List<NewsCreativeHandler> pages;
    private final ImageView creativeView;
    private int position;
    private long shownMillis;
    private long shownSince;
    private boolean paused;
    private boolean open = true;

    public NewsPagerController(Activity activity, OnNewsController controller, View layout, NewsInteraction interaction) {
        this.controller = controller;
        this.interaction = interaction;
        newsContext = interaction.getNewsManager().getCurrentNewsContext();
        pages = newsContext.getReadyCreativeHandlers();
        creativeView = (ImageView) layout.findViewById(R.id.news_creative);
        creativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (open) {
                    NewsPagerController.this.controller.onNewsCreativeClicked(NewsPagerController.this.interaction,
                            newsContext, pages.get(position));
                }
            }
        });
        layout.findViewById(R.id.news_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage(position + 1 < pages.size());
            }
        });
        layout.setTag(this);
        showPage(0);
    }

    private void showPage(int page) {
        position = page;
        NewsCreativeHandler handler = pages.get(page);
        creativeView.setImageBitmap(BitmapFactory.decodeFile(handler.getImageHandler().getCache().getFilePath()));
        shownMillis = 0;
        shownSince = SystemClock.elapsedRealtime();
        interaction.impression(handler);
    }

    private void closePage(boolean next) {
        if (!open) {
            return;
        }
        interaction.closed(pages.get(position), paused ? shownMillis : shownMillis + SystemClock.elapsedRealtime() - shownSince);
        if (next) {
            showPage(position + 1);
        } else {
            controller.onNewsClosed(interaction instanceof ManualNewsInteraction);
        }
    }

    public void onBackPressed() {
        closePage(false);
    }

    public void closeNewsPager() {
        open = false;
        creativeView.setImageDrawable(null);
    }

    public void onResume() {
        if (paused) {
            paused = false;
            shownSince = SystemClock.elapsedRealtime();
        }
    }

    public void onPause() {
        if (!paused) {
            paused = true;
            shownMillis += SystemClock.elapsedRealtime() - shownSince;
        }
    }
}
