/*
 * Gives ButterKnife a binder for FileListAdapter.ViewHolder; bind hands the holder, finder and
 * root view to a new FileListAdapter$ViewHolder_ViewBinding.
 */
package kr.fendenex.radon_frd.widget;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FileListAdapter$ViewHolder_ViewBinder
    implements ViewBinder<FileListAdapter.ViewHolder> {
  @Override
  public Unbinder bind(Finder finder, FileListAdapter.ViewHolder target, Object source) {
    return new FileListAdapter$ViewHolder_ViewBinding(target, finder, source);
  }
}
