/*
 * Holds one item's identity (type, app id, name, icon) and the place it is shown at (unit type,
 * id, title, row, column), plus a flag tag and an installed state set from within the package.
 * Equality and hashing use only type, app id, unit id, row and column, so the same item at the
 * same place matches even when its name or icon differ. copy() clones an item so that a view can
 * give the copy a place of its own.
 */
package com.ixtenix.gamewall.data;

/**
 * One item the wall can show: an offer, an installed app of ours, a mini-game, an ad or a native
 * ad, with the place (unit, row, column) it is shown at. Equal items at the same place are one
 * impression.
 */
public class GWBaseData implements Cloneable {

    public enum ItemType {
        CP, AD, MINI_GAME, APP, NATIVE_AD
    }

    private ItemType type;
    private String appId;
    private String name;
    private String iconUrl;
    private String flagTag;
    private boolean installed;
    private String unitTypeStr;
    private String unitId;
    private String unitTitle;
    private int rowIdx;
    private int colIdx;

    public GWBaseData(ItemType type, String appId, String name, String iconUrl) {
        this.type = type;
        this.appId = appId;
        this.name = name;
        this.iconUrl = iconUrl;
    }

    /**
     * Overwrites every field with those of source, its place and type included.
     */
    void copyBase(GWBaseData source) {
        type = source.type;
        appId = source.appId;
        name = source.name;
        iconUrl = source.iconUrl;
        flagTag = source.flagTag;
        installed = source.installed;
        unitTypeStr = source.unitTypeStr;
        unitId = source.unitId;
        unitTitle = source.unitTitle;
        rowIdx = source.rowIdx;
        colIdx = source.colIdx;
    }

    /** A copy of the same class, for a view that shows the item at a place of its own. */
    public GWBaseData copy() {
        // Object.clone keeps the runtime subclass and copies the fields shallowly; since the class
        // implements Cloneable, the exception cannot occur.
        try {
            return (GWBaseData) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public ItemType getType() {
        return type;
    }

    public String getAppId() {
        return appId;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getFlagTag() {
        return flagTag;
    }

    void setFlagTag(String flagTag) {
        this.flagTag = flagTag;
    }

    public boolean isInstalled() {
        return installed;
    }

    void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public String getUnitTypeStr() {
        return unitTypeStr;
    }

    public void setUnitTypeStr(String unitTypeStr) {
        this.unitTypeStr = unitTypeStr;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitTitle() {
        return unitTitle;
    }

    public void setUnitTitle(String unitTitle) {
        this.unitTitle = unitTitle;
    }

    public int getRowIdx() {
        return rowIdx;
    }

    public void setRowIdx(int rowIdx) {
        this.rowIdx = rowIdx;
    }

    public int getColIdx() {
        return colIdx;
    }

    public void setColIdx(int colIdx) {
        this.colIdx = colIdx;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GWBaseData)) {
            return false;
        }
        GWBaseData other = (GWBaseData) o;
        // Name, icon, flag tag, installed state, unit type string and title do not count; a null
        // app id or unit id matches only another null.
        return type == other.type && rowIdx == other.rowIdx && colIdx == other.colIdx
                && java.util.Objects.equals(appId, other.appId) && java.util.Objects.equals(unitId, other.unitId);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals so equal items hash alike; changing row, column or unit
        // id after putting an item in a hash set or map changes its hash.
        return java.util.Objects.hash(type, appId, unitId, rowIdx, colIdx);
    }
}
