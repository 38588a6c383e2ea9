package com.elvalio.itelmobiledialer.stubs;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/** Robolectric shadow that lets the real ActivityGroup start and show its child activities. */
@SuppressWarnings("deprecation")
@Implements(ActivityGroup.class)
public class ActivityGroupShadow extends EmbeddedActivityShadow {
}
