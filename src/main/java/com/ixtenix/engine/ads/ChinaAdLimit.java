package com.ixtenix.engine.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtenix.engine.EngineHelper;

/**
 * Keeps the purchases made in this China build, in preferences, for the limit put on its ads.
 */
public class ChinaAdLimit {
    private static final String KEY_PAY_MONEY = "payMoney";

    private final SharedPreferences preferences;

    private ChinaAdLimit(Context context) {
        preferences = context.getSharedPreferences("ChinaAdLimit", Context.MODE_PRIVATE);
    }

    public static ChinaAdLimit Init(EngineHelper activity) {
        return new ChinaAdLimit(activity);
    }

    public void setAddPayMoney(int money) {
        preferences.edit().putInt(KEY_PAY_MONEY, preferences.getInt(KEY_PAY_MONEY, 0) + money).commit();
    }
}
