/*
 * Stand-in for the Tuia ad SDK, which is not served: see README.md.
 * The base of the SDK's own full-screen ad activities.
 */
package com.bravavik.android.base;

import android.app.Activity;

public class FoxBaseActivity extends Activity {
}
