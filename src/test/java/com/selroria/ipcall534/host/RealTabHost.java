/*
 * Shadows TabHost with Robolectric's generic view-group shadow and nothing tab-specific.
 */
package com.selroria.ipcall534.host;
import android.widget.TabHost;
import org.robolectric.annotation.Implements;
@Implements(TabHost.class)
public class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {}
