/*
 * Shadows ActivityGroup with Robolectric's generic activity shadow and nothing tab-specific.
 */
package com.selroria.ipcall534.host;
import android.app.ActivityGroup;
import org.robolectric.annotation.Implements;
@Implements(ActivityGroup.class)
public class RealActivityGroup extends org.robolectric.shadows.ShadowActivity {}
