/*
 * Marker interface with no members; CustomSDK implements it, and CustomSDKDefaults takes it as its
 * host parameter.
 */
package com.utils.sdk;

public interface SdkHost {
}
