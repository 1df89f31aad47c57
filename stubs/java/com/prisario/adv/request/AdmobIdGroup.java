package com.prisario.adv.request;

/**
 * Stand-in for the ad SDK's group of AdMob ad-unit ids (the SDK is not here). Only named as a type.
 */
public class AdmobIdGroup {
}
