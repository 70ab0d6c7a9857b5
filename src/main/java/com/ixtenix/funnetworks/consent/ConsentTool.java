package com.ixtenix.funnetworks.consent;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtenix.funnetworks.grid.GridManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * GDPR consent: the grid's "consent" part says whether consent is required and lists the
 * providers; the user's answer per provider is kept on the device.
 */
public class ConsentTool {
    private static final String PREFS = "consent";
    private static ConsentTool instance;

    private final Context context;

    private ConsentTool(Context context) {
        this.context = context;
    }

    public static synchronized ConsentTool getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentTool(context.getApplicationContext());
        }
        return instance;
    }

    private JSONObject gridPart() {
        return GridManager.getGridPart(context, "consent");
    }

    private SharedPreferences answers() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isConsentRequired() {
        return gridPart().optBoolean("required");
    }

    /** SHOW while consent is required and a provider is unanswered. */
    public ConsentToolState mustShowConsentTool() {
        return isConsentRequired() && !getProviderListForConsent(ConsentFromSceneType.STARTUP).isEmpty()
                ? ConsentToolState.SHOW : ConsentToolState.DONT_SHOW;
    }

    /** At start only the unanswered providers, in the settings all of them, with their answers. */
    public List<ConsentProvider> getProviderListForConsent(ConsentFromSceneType type) {
        List<ConsentProvider> list = new ArrayList<>();
        JSONArray providers = gridPart().optJSONArray("providers");
        SharedPreferences answers = answers();
        for (int i = 0; providers != null && i < providers.length(); i++) {
            JSONObject provider = providers.optJSONObject(i);
            String id = provider.optString("id");
            if (type == ConsentFromSceneType.STARTUP && answers.contains(id)) {
                continue;
            }
            list.add(new ConsentProvider(id, provider.optString("displayName", id), answers.getBoolean(id, false)));
        }
        return list;
    }

    public void setConsentProviders(List<ConsentProvider> providers) {
        SharedPreferences.Editor editor = answers().edit();
        for (ConsentProvider provider : providers) {
            editor.putBoolean(provider.id, provider.consentProvided);
        }
        editor.commit();
    }
}
