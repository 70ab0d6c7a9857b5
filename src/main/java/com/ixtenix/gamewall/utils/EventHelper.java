/*
 * Turns game wall activity into analytics events and hands them to a BigQueryTracker. The activity
 * covered is unit serving, opening, item impressions and clicks, dialogs, closing, expanding and
 * hiding icon rows, and video playback. Every public static entry point checks the singleton
 * created by init and drops its event until init has run. It then maps its inputs onto the shared
 * private reportGWEvent, which fills positional parameters p1 to p5 and custom data. Item-level
 * events first derive a type label with prepareItemType and a JSON config string with
 * prepareItemConf, and every event uses the "gamewall" group id.
 */
package com.ixtenix.gamewall.utils;

import android.content.Context;

import com.ixtenix.funnetworks.analytics.bigquery.BigQueryEvent;
import com.ixtenix.funnetworks.analytics.bigquery.BigQueryTracker;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.gamewall.configuration.IconConfiguration;
import com.ixtenix.gamewall.configuration.UnitConfiguration;
import com.ixtenix.gamewall.data.GWBaseData;
import com.ixtenix.gamewall.data.GWExternalData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventHelper {

    private static final String TAG = EventHelper.class.getSimpleName();
    /**
     * Group id given to every BigQueryEvent.Builder created in reportGWEvent.
     */
    private static final String GW_GID = "gamewall";

    BigQueryTracker bigQueryTracker;
    Context context;

    /**
     * Replaced on each init call; while it is null, every static event method returns without
     * reporting.
     */
    private static EventHelper instance;

    private EventHelper(BigQueryTracker bigQueryTracker, Context context) {
        this.bigQueryTracker = bigQueryTracker;
        this.context = context;
    }

    /**
     * A later call discards the previous tracker and context, so events go only to the most recent
     * pair.
     */
    public static void init(BigQueryTracker bigQueryTracker, Context context) {
        instance = new EventHelper(bigQueryTracker, context);
    }

    /**
     * p1 is "icon" for ICONS, "banner" for BANNER and "native" for any other unit type. The unit
     * config JSON becomes custom data, and a null config leaves custom data unset.
     */
    public static void onServing(UnitConfiguration unit, JSONObject unitConfig) {
        if (instance != null) {
            String type = "native";
            if (unit.getUnitType() == UnitConfiguration.UnitType.ICONS) {
                type = "icon";
            }
            if (unit.getUnitType() == UnitConfiguration.UnitType.BANNER) {
                type = "banner";
            }
            String config = null;
            if (unitConfig != null) {
                config = unitConfig.toString();
            }
            instance.reportGWEvent("serving", GW_GID, type, null, -1, -1, null, config);
        }
    }

    public static void onOpen() {
        if (instance != null) {
            instance.reportGWEvent("open", GW_GID, null, null, -1, -1, null, null);
        }
    }

    /**
     * p1 is "expanded" when moreScreen is true, otherwise the item's unit type string. p2 is the
     * app id, p3 and p4 are the row and column, p5 is the item type label and the custom data is
     * the item config JSON.
     */
    public static void onImpression(GWBaseData itemData, boolean moreScreen) {
        if (instance != null) {
            String typeStr = instance.prepareItemType(itemData);
            String configStr = instance.prepareItemConf(itemData);

            instance.reportGWEvent("impression", GW_GID, moreScreen?"expanded":itemData.getUnitTypeStr(),
                    itemData.getAppId(), itemData.getRowIdx(), itemData.getColIdx(), typeStr, configStr);
        }
    }

    /**
     * Uses the same parameter layout as onImpression, differing only in the event id.
     */
    public static void onClick(GWBaseData itemData, boolean moreScreen) {
        if (instance != null) {
            String typeStr = instance.prepareItemType(itemData);
            String configStr = instance.prepareItemConf(itemData);

            instance.reportGWEvent("click", GW_GID, moreScreen?"expanded":itemData.getUnitTypeStr(),
                    itemData.getAppId(), itemData.getRowIdx(), itemData.getColIdx(), typeStr, configStr);
        }
    }

    /**
     * The dialog id takes the p1 slot, and the item fields fill the rest as in onImpression.
     */
    public static void onDialogWithId(String dialogId, GWBaseData itemData) {
        if (instance != null) {
            String typeStr = instance.prepareItemType(itemData);
            String configStr = instance.prepareItemConf(itemData);
            instance.reportGWEvent("dialogue", GW_GID, dialogId,
                    itemData.getAppId(), itemData.getRowIdx(), itemData.getColIdx(), typeStr, configStr);
        }
    }

    /**
     * The close reason is sent in p5, and all other parameters are left unset.
     */
    public static void onClose(String reason) {
        if (instance != null) {
            instance.reportGWEvent("close", GW_GID, null, null, -1, -1, reason, null);
        }
    }

    /**
     * Nothing is reported for a null or empty list. p5 holds a JSON array of the items' app ids,
     * so items with ids "a" and "b" give ["a","b"]. The column is -1, so p4 is omitted.
     */
    public static void onExpand(IconConfiguration iconsUnit, List<GWBaseData> items) {
        if (instance != null && items != null && items.size() != 0) {
            JSONArray itemsJ = new JSONArray();
            for (GWBaseData item : items) {
                itemsJ.put(item.getAppId());
            }
            instance.reportGWEvent("expand", GW_GID, null,
                    iconsUnit.getId(), iconsUnit.getRowIdx(), -1, itemsJ.toString(), null);
        }
    }

    public static void onHideExpand(IconConfiguration iconsUnit, String reason) {
        if (instance != null) {
            instance.reportGWEvent("hide", GW_GID, null,
                    iconsUnit.getId(), iconsUnit.getRowIdx(), -1, reason, null);
        }
    }

    /**
     * The reason is "minigame" for MINI_GAME items and "CP" for every other type, while the item's
     * unit id and row identify the hidden row.
     */
    public static void onHideExpand(GWBaseData itemData) {
        if (instance != null) {
            String reason = "CP";
            if (itemData.getType() == GWBaseData.ItemType.MINI_GAME) {
                reason = "minigame";
            }
            instance.reportGWEvent("hide", GW_GID, null,
                    itemData.getUnitId(), itemData.getRowIdx(), -1, reason, null);
        }
    }

    public static void onVideoStarted(String advertiserId) {
        if (instance != null) {
            instance.reportGWEvent("video-started", GW_GID, null, advertiserId, -1, -1, null, null);
        }
    }

    public static void onVideoCompleted(String advertiserId) {
        if (instance != null) {
            instance.reportGWEvent("video-completed", GW_GID, null, advertiserId, -1, -1, null, null);
        }
    }

    /**
     * The percent is clamped to 0..100 before being sent as p3: 130 becomes 100 and -5 becomes 0.
     * The result is never -1, so p3 is always set.
     */
    public static void onVideoPaused(String advertiserId, int percent) {
        if (instance != null) {
            int clampedPercent = Math.min(percent, 100);
            clampedPercent = Math.max(0, clampedPercent);
            instance.reportGWEvent("video-paused", GW_GID, null, advertiserId, clampedPercent, -1, null, null);
        }
    }

    /**
     * Clamps the same way as onVideoPaused.
     */
    public static void onVideoResumed(String advertiserId, int percent) {
        if (instance != null) {
            int clampedPercent = Math.min(percent, 100);
            clampedPercent = Math.max(0, clampedPercent);
            instance.reportGWEvent("video-resumed", GW_GID, null, advertiserId, clampedPercent, -1, null, null);
        }
    }

    /**
     * Null strings and -1 longs act as "leave unset" markers, so a real value of -1 can never be
     * recorded in p3 or p4. Without a tracker nothing happens. Any exception from building or
     * adding the event is caught and logged at debug level, so analytics failures do not reach UI
     * callers.
     */
    private void reportGWEvent(String eventId, String groupId, String field1, String field2, long field3,
                               long field4, String field5, String data) {
        if (bigQueryTracker != null) {
            Logger.debug(TAG, "reportGWEvent " + eventId);
            try {
                BigQueryEvent.Builder eventBuilder = new BigQueryEvent.Builder(groupId, eventId);
                if (field1 != null) {
                    eventBuilder.setP1(field1);
                }
                if (field2 != null) {
                    eventBuilder.setP2(field2);
                }
                if (field3 != -1) {
                    eventBuilder.setP3(field3);
                }
                if (field4 != -1) {
                    eventBuilder.setP4(field4);
                }
                if (field5 != null) {
                    eventBuilder.setP5(field5);
                }
                if (data != null) {
                    eventBuilder.setCustomData(data);
                }

                bigQueryTracker.addEvent(eventBuilder.build(context));
                Logger.debug(TAG, "reportGWEvent " + eventId + " successful");
            } catch (Exception e) {
                Logger.debug(TAG, "reportGWEvent failed " + eventId);
            }
        }
    }

    private String prepareItemType(GWBaseData itemData) {
        String res = "native";
        // AD maps to "bee7", CP and APP both map to "CP", and MINI_GAME maps to "minigame". Any
        // type without a case keeps the "native" default.
        switch (itemData.getType()) {
            case CP:
                res = "CP";
                break;
            case MINI_GAME:
                res = "minigame";
                break;
            case AD:
                res = "bee7";
                break;
            case APP:
                res = "CP";
                break;
            case NATIVE_AD:
                res = "native";
                break;
        }
        return res;
    }

    /**
     * Adds a key only for each non-null field, so an item with none of them yields "{}". CP and
     * APP items also get cpOfferType, which is "play" if the app is installed and "install"
     * otherwise.
     */
    private String prepareItemConf(GWBaseData itemData) {
        JSONObject itemConf = new JSONObject();

        try {
            if (itemData.getUnitId() != null) {
                itemConf.put("categoryId", itemData.getUnitId());
            }

            if (itemData.getUnitTitle() != null) {
                itemConf.put("categoryTitle", itemData.getUnitTitle());
            }

            if (itemData.getFlagTag() != null) {
                itemConf.put("tag", itemData.getFlagTag());
            }

            if (itemData.getName() != null) {
                itemConf.put("title", itemData.getName());
            }

            if (itemData.getType() == GWBaseData.ItemType.CP ||
                    itemData.getType() == GWBaseData.ItemType.APP) {
                itemConf.put("cpOfferType", itemData.isInstalled()?"play":"install");
            }

            // NATIVE_AD items are read as GWExternalData so their description can be sent as
            // providerId.
            if (itemData.getType() == GWBaseData.ItemType.NATIVE_AD &&
                    ((GWExternalData)itemData).getDescription() != null) {
                    itemConf.put("providerId", ((GWExternalData)itemData).getDescription());
            }
        } catch (Exception e) {
            // do nothing
        }

        // If an exception stops the puts above, the keys added before it are kept, so the string
        // may hold only part of the item's fields.
        return itemConf.toString();
    }

}
