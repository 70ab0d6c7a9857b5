package com.ixtenix.ads.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class Util {
    /** Where the periodic ads grid is saved, beside the grid ("jsonResponse"). */
    private static final String PERIODIC_ADS_KEY = "jsonResponsePeriodicAds";

    /**
     * The periodic ads grid mapped onto type when it was saved after the grid, else null.
     */
    public static <T> T usePeriodicAdsOverGridAds(Context context, Class<T> type) throws IOException {
        File periodic = context.getFileStreamPath(PERIODIC_ADS_KEY);
        File grid = context.getFileStreamPath("jsonResponse");
        if (!periodic.exists() || periodic.lastModified() <= grid.lastModified()) {
            return null;
        }
        return com.ixtenix.funnetworks.util.Util.JSONToObj(context, PERIODIC_ADS_KEY, type);
    }
}
