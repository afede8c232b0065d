/*
 * Binds LauncherActivity's splash container: it looks up R.id.splash_container in the source view
 * and stores it as a FrameLayout, and unbind leaves it set.
 */
package com.jaldedex.ringtone.maker.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.jaldedex.ringtone.maker.R;

public class LauncherActivity_ViewBinding implements Unbinder {
  public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
    target.mSplashContainer = Utils.findRequiredViewAsType(source, R.id.splash_container, "field 'mSplashContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
  }
}
