package com.prisario.appwall;

import android.app.Activity;

/**
 * The plain Activity base of the ad and app-wall pages; each page sets its own window and content.
 */
public class BaseGiftActivity extends Activity {
}
