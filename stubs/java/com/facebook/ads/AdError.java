package com.facebook.ads;

/**
 * Stand-in for the ad SDK's error type, which ImageGridActivity's ad callbacks receive.
 */
public class AdError {
}
