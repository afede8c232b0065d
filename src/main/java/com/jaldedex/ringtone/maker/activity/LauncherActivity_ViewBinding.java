package com.jaldedex.ringtone.maker.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;

import viewbind.internal.ViewUtils;

public class LauncherActivity_ViewBinding implements Unbinder {
  public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
    // This throws if the layout lacks the view, so mSplashContainer is non-null once binding
    // succeeds.
    target.mSplashContainer = ViewUtils.findRequiredViewAsType(source, 2131231645, "field 'mSplashContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
  }
}
