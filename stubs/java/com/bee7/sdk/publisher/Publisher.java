package com.bee7.sdk.publisher;

/**
 * Stand-in for the Bee7 SDK's publisher: only the kinds of app offers a game wall may request.
 */
public interface Publisher {

    enum AppOffersType {
        ANY, XPROMO, OTHER, NONE
    }
}
