package com.ixtenix.gamewall.configuration;

import com.ixtenix.gamewall.data.GWBaseData;

import java.util.List;
import java.util.Set;

/**
 * An icon grid: the items of the given types (all when none are given), columns per row and how
 * many show before the "more" screen.
 */
public class IconConfiguration extends UnitConfiguration {

    private final Set<GWBaseData.ItemType> itemTypes;
    private final int columns;
    private final int maxItems;

    public IconConfiguration(String id, String title, List<SlotPlan> slotPlans, Set<GWBaseData.ItemType> itemTypes, int columns, int maxItems) {
        super(UnitType.ICONS, id, title, slotPlans);
        this.itemTypes = itemTypes;
        this.columns = columns;
        this.maxItems = maxItems;
    }

    public boolean accepts(GWBaseData item) {
        return itemTypes.isEmpty() || itemTypes.contains(item.getType());
    }

    public int getColumns() {
        return columns;
    }

    public int getMaxItems() {
        return maxItems;
    }
}
