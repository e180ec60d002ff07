/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * Video settings a host may hand to a reward video; the project passes none.
 */
package com.bravavik.android.base.config;

public class FoxVideoConfig {
}
