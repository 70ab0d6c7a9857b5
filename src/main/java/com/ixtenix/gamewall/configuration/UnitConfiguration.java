package com.ixtenix.gamewall.configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * One unit of the wall's layout (grid "l" entry): its type, id, title and the ordered fallback
 * plans for what fills it.
 */
public class UnitConfiguration {

    public enum UnitType {
        VIDEO, ICONS, BANNER
    }

    public enum SlotPlan {
        NATIVE_AD, AD, CP
    }

    private final UnitType unitType;
    private final String id;
    private final String title;
    private final List<SlotPlan> slotPlanList = new ArrayList<>();
    private int rowIdx;

    public UnitConfiguration(UnitType unitType, String id, String title, List<SlotPlan> slotPlans) {
        this.unitType = unitType;
        this.id = id;
        this.title = title;
        slotPlanList.addAll(slotPlans);
    }

    public UnitType getUnitType() {
        return unitType;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<SlotPlan> getSlotPlanList() {
        return slotPlanList;
    }

    public int getRowIdx() {
        return rowIdx;
    }

    public void setRowIdx(int rowIdx) {
        this.rowIdx = rowIdx;
    }
}
