package com.ixtenix.gamewall.configuration;

import java.util.List;

/** A video unit: a CP or AD offer's video, or a native ad, by its slot plans. */
public class VideoConfiguration extends UnitConfiguration {

    public VideoConfiguration(String id, String title, List<SlotPlan> slotPlans) {
        super(UnitType.VIDEO, id, title, slotPlans);
    }
}
