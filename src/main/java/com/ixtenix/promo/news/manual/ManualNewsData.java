package com.ixtenix.promo.news.manual;

import java.util.List;
import java.util.Set;

/**
 * The manual news of the grid: its creatives, the placements it may be opened on, and its
 * placement policy (null when the grid sets none).
 */
public class ManualNewsData {

    private final List<ManualNewsCreativeData> creatives;
    private final List<String> placements;
    private final Set<ManualNewsPlacementPolicy> placementPolicy;

    public ManualNewsData(List<ManualNewsCreativeData> creatives, List<String> placements,
            Set<ManualNewsPlacementPolicy> placementPolicy) {
        this.creatives = creatives;
        this.placements = placements;
        this.placementPolicy = placementPolicy;
    }

    public List<ManualNewsCreativeData> getCreatives() {
        return creatives;
    }

    public List<String> getPlacements() {
        return placements;
    }

    public Set<ManualNewsPlacementPolicy> getPlacementPolicy() {
        return placementPolicy;
    }
}
