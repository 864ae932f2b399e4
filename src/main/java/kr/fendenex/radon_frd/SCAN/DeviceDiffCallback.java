/*
 * Tells DiffUtil how two successive device lists differ, so the adapter can animate row changes. A
 * null list counts as empty. Items match only when they are the same object, and a matched row
 * counts as changed when that device reports an RSSI level change.
 */
package kr.fendenex.radon_frd.SCAN;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

public class DeviceDiffCallback extends DiffUtil.Callback {
    private final List<DiscoveredBluetoothDevice> oldList;
    private final List<DiscoveredBluetoothDevice> newList;

    DeviceDiffCallback(final List<DiscoveredBluetoothDevice> oldList,
                       final List<DiscoveredBluetoothDevice> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList != null ? oldList.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return newList != null ? newList.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(final int oldPosition, final int newPosition) {
        // Compares references, not addresses, so an equal but separate device object counts as a
        // different item.
        return oldList.get(oldPosition) == newList.get(newPosition);
    }

    @Override
    public boolean areContentsTheSame(final int oldPosition, final int newPosition) {
        // The device object is shared by both lists, so its own flag tells whether its row changed.
        return !oldList.get(oldPosition).hasRssiLevelChanged();
    }
}
