package com.IxtaZa.apps;

/**
 * Stand-in for an ad network SDK's request options, which are not rebuilt. It carries nothing.
 */
public final class AdOptions {
}
