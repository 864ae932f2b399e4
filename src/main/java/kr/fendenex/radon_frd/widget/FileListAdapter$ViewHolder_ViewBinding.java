/*
 * Fills FileListAdapter.ViewHolder's deviceName with the required log_file_name TextView from the
 * source view, and nulls it on unbind.
 */
package kr.fendenex.radon_frd.widget;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import kr.fendenex.radon_frd.R;

public final class FileListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FileListAdapter.ViewHolder target;

  public FileListAdapter$ViewHolder_ViewBinding(FileListAdapter.ViewHolder target, Finder finder, Object source) {
    this.target = target;

    target.deviceName = finder.findRequiredViewAsType(source, R.id.log_file_name, "field 'deviceName'", TextView.class);
  }

  @Override
  public void unbind() {
    FileListAdapter.ViewHolder target = this.target;
    // Because the first unbind sets target to null, a second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceName = null;
  }
}
