/*
 * Shadows TabActivity with Robolectric's generic activity shadow and nothing tab-specific.
 */
package com.selroria.ipcall534.host;
import android.app.TabActivity;
import org.robolectric.annotation.Implements;
@Implements(TabActivity.class)
public class RealTabActivity extends org.robolectric.shadows.ShadowActivity {}
