/*
 * Looks up a device row's name and RSSI views and stores them on the holder. Unbinding clears them
 * again.
 */
package kr.fendenex.radon_frd.SCAN;

import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import kr.fendenex.radon_frd.R;

public final class DevicesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DevicesAdapter.ViewHolder target;

  public DevicesAdapter$ViewHolder_ViewBinding(DevicesAdapter.ViewHolder target, Finder finder,
      Object source) {
    this.target = target;

    // Each lookup is required, so a layout without the view fails here, and the quoted field name
    // appears in the error.
    target.deviceName = finder.findRequiredViewAsType(source, R.id.device_name, "field 'deviceName'", TextView.class);
    target.rssi = finder.findRequiredViewAsType(source, R.id.rssi, "field 'rssi'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    DevicesAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the target is dropped after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceName = null;
    target.rssi = null;
  }
}
