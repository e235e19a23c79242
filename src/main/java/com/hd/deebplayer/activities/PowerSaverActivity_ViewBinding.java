/*
 * Connects PowerSaverActivity's slider field to its view by id, searching the window's decor view
 * when no source view is given, and unbind later sets that field back to null.
 */
package com.hd.deebplayer.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hd.deebplayer.R;
import com.hd.deebplayer.customviews.SlideToUnlockView;

public class PowerSaverActivity_ViewBinding implements Unbinder {
  private PowerSaverActivity target;

  public PowerSaverActivity_ViewBinding(PowerSaverActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PowerSaverActivity_ViewBinding(PowerSaverActivity target, View source) {
    this.target = target;

    target.mTurnOffScreenButton = Utils.findRequiredViewAsType(source, R.id.turn_off_battery_saver, "field 'mTurnOffScreenButton'", SlideToUnlockView.class);
  }

  @Override
  public void unbind() {
    PowerSaverActivity target = this.target;
    // The first unbind sets target to null, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTurnOffScreenButton = null;
  }
}
