// Stand-in for the Xiaomi Mimo ads SDK (ad service, not served): the ad kinds of an ad worker.
package com.xiaomi.ad.common.pojo;

public enum AdType {
    AD_BANNER, AD_INTERSTITIAL
}
