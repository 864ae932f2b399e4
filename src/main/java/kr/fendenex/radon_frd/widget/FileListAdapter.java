/*
 * Shows strings in a RecyclerView, one TextView row each, and reports the tapped string to a
 * listener. Each ViewHolder binds its view through ButterKnife and sets its click handler once at
 * creation, while onBindViewHolder only sets the text. The listener is the Context passed to
 * setOnItemClickListener.
 */
package kr.fendenex.radon_frd.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import java.util.ArrayList;

import kr.fendenex.radon_frd.R;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.ViewHolder> {

    @FunctionalInterface
    public interface OnItemClickListener{
        void onItemClick(String item);
    }

    private OnItemClickListener mOnItemClickListener;
    /**
     * The cast throws ClassCastException if context does not implement OnItemClickListener; until
     * this is called, taps do nothing.
     */
    public void setOnItemClickListener(Context context) {
        mOnItemClickListener = (OnItemClickListener) context;
    }
    private final Activity mMainContext;
    private ArrayList<String> mItem;

    public FileListAdapter(Activity mainContext, ArrayList<String> item) {
        mMainContext = mainContext;
        // The caller's list is held as is, not copied.
        mItem = item;
        setHasStableIds(true);
    }

    @Override
    public FileListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(mMainContext).inflate(R.layout.log_file_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FileListAdapter.ViewHolder holder, int position) {
        holder.deviceName.setText(mItem.get(position));
    }

    @Override
    public int getItemCount() {
        return (mItem != null) ? mItem.size() : 0;
    }

    final class ViewHolder extends RecyclerView.ViewHolder {
        TextView deviceName;

        private ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.findViewById(R.id.device_container).setOnClickListener(v -> {
                // The position is read at tap time so a recycled holder reports its current row,
                // and a negative position is ignored.
                if (mOnItemClickListener != null && getAdapterPosition() >= 0)
                    mOnItemClickListener.onItemClick(mItem.get(getAdapterPosition()));
            });
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    /**
     * Ids equal positions, so they stay stable only while no items are inserted, removed or moved.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
