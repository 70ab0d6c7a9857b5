package com.ixtenix.gamewall.configuration;

import java.util.ArrayList;
import java.util.List;

/** The wall's units in the order they are laid out. */
public class LayoutConfiguration {

    private final List<UnitConfiguration> unitConfigurationsList = new ArrayList<>();

    public List<UnitConfiguration> getUnitConfigurationsList() {
        return unitConfigurationsList;
    }
}
