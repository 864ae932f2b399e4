/*
 * Lists scanned detectors in a RecyclerView bound to the ScannerViewModel's device data. The scan
 * runs only between onResume and onPause. onCreate asks for the scan permissions this Android
 * version needs, once per creation and only if one is missing, and it does not wait for the
 * answer. A tap stops the scan and starts DetailActivity with the tapped DiscoveredBluetoothDevice
 * parcelled under the "Device" extra. The permission result only decides whether a warning is
 * shown.
 */
package kr.fendenex.radon_frd;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kr.fendenex.radon_frd.SCAN.DevicesAdapter;
import kr.fendenex.radon_frd.SCAN.DiscoveredBluetoothDevice;
import kr.fendenex.radon_frd.SCAN.ScannerViewModel;

/**
 * The launcher screen: lists the detectors in range while it is shown, and opens the detail
 * screen for the one tapped.
 */
public class MainActivity extends AppCompatActivity implements DevicesAdapter.OnItemClickListener {
    /**
     * Request code that onRequestPermissionsResult checks, so results of other requests are
     * ignored.
     */
    private static final int REQUEST_PERMISSIONS = 1;
    private ScannerViewModel mScannerViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // ViewModelProviders.of(this) returns the same ScannerViewModel after a configuration
        // change, so the device list and its scanning flag survive a rotation.
        mScannerViewModel = ViewModelProviders.of(this).get(ScannerViewModel.class);
        RecyclerView recyclerView = findViewById(R.id.recycler_view_ble_device);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the view model's DevicesLiveData, the same object the scan callback
        // fills, so new results reach the list without going through this activity.
        DevicesAdapter adapter = new DevicesAdapter(this, mScannerViewModel.getDevices());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // Nothing waits for the user's answer here; the scan itself is started from onResume.
        if (!hasScanPermissions())
            ActivityCompat.requestPermissions(this, scanPermissions(), REQUEST_PERMISSIONS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scans only while shown; a permission granted from the request comes back through here.
        if (hasScanPermissions())
            mScannerViewModel.startScan();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // stopScan returns at once when no scan is running, so a pause after a denied permission
        // does nothing.
        mScannerViewModel.stopScan();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A partial grant also shows the warning, because hasScanPermissions needs every entry of
        // the list.
        if (requestCode == REQUEST_PERMISSIONS && !hasScanPermissions())
            Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onItemClick(final DiscoveredBluetoothDevice device) {
        // Stopping here ends the scan before DetailActivity starts, not later in this activity's
        // onPause.
        mScannerViewModel.stopScan();
        Intent intent = new Intent(this, DetailActivity.class);
        // DiscoveredBluetoothDevice is Parcelable, so it travels in the Intent under this key.
        intent.putExtra("Device", device);
        startActivity(intent);
    }

    private static String[] scanPermissions() {
        // From Android 12 (S) a BLE scan needs BLUETOOTH_SCAN and connecting needs
        // BLUETOOTH_CONNECT; earlier versions need fine location to get scan results.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    private boolean hasScanPermissions() {
        // Returns false at the first permission not granted, and true only if all are granted.
        for (String permission : scanPermissions())
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        return true;
    }
}
