/*
 * Shows the scanned devices in a RecyclerView by observing DevicesLiveData. Each new list is
 * diffed against the one shown before, then swapped in and dispatched. A null list, as posted on
 * clear, leaves zero rows. Each row shows a label derived from the device name and an RSSI level
 * image, and a tap on a row goes to a listener taken from the context. Stable ids come from the
 * device address, so rows keep their identity through updates.
 */
package kr.fendenex.radon_frd.SCAN;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import java.util.List;

import kr.fendenex.radon_frd.MainActivity;
import kr.fendenex.radon_frd.R;

public class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.ViewHolder> {
    private final MainActivity mMainContext;
    private List<DiscoveredBluetoothDevice> mDevices;
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(final Context context) {
        // The context must implement OnItemClickListener, or this cast throws ClassCastException.
        mOnItemClickListener = (OnItemClickListener) context;
    }

    public DevicesAdapter(final MainActivity context, final DevicesLiveData devicesLiveData) {
        mMainContext = context;
        setHasStableIds(true);

        devicesLiveData.observe(context, devices -> {
            // The diff is computed while mDevices still holds the old list, and the list is
            // swapped before dispatching. Move detection is off.
            final DiffUtil.DiffResult result = DiffUtil
                    .calculateDiff(new DeviceDiffCallback(mDevices, devices), false);
            mDevices = devices;
            result.dispatchUpdatesTo(this);
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(mMainContext).inflate(R.layout.device_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final DiscoveredBluetoothDevice device = mDevices.get(position);
        final String name = device.getName();
        // A name matching no prefix below shows as it is, so a recycled row never keeps an
        // earlier device's label.
        holder.deviceName.setText(name);
        if (!TextUtils.isEmpty(name)) {
            String final_name = "";
            // The suffix is the six characters at positions 7 to 12. A name shorter than 13 gets
            // an empty suffix, so a match shows just a label such as "FRD400/".
            if(name.length() >= 13) {
                final_name = name.substring(7, 7 + 6);
            }

            if(name.contains("FR:F04")) {
                holder.deviceName.setText("FRD400/" + final_name);
            }
            else if(name.contains("FR:F08")) {
                holder.deviceName.setText("FRD800/" + final_name);
            }
            else if(name.contains("FR:F16")) {
                holder.deviceName.setText("FRD1600/" + final_name);
            }
        }

        final float dbOffset = 127.0F;
        final float dbRange = 147.0F;

        // Maps RSSI to a 0 to 100 image level. For example, -50 dBm gives (-50 + 127) * 100 / 147
        // = 52.38, which becomes 52. A value of -127 gives 0 and 20 gives 100.
        int level = (int) ((device.getRssi() + dbOffset) * 100.0F / dbRange);

        //RSSI 레벨을 AppCompatImageView에 설정
        holder.rssi.setImageLevel(level);

    }

    @Override
    public int getItemCount() {
        return mDevices != null ? mDevices.size() : 0;
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    @Override
    public long getItemId(final int position) {
        // Ids are the device's address as a number, so an id follows its device when the list
        // reorders.
        return Long.parseLong(mDevices.get(position).getAddress().replace(":", ""), 16);
    }

    @FunctionalInterface
    public interface OnItemClickListener {
        void onItemClick(final DiscoveredBluetoothDevice device);
    }

    /**
     * The holder reads mDevices at click time, so a tap always resolves against the current list.
     */
    final class ViewHolder extends RecyclerView.ViewHolder {
        TextView deviceName;
        AppCompatImageView rssi;
        TextView deviceAddress;

        private ViewHolder(final View view) {
            super(view);
            // Fills deviceName and rssi through the generated view binding.
            ButterKnife.bind(this, view);

            view.findViewById(R.id.device_container).setOnClickListener(v -> {
                // getAdapterPosition is -1 while a row is being removed, so such taps are dropped.
                if (mOnItemClickListener != null && getAdapterPosition() >= 0) {
                    mOnItemClickListener.onItemClick(mDevices.get(getAdapterPosition()));
                }
            });
        }

    }
}
