package com.facebook.ads;

/**
 * Stand-in for the ad SDK's ad type, which ImageGridActivity's ad callbacks receive.
 */
public interface Ad {
}
