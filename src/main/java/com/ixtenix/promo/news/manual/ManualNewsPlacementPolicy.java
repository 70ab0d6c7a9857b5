package com.ixtenix.promo.news.manual;

/**
 * Where manual news may be offered; DEFAULT is the classic news button.
 */
public enum ManualNewsPlacementPolicy {
    DEFAULT
}
