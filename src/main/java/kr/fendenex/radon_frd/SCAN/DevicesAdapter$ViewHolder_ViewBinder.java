/*
 * Builds the view binding for a device row holder when ButterKnife binds one.
 */
package kr.fendenex.radon_frd.SCAN;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DevicesAdapter$ViewHolder_ViewBinder implements ViewBinder<DevicesAdapter.ViewHolder> {
  @Override
  public Unbinder bind(Finder finder, DevicesAdapter.ViewHolder target, Object source) {
    return new DevicesAdapter$ViewHolder_ViewBinding(target, finder, source);
  }
}
