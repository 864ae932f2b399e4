/*
 * Runs one connected session with a measuring device that reports concentrations in pCi/ℓ or
 * Bq/m³. It connects through the view model, walks an initialization query sequence, then polls
 * the device every three seconds and lets the user list log tables, download and save log records,
 * and change settings through dialogs. Replies arrive as command-plus-payload lists in a view
 * model observer, go through recDataParse into the shared DataBuffer mDevice, and become UI work
 * by posting codes to the main-thread handler. The flag mDevice.BasicData_Query_Status gates
 * polling: many request paths clear it, and a later reply, timeout or dialog button sets it again.
 * mDevice.DeviceType (0, 1 or 2, taken from the Bluetooth name) selects the command set and
 * payload layout for each step.
 */
package kr.fendenex.radon_frd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import kr.fendenex.radon_frd.BLE.RD200ViewModel;
import kr.fendenex.radon_frd.SCAN.DiscoveredBluetoothDevice;
import kr.fendenex.radon_frd.frgMonitor.frg_monitor;
import kr.fendenex.radon_frd.widget.DonutProgress;
import kr.fendenex.radon_frd.widget.FileListAdapter;

/**
 * Every LiveData observer and handler message in this class runs on the main thread, so the many
 * fields shared by the dialogs, the reply parser and the handler are read and written without
 * locking. Correct behaviour depends on the order in which replies and posted messages are
 * processed.
 */
public class DetailActivity extends AppCompatActivity implements FileListAdapter.OnItemClickListener {
    /**
     * When true, onCreate shows four extra side-menu entries, the poll cycle mixes DC-level
     * queries into sensor queries, the title gets "-Eng", the value is copied to
     * mDevice.EngineerMode for the view model, and multi-part downloads with FRD400Type 2 fetch
     * two extra parts.
     */
    boolean EngineerMode = false;
    /**
     * Checked only when EngineerMode is false. It sets mDevice.engMode as EngineerMode does but
     * reveals only the factor entry, leaving polling and downloads in normal mode.
     */
    boolean EngineerModeOnlyFactor = false;

    /**
     * Milliseconds between connection-icon toggles; the CONN_STATUS message reschedules itself
     * with this delay.
     */
    public static final int CONN_STATUS_DELAY = 1000;
    /**
     * Milliseconds between poll ticks; each MEAS_STATUS_QUERY message reschedules itself with this
     * delay, whether or not it sent anything.
     */
    public static final int MEAS_STATUS_QUERY_DELAY = 3000;
    private static final boolean D = false;
    private static final String TAG = "Detail";
    /**
     * Message codes for mMain_Handler. handleMessage switches on them and removeMessages matches
     * by value, so each code here needs a value that no other code uses.
     */
    public static final int BACK_KEY =  0;
    public static final int CONN_STATUS = 1;
    public static final int MEAS_STATUS_QUERY = 4;
    public static final int H_BLE_CONNECTION = 101;
    public static final int H_CONNECTION_FAIL = 102;
    public static final int H_INIT_FINISH = 103;
    public static final int H_UI_VERSION_UPDATE = 104;
    public static final int H_UI_RADON_UPDATE = 105;
    public static final int H_LOG_TABLE_SEND_PROCESS = 110;
    public static final int H_LOG_TABLE_RESULT_DIALOG_VIEW = 111;
    public static final int H_DIALOG_VIEW_CONFIG = 112;
    public static final int H_USER_SETTING_CHECK = 120;
    public static final int H_DIALOG_VIEW_FACTOR = 121;
    public static final int H_PROGRESS_DISMISS = 100;
    public static final int H_DIALOG_VIEW_MODULE = 122;
    /**
     * Used both as a handler code (the ten-second first-progress check of a log download) and as a
     * MainCallBack type that asks for a measurement status query.
     */
    public static final int LOG_FIRST_REC_ERR = 8;
    public static final int MOD_CONFIG_SET_CHECK = 9;
    public static final int MOD_CONFIG_QUERY_CHECK = 10;
    public static final int CONFIG_QUERY_CHECK = 11;

    private DrawerLayout mDrawerLayout;
    /**
     * Holds whichever dialog was opened last among config, factor, module, serial, model name,
     * logging, file save and download progress. Several callbacks dismiss through this reference,
     * so opening a new dialog changes what they close.
     */
    private AlertDialog mUnit_Dialog;
    /**
     * The log table list dialog; confirming a download or delete in dialogViewLogSelect dismisses
     * it.
     */
    private AlertDialog mItem_Dialog;
    /**
     * Progress ring inside the download dialog. The log-percent observer writes to it, so it is
     * only set once LogDownLoad_ProgressView has inflated that dialog.
     */
    private DonutProgress downProgress;
    /**
     * Becomes true only when a download completes. The Save button refuses to open the save dialog
     * until then, and starting a new download clears it.
     */
    private boolean log_progress_flag = false;
    /**
     * Shared spinner for Progress_Setting, created in onCreate before its first use.
     */
    ProgressDialog progress;
    DiscoveredBluetoothDevice mRD200_Device;
    RD200ViewModel  viewModel;
    /**
     * Single state holder for everything received from and sent to the device; the parser, the
     * dialogs, the list adapter and the file writer all read and write it.
     */
    DataBuffer mDevice = new DataBuffer();
    FileManager mFileManager = new FileManager();
    TextView mTvTitle;
    EditText mEditAlarm;
    EditText mEditCalibration;
    /**
     * The activity itself, kept for color lookups inside dialog listeners and for the chart
     * update.
     */
    private Context contextDetail;
    /**
     * mNowHandlerMsg and mToastErrorMsgIdx hold the timeout code and error text of the latest
     * Progress_Setting call. nowLogIdx is the table index of the last completed download, read by
     * uiUpdate modes 1 and 2.
     */
    int mNowHandlerMsg, mToastErrorMsgIdx, nowLogIdx = 0;
    /**
     * TermChangeCnt counts icon ticks toward the sub-value flip, frdSensorQueryCnt is the slot in
     * the poll cycle, and saveTimeMode picks how onActivityResult writes a file (0 for raw
     * records, 1 for averaged or per-type output).
     */
    int TermChangeCnt, LogDataCheckErr = 0, frdSensorQueryCnt = 0, saveTimeMode = 0;

    /**
     * Request code for the document picker, matched in onActivityResult.
     */
    private final int saveFile = 2222;
    /**
     * Table index chosen when Save is tapped, read later by onActivityResult once the picker
     * returns.
     */
    int saveIdx = 0;
    /**
     * One-byte payload shared by the start/stop and logging on/off confirmations. Its value is set
     * before the confirmation opens and read when OK is tapped.
     */
    byte[] SendData = new byte[1];
    /**
     * Passed to the radon tab; Conn_Status_View flips it every third icon tick.
     */
    public boolean flagSubValueView = false;
    /**
     * mBLE_Status turns true when initialization finishes and gates button handling and the
     * connection icon; closing with the back key sets it false again.
     */
    public boolean mBLE_Status = false, mConn_Icon = false, mMeas_Query = false;
    /**
     * H_LOG_TABLE_SEND_PROCESS only walks tables while this is true. The info query and delete set
     * it, and showing the list clears it.
     */
    boolean TableInfoQueryClick = false;
    /**
     * Row of the list dialog that holds the table currently being logged. getView compares it with
     * each row position, and the list builder sets it before the rows are shown.
     */
    int NowTableNo = 100;
    /**
     * dateTimeStr keeps the chosen table's start time without colons, so the save dialog's radio
     * listener can rebuild the file name.
     */
    String logDataMenuStr = "", StartStopStr = "", SaveFileName = "", dateTimeStr = "";
    /**
     * Flips on each slot-0 poll so that slot alternates between two query kinds.
     */
    boolean avdValueQuery = false;

    /**
     * Counts Info Query taps. The first tap (1) sends the query. A second tap before the list
     * appears (2) only resets the count to 0, and the next tap queries again. Showing the list
     * also resets it.
     */
    int LogDataLoad_BtnClick = 0;

    private final MyHandler mMain_Handler = new MyHandler(this);

    /**
     * Static with a weak reference, so queued delayed messages, including the self-repeating one-
     * and three-second loops, do not keep a finished activity reachable. Messages that arrive
     * after the activity is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<DetailActivity> mActivity;

        private MyHandler(DetailActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DetailActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * Static, so it is shared by every instance. It stays true for the two seconds after a first
     * back press, during which a second press closes the screen.
     */
    private static boolean m_close_flag = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_view);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Toolbar toolbar = findViewById(R.id.action_bar);
        toolbar.setBackgroundColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        setSupportActionBar(toolbar);
        mTvTitle = toolbar.findViewById(R.id.tv_title);
        mTvTitle.setTextColor(Color.BLACK);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true); // 햄버거버튼 활성화
        }

        mDrawerLayout = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };
        // DrawerListener 세팅
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // ToggleState Sync
        mDrawerLayout.post(mDrawerToggle::syncState);

        // uiUpdate and Conn_Status_View look up the monitor fragment added here. The transaction
        // commits asynchronously, so both null-check the lookup.
        fragmentInit();
        // Ten table slots must exist before any log table reply is parsed, because the parsers
        // write straight into TableData entries.
        for(int i = 0; i < 10; i++)
            mDevice.LogData.TableData[i] = new DataBuffer._LogData._StermData();

        // Engineer mode takes precedence; EngineerModeOnlyFactor is only considered when it is
        // off.
        if (EngineerMode) {
            mDevice.engMode = true;
            RelativeLayout sideMenu = findViewById(R.id.menu_layout);
            LinearLayout side_menu_Factor = sideMenu.findViewById(R.id.side_menu_factor);
            side_menu_Factor.setVisibility(View.VISIBLE);
            LinearLayout side_menu_sn = sideMenu.findViewById(R.id.side_menu_sn);
            side_menu_sn.setVisibility(View.VISIBLE);
            LinearLayout side_menu_model_name = sideMenu.findViewById(R.id.side_menu_model_name);
            side_menu_model_name.setVisibility(View.VISIBLE);
            LinearLayout side_menu_module = sideMenu.findViewById(R.id.side_menu_module);
            side_menu_module.setVisibility(View.VISIBLE);
        }
        else if (EngineerModeOnlyFactor) {
            mDevice.engMode = true;
            RelativeLayout sideMenu = findViewById(R.id.menu_layout);
            LinearLayout side_menu_Factor = sideMenu.findViewById(R.id.side_menu_factor);
            side_menu_Factor.setVisibility(View.VISIBLE);
        }

        // Must exist before Progress_Setting is called below.
        progress = new ProgressDialog(this);

        LogDataLoad_BtnClick = 0;

        // Get the device
        mRD200_Device = Objects.requireNonNull(getIntent().getExtras()).getParcelable("Device");
        // The device type comes from a substring of the Bluetooth name, tested in the order F16,
        // F08, F04. A name containing both F16 and F08 is therefore type 0, and a name with none
        // of them leaves DeviceType at the DataBuffer default.
        String btName = mRD200_Device.getName();
        if(btName.contains("F16"))
            mDevice.DeviceType = 0;
        else if(btName.contains("F08"))
            mDevice.DeviceType = 1;
        else if(btName.contains("F04"))
            mDevice.DeviceType = 2;
        mDevice.EngineerMode = EngineerMode;

        // The connect call waits one second, through H_BLE_CONNECTION and bleProcess, while the
        // spinner below runs.
        mMain_Handler.sendEmptyMessageDelayed(H_BLE_CONNECTION, 1000);
        // Shows the connecting spinner with a 40-second timeout. Finishing initialization or a
        // disconnect removes that timeout; otherwise H_CONNECTION_FAIL closes the spinner and
        // reports failure.
        Progress_Setting(getString(R.string.msg_connecting),H_CONNECTION_FAIL,40*1000, R.string.label_disconn);
        // Carry on with initialization
        viewModel = ViewModelProviders.of(this).get(RD200ViewModel .class);

        // Device readiness starts the initialization. InitFlag makes the parser record init flags
        // instead of updating the UI, then startProcess sends the first requests.
        viewModel.isDeviceReady().observe(this, notUsed -> {
            mDevice.InitFlag = true;
            startProcess();
        });

        viewModel.getConnectionState().observe(this, state -> {
        });

        // Only a change to false acts: it removes the pending spinner timeout and closes the
        // spinner, with no toast. Null is ignored.
        viewModel.isConnected().observe(this, isConnected -> {
            if (isConnected == null)
                return;
            else if (!isConnected) {
                Handler_And_Progress_Remove();
            }
        });

        viewModel.isSupported().observe(this, isSupported -> {
        });

        // Each reply list holds the command at index 0, the declared payload length at index 1 and
        // the payload after that. The length is clamped to what the list actually holds: a
        // 7-element list declaring 9 bytes gives min(9, 5) = 5 payload bytes, and a negative
        // declaration gives 0.
        viewModel.getRecBleData().observe(this, rtnData -> {
            if (rtnData == null) return;
            int cmd, iIndex, iData[] ;
            cmd = rtnData.get(0); iIndex = Math.max(0, Math.min(rtnData.get(1), rtnData.size() - 2));
            iData = new int[iIndex]; for(int i = 0; i < iIndex; i++) iData[i] = rtnData.get(i+2);
            recDataParse(cmd, iData);
        });
        // Raw log bytes are accepted only while flagStart is set, which tableQueryProcess does
        // just before asking for data. Clearing it here means a repeated emission is ignored until
        // the next request.
        viewModel.getRecLogData().observe(this, data -> {
            if (data == null) return;
            if(mDevice.LogData.flagStart) {
                mDevice.LogData.LogRawData = new byte[data.size()];
                for (int i = 0; i < data.size(); i++)
                    mDevice.LogData.LogRawData[i] = data.get(i);
                mDevice.LogData.flagStart = false;
                logDataDownloadFinish();
            }
        });
        // Each percent update during a download counts toward LogDataRecCnt, which the ten-second
        // LOG_FIRST_REC_ERR check reads. Values above 100 are shown as 100.
        viewModel.getLogPercent().observe(this, percent -> {
            if(percent == null) return;
            if(mDevice.LogData.flagStart) {
                mDevice.LogData.LogDataRecCnt++;
                if(percent >= 100) percent = 100f;
                downProgress.setProgress((int) (float) percent);
            }
        });

        // Reset so that no log bytes are accepted before a download is started.
        mDevice.LogData.flagStart = false;
        contextDetail = this;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        frdSensorQueryCnt = 0;
        // onPause always sets FileActivityView, so polling restarts after any pause. Resetting
        // frdSensorQueryCnt restarts the query cycle at slot 0.
        if(mDevice.FileActivityView) {
            mDevice.FileActivityView = false;
            mMain_Handler.sendEmptyMessage(MEAS_STATUS_QUERY);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing MEAS_STATUS_QUERY breaks the self-rescheduling poll chain; the flag tells
        // onResume to start it again.
        mDevice.FileActivityView = true;
        mMain_Handler.removeMessages(MEAS_STATUS_QUERY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Closing needs two back presses within two seconds. The first shows a hint and schedules
        // BACK_KEY to clear m_close_flag. The second stops polling, marks the link down and
        // finishes, then still falls through to the default key handling.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(!m_close_flag) {
                Toast.makeText(this, R.string.btnBackFileView, Toast.LENGTH_SHORT).show();
                m_close_flag = true;
                mMain_Handler.sendEmptyMessageDelayed(BACK_KEY, 2000);
                return false;
            }
            else{
                mMain_Handler.removeMessages(MEAS_STATUS_QUERY);
                mBLE_Status = false;
                finish();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Type 2 resets the Info Query tap counter. LOG_FIRST_REC_ERR sends a measurement status
     * query; recDataParse asks for one after a type-0 parameter reply that came neither from
     * initialization nor from a user setting.
     */
    public void MainCallBack(int type){
        if(type == 2)
            LogDataLoad_BtnClick = 0;
        else if(type == LOG_FIRST_REC_ERR)
            BLE_BASIC_DATA_SEND(Command.cmd_FRD_MEAS_STATUS_QUERY);
    }

    //Log down load error check timer
    private void LogDownLoad_ProgressView() {
        // Starting a download disables Save until it finishes. If ten seconds later at most one
        // progress update has arrived, the LOG_FIRST_REC_ERR check treats the start as failed and
        // runs Log_Download_Retry_Process. logDataDownloadFinish removes that check on success or
        // on a short payload.
        log_progress_flag = false;
        @SuppressLint("InflateParams") LinearLayout view = (LinearLayout) View.inflate(this, R.layout.dialog_log_download, null);
        downProgress = view.findViewById(R.id.progress_down);
        mDevice.LogData.OldRecBytePercent = 200;
        mMain_Handler.sendEmptyMessageDelayed(LOG_FIRST_REC_ERR, 10000);
        mUnit_Dialog = new AlertDialog.Builder(this).setTitle("").setView(view).show();
        // Without a window the dialog keeps its default width; otherwise the width is set to 700
        // pixels.
        if (mUnit_Dialog.getWindow() == null) return;
        WindowManager.LayoutParams lp = mUnit_Dialog.getWindow().getAttributes();
        lp.width = 700;
        mUnit_Dialog.getWindow().setAttributes(lp);
    }

    /**
     * Gives up on the current download instead of resending it. It closes the progress dialog,
     * turns polling back on, shows an error and clears the byte counters, so the user has to start
     * the download again.
     */
    private void Log_Download_Retry_Process() {
        mUnit_Dialog.dismiss();
        mDevice.BasicData_Query_Status = true;
        Toast.makeText(this, "Log Download Error1", Toast.LENGTH_SHORT).show();
        mDevice.LogData.LogDataRecCnt = 0; mDevice.LogData.LogRecByte = 0;
    }

    /**
     * Pauses polling while the command goes out between two Utils.ms100_delay calls. On return it
     * sets BasicData_Query_Status to true, even if it was false on entry.
     */
    private void BLE_Set_CMD_Process(int type, byte dataLength, byte[] SendData){
        mDevice.BasicData_Query_Status = false;
        Utils.ms100_delay(); BLE_DATA_SEND(type, dataLength, SendData); Utils.ms100_delay();
        mDevice.BasicData_Query_Status = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // saveTimeMode 0 writes the raw records, except for FRD400_A and FRD400_V2. Mode 1 on type
        // 0 averages each six records into one first. A location that can't be opened or written
        // is reported with a toast.
        if(requestCode == saveFile && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                Uri uri = resultData.getData();
                // The descriptor is opened for writing and closed by try-with-resources after
                // whichever branch runs. An IOException from opening or writing ends in the
                // failure toast.
                try (ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "w")) {
                    if(saveTimeMode == 0) {
                        if(mDevice.FRD400Type != 1 && mDevice.FRD400Type != 2) {
                            mFileManager.LogFile_Write(pfd, mDevice, saveIdx, saveTimeMode);
                            Toast.makeText(this, R.string.filesave_complete, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        switch (mDevice.DeviceType) {
                            case 0:
                                // Averaging needs at least six records to produce one value. A
                                // table with, for example, five records gets a warning toast and
                                // no file is written.
                                if (6 > mDevice.LogData.TableData[saveIdx].DataNo) {
                                    Toast.makeText(getApplicationContext(), R.string.savetime60min, Toast.LENGTH_LONG).show();
                                }
                                else {
                                    // The averaged array stands in for the table's stored values
                                    // while writing; the raw records are put back afterwards.
                                    float[] finalSaveValues = saveTime_Calculator_Process(mDevice.LogData.TableData[saveIdx].Value);
                                    float[] rawValues = mDevice.LogData.TableData[saveIdx].Value;
                                    mDevice.LogData.TableData[saveIdx].Value = finalSaveValues;
                                    try {
                                        mFileManager.LogFile_Write(pfd, mDevice, saveIdx, saveTimeMode);
                                    } finally {
                                        mDevice.LogData.TableData[saveIdx].Value = rawValues;
                                    }
                                }
                                break;
                            case 1:
                            case 2:
                                mFileManager.LogFile_Write(pfd, mDevice, saveIdx, saveTimeMode);
                                Toast.makeText(this, R.string.filesave_complete, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.filesave_fail, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onItemClick(String logDataPath) {

    }

    //table 값 뿌려주는 다이얼로그
    private void dialogViewLogSelect(int mode, int number, String dataTitle, String dataText) {
        String modeText = getString(R.string.download);
        String[] strList = dataText.split(",");
        if (strList.length == 2)
            dataText = "Data count: " + strList[0] + "\nDate&time: " + strList[1];
        if (mode == 1) modeText = getString(R.string.delete);
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(dataTitle)
                .setMessage(dataText)   // present alert message
                .setCancelable(false)   // set alert can't cancel
                .setPositiveButton(modeText, (dialog, which) -> {
                })
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                });
        AlertDialog alertDialog = ad.create();
        // Button colors can only be set once the buttons exist, which happens on show. Delete gets
        // a red confirm button.
        alertDialog.setOnShowListener(dialog -> {
            if(mode == 0){
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(contextDetail, R.color.colorPrimary));
            }
            else {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(contextDetail, R.color.red));
            }
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(contextDetail, R.color.colorPrimary));
        });
        alertDialog.show();
        // The positive listener is replaced after show, which stops the dialog from closing by
        // itself, so the handler below closes it explicitly as its last step.
        Button positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positive.setOnClickListener(v -> {
            if (mode == 0) {
                // A download pauses polling, closes the list, opens the progress dialog and asks
                // the device to prepare the table. The reply reaches a LOG_DATA_READY case in
                // recDataParse, which checks the echoed index against TableSendIndex before
                // requesting the data. When FRD400Type is nonzero, the request carries the log
                // part to fetch as a second byte.
                mDevice.BasicData_Query_Status = false; mDevice.LogData.RecBytePercent = 0;
                mItem_Dialog.dismiss();
                LogDownLoad_ProgressView();
                switch (mDevice.DeviceType) {
                    case 0:
                        BLE_DATA_SEND(Command.cmd_FRD_LOG_DATA_READY, (byte) 1, new byte[]{(byte) number});
                        break;
                    case 1:
                    case 2:
                        if (mDevice.FRD400Type == 0) {
                            BLE_DATA_SEND(Command.cmd_BLE_LOG_DATA_READY, (byte) 1, new byte[]{(byte) number});
                        } else {
                            mDevice.LogData.sendLogIdx = number;
                            BLE_DATA_SEND(Command.cmd_BLE_LOG_DATA_READY, (byte) 2, new byte[]{(byte) mDevice.LogData.sendLogIdx, (byte) mDevice.LogData.sendLogType});
                        }
                        break;
                }
            } else if (mode == 1) {
                // A delete pauses polling and sets TableInfoQueryClick before sending the device's
                // delete command for this table.
                mDevice.BasicData_Query_Status = false; TableInfoQueryClick = true;
                mItem_Dialog.dismiss();
                switch (mDevice.DeviceType) {
                    case 0:
                        BLE_DATA_SEND(Command.cmd_FRD_LOG_DATA_DELETE, (byte) 1, new byte[]{(byte) number});
                        break;
                    case 1:
                    case 2:
                        BLE_DATA_SEND(Command.cmd_BLE_LOG_TABLE_Delete, (byte) 1, new byte[]{(byte) number});
                        break;
                }
            }
            alertDialog.dismiss();
        });
        Button negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negative.setOnClickListener(v -> alertDialog.dismiss());
    }

    /**
     * Each row's position is used directly as the table index for download and delete, so rows
     * must be added in table order starting at 0.
     */
    private class logTableListAdapter extends BaseAdapter {
        private final ArrayList<String> mItem;
        private final LayoutInflater mInflater;

        logTableListAdapter(){
            mItem = new ArrayList<>();
            mInflater = getLayoutInflater();
        }

        void addItem(String name) {
            mItem.add(name);
        }
        @Override
        public int getCount() {
            return mItem.size();
        }
        @Override
        public Object getItem(int i) {
            return mItem.get(i);
        }
        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup parent) {
            // Only rows without a recycled view are inflated. The holder set here is replaced at
            // the end of getView.
            if (view == null) {
                ViewItemHolder viewItemHolder = new ViewItemHolder();
                view = mInflater.inflate(R.layout.listitem_log_list, null);
                view.setTag(viewItemHolder);
            }
            ViewItemHolder holder = new ViewItemHolder();
            holder.logName = view.findViewById(R.id.log_name);
            holder.logDown = view.findViewById(R.id.button_log_down);
            holder.logDelete = view.findViewById(R.id.button_log_delete);

            String logName = mItem.get(i);
            holder.logName.setText(logName);
            holder.logName.setTextColor(getResources().getColorStateList(R.color.black));

            // While a measurement runs, delete is hidden on every row. The row being logged to is
            // highlighted once the device reports enough elapsed time: ProcTime above 600 on type
            // 0, or a nonzero day or hour count on types 1 and 2.
            if(mDevice.MeasData.MeasStatus != 0) {
                holder.logDelete.setVisibility(View.INVISIBLE);
                if(NowTableNo == i && mDevice.LogData.TableSave == 1) {
                    switch (mDevice.DeviceType) {
                        case 0:
                            if (mDevice.Status.ProcTime > 600) {
                                holder.logName.setText(String.format(getString(R.string.text_meas_data), logName));
                                holder.logName.setTextColor(getResources().getColorStateList(R.color.rippelColor));
                            }
                            break;
                        case 1:
                        case 2:
                            if (mDevice.ProcessTime.clockDayCount > 0 ||
                                    mDevice.ProcessTime.clockHour > 0){
                                holder.logName.setText(String.format(getString(R.string.text_meas_data), logName));
                                holder.logName.setTextColor(getResources().getColorStateList(R.color.rippelColor));
                            }
                            break;
                    }
                }
            }

            // Download starts from log part 0 and records the row as TableSendIndex so the
            // device's ready reply can be matched. A table with no records only shows a toast.
            holder.logDown.setOnClickListener(v -> {
                mDevice.LogData.sendLogType = 0;
                mDevice.LogData.TableSendIndex = i;
                if (mDevice.LogData.TableData[i].DataNo == 0) {
                    Toast.makeText(DetailActivity.this, "No data..", Toast.LENGTH_SHORT).show();
                } else {
                    dialogViewLogSelect(0, i, "Log Download", mDevice.LogData.TableData[i].Name);
                }
            });

            // Delete has no record-count check, so empty tables can be deleted as well.
            holder.logDelete.setOnClickListener(v -> {
                mDevice.LogData.TableSendIndex = i;
                dialogViewLogSelect(1, mDevice.LogData.TableSendIndex, "Log Delete", mDevice.LogData.TableData[i].Name);
            });
            view.setTag(holder);
            return view;
        }

    }

    static class ViewItemHolder {
        Button logDown;
        Button logDelete;
        TextView logName;
    }

    /**
     * Sends the log information query that starts the table walk, but only on the first of two
     * quick taps. It clears the error and byte counters, stops the poll chain, and sets
     * TableInfoQueryClick so the table replies are followed. Types 1 and 2 also show a spinner
     * that gives up after five seconds with a no-response toast unless the walk finishes and
     * removes it; type 0 shows none. The reply sets TableTotalIndex and starts
     * H_LOG_TABLE_SEND_PROCESS.
     */
    private void logDataInfoQuery(){
        if (LogDataLoad_BtnClick <= 1) {
            LogDataCheckErr = 0; mDevice.LogData.LogDataRecCnt = 0; mDevice.LogData.LogRecByte = 0;
            mMain_Handler.removeMessages(MEAS_STATUS_QUERY);
            Utils.ms_delay();
            TableInfoQueryClick = true;
            switch (mDevice.DeviceType) {
                case 0:
                    BLE_DATA_SEND(Command.cmd_FRD_LOG_BASIC_INFO_QUERY); //Log Data Information Query
                    break;
                case 1:
                case 2:
                    Progress_Setting("Wait...", H_PROGRESS_DISMISS, 5000, R.string.no_response);
                    BLE_DATA_SEND(Command.cmd_BLE_LOG_INFOR_QUERY);
                    break;
            }
        }
        else{
            LogDataLoad_BtnClick = 0;
        }
    }

    /**
     * Bound from the layout. Every tap vibrates, but nothing else happens until initialization has
     * set mBLE_Status.
     */
    public void mOnClick(View v){
        SmartPhone_VibrationEvent();
        if(mBLE_Status) {
            int id = v.getId();
            if (id == R.id.button_info_query) {
                LogDataLoad_BtnClick++;
                logDataInfoQuery();
            } else if (id == R.id.button_log_save) {
                // Save uses TableSendIndex, the last row whose download button was pressed, and is
                // refused until a download has completed.
                if (log_progress_flag) {
                    LogFileSaveDialogView(mDevice.LogData.TableSendIndex); }
                else {
                    Toast.makeText(this, R.string.no_data_dataload, Toast.LENGTH_SHORT).show();
                }
            } else if (id == R.id.icon_LogSaveStatus) {
                // The logging on/off dialog is offered only on device types 0 and 1.
                if (mDevice.DeviceType == 0 ||
                        mDevice.DeviceType == 1)
                    dialogViewLogStatusSetting();
            } else if (id == R.id.icon_startStop) {
                // Start/stop is chosen from the reported MeasStatus: 0 sends 1 (start), and 1 or 2
                // send 0 (stop). Any other status leaves SendData and the message text from their
                // previous use. Type 2 has no branch here, so the icon does nothing on it.
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                switch(mDevice.DeviceType){
                    case 0:
                        switch(mDevice.MeasData.MeasStatus){
                            case 0:
                                mDevice.MeasData.SendMeasStatus = 1;
                                SendData[0] = (byte)mDevice.MeasData.SendMeasStatus;
                                StartStopStr = getString(R.string.measurement_start);
                                break;
                            case 1:
                            case 2:
                                mDevice.MeasData.SendMeasStatus = 0;
                                SendData[0] = (byte)mDevice.MeasData.SendMeasStatus;
                                StartStopStr = getString(R.string.measurement_stop);
                                break;
                        }
                        dialog.setMessage(StartStopStr).setCancelable(false)
                                .setPositiveButton(getString(R.string.ok), (arg0, arg1) -> {
                                    if (mDevice.DeviceType == 0)
                                        BLE_DATA_SEND(Command.cmd_FRD_START_STOP, (byte) 1 , SendData);
                                })
                                .setNegativeButton(getString(R.string.cancel), (arg0, arg1) -> {
                                });
                        dialog.create().show();
                        break;
                    case 1:
                        switch(mDevice.MeasData.MeasStatus){
                            case 0:
                                mDevice.MeasData.SendMeasStatus = 1;
                                SendData[0] = (byte)mDevice.MeasData.SendMeasStatus;
                                StartStopStr = getString(R.string.measurement_start);
                                break;
                            case 1:
                            case 2:
                                mDevice.MeasData.SendMeasStatus = 0;
                                SendData[0] = (byte)mDevice.MeasData.SendMeasStatus;
                                StartStopStr = getString(R.string.measurement_stop);
                                break;
                        }
                        dialog.setMessage(StartStopStr).setCancelable(false)
                                .setPositiveButton(getString(R.string.ok), (arg0, arg1) -> BLE_DATA_SEND(Command.cmd_START_STOP, (byte) 1 , SendData))
                                .setNegativeButton(getString(R.string.cancel), (arg0, arg1) -> {
                                });
                        dialog.create().show();
                        break;
                }
            }
        }
    }

    @SuppressLint("DefaultLocale")
    public void dialogViewConfig() {
        byte[] dataForSend = new byte[20];
        @SuppressLint("InflateParams") LinearLayout view = (LinearLayout) View.inflate(this, R.layout.dialog_config_frd, null);
        RadioGroup rgUnit = view.findViewById(R.id.rgUnit);
        RadioButton rbUnitpCi = view.findViewById(R.id.rbUnitpCi);
        RadioButton rbUnitBq = view.findViewById(R.id.rbUnitBq);
        TextView textview_alram = view.findViewById(R.id.textview_alram);

        switch(mDevice.Config.RecUnit) {
            case 0:
                rbUnitpCi.setChecked(true);
                break;
            case 1:
                rbUnitBq.setChecked(true);
                break;
        }
        // SendUnit is seeded too, because the OK handler reads it to choose the unit conversion
        // and range; without this an untouched unit group would leave an older value there.
        dataForSend[0] = (byte) mDevice.Config.RecUnit;
        mDevice.Config.SendUnit = mDevice.Config.RecUnit;
        // Switching unit rewrites the alarm box in the new unit, using the factor 37 between pCi/ℓ
        // and Bq/m³. FRD400Type 2 keeps the received alarm on the Bq/m³ scale and the others on
        // pCi/ℓ: a received 4.0 on a non-type-2 device shows as 148 in Bq/m³, and a received 148
        // on type 2 shows as 4.0 in pCi/ℓ.
        rgUnit.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rbUnitpCi) {
                mDevice.Config.SendUnit = 0;
                textview_alram.setText(getString(R.string.config_alarm_value_pci));
                if (mDevice.FRD400Type == 2)
                    mEditAlarm.setText(String.format(Locale.getDefault(), "%1.1f", mDevice.Config.RecAlarmValue / 37.0F));
                else
                    mEditAlarm.setText(String.format(Locale.getDefault(), "%1.1f", mDevice.Config.RecAlarmValue));
            } else if (checkedId == R.id.rbUnitBq) {
                mDevice.Config.SendUnit = 1;
                textview_alram.setText(getString(R.string.config_alarm_value_bq));
                if (mDevice.FRD400Type == 2)
                    mEditAlarm.setText(String.format(Locale.getDefault(), "%1.0f", mDevice.Config.RecAlarmValue));
                else
                    mEditAlarm.setText(String.format(Locale.getDefault(), "%1.0f", mDevice.Config.RecAlarmValue * 37.0F));
            }
            dataForSend[0] = (byte) mDevice.Config.SendUnit;
        });
        RadioGroup rgAvgTime = view.findViewById(R.id.rgAvgTime);
        RadioButton rbAvg30 = view.findViewById(R.id.rbAvg30);
        RadioButton rbAvg60 = view.findViewById(R.id.rbAvg60);
        RadioButton rbAvg120 = view.findViewById(R.id.rbAvg120);
        RadioButton rbAvg240 = view.findViewById(R.id.rbAvg240);
        // Types 1 and 2 offer only two averaging choices, relabeled as 60 and 10 minutes for codes
        // 0 and 1; recDataParse gives those codes the same labels.
        switch (mDevice.DeviceType) {
            case 0:
                break;
            case 1:
            case 2:
                rbAvg120.setVisibility(View.GONE);
                rbAvg240.setVisibility(View.GONE);
                rbAvg30.setText(getString(R.string.text_60min));
                rbAvg60.setText(getString(R.string.text_10min));
                break;
        }
        switch (mDevice.Config.RecAvgTimeSet) {
            case 0: rbAvg30.setChecked(true); break;
            case 1: rbAvg60.setChecked(true); break;
            case 2: rbAvg120.setChecked(true); break;
            case 3: rbAvg240.setChecked(true); break;
        }
        dataForSend[1] = (byte) mDevice.Config.RecAvgTimeSet;
        rgAvgTime.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rbAvg30)
                mDevice.Config.SendAvgTimeSet = 0;
            else if (checkedId == R.id.rbAvg60)
                mDevice.Config.SendAvgTimeSet = 1;
            else if (checkedId == R.id.rbAvg120)
                mDevice.Config.SendAvgTimeSet = 2;
            else if (checkedId == R.id.rbAvg240)
                mDevice.Config.SendAvgTimeSet = 3;

            dataForSend[1] = (byte) mDevice.Config.SendAvgTimeSet;
        });
        RadioGroup rgBuzzer = view.findViewById(R.id.rgBuzzer);
        RadioButton rbBuzzerOn = view.findViewById(R.id.rbBuzzerOn);
        RadioButton rbBuzzerOff = view.findViewById(R.id.rbBuzzerOff);
        if (mDevice.Config.RecBuzzerStatsus == 0)
            rbBuzzerOff.setChecked(true);
        else
            rbBuzzerOn.setChecked(true);
        dataForSend[3] = (byte) mDevice.Config.RecBuzzerStatsus;
        rgBuzzer.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rbBuzzerOn)
                mDevice.Config.SendBuzzerStatsus = 1;
            else if (checkedId == R.id.rbBuzzerOff)
                mDevice.Config.SendBuzzerStatsus = 0;
            dataForSend[3] = (byte) mDevice.Config.SendBuzzerStatsus;
        });
        RadioGroup rgAlram = view.findViewById(R.id.rgAlram);
        RadioButton rbAlramON = view.findViewById(R.id.rbAlramON);
        RadioButton rbAlramOFF = view.findViewById(R.id.rbAlramOFF);
        mEditAlarm = view.findViewById(R.id.edit_alram);
        if(mDevice.FRD400Type == 2) {
            if (mDevice.Config.RecUnit == 0) {
                textview_alram.setText(getString(R.string.config_alarm_value_pci));
                mEditAlarm.setText(String.format(Locale.getDefault(), "%1.1f", mDevice.Config.RecAlarmValue / 37.0F));
            } else {
                textview_alram.setText(getString(R.string.config_alarm_value_bq));
                mEditAlarm.setText(String.format(Locale.getDefault(), "%1.0f", mDevice.Config.RecAlarmValue));
            }
        }
        else {
            if (mDevice.Config.RecUnit == 0) {
                textview_alram.setText(getString(R.string.config_alarm_value_pci));
                mEditAlarm.setText(String.format(Locale.getDefault(), "%1.1f", mDevice.Config.RecAlarmValue));
            } else {
                textview_alram.setText(getString(R.string.config_alarm_value_bq));
                mEditAlarm.setText(String.format(Locale.getDefault(), "%1.0f", mDevice.Config.RecAlarmValue * 37.0F));
            }
        }
        if (mDevice.Config.RecAlramStatus == 0)
            rbAlramOFF.setChecked(true);
        else
            rbAlramON.setChecked(true);
        dataForSend[4] = (byte) mDevice.Config.RecAlramStatus;
        mDevice.Config.SendAlramStatus = mDevice.Config.RecAlramStatus;
        rgAlram.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rbAlramON)
                mDevice.Config.SendAlramStatus = 1;
            else if (checkedId == R.id.rbAlramOFF)
                mDevice.Config.SendAlramStatus = 0;
            dataForSend[4] = (byte) mDevice.Config.SendAlramStatus;
        });
        RadioGroup rgLongTerm = view.findViewById(R.id.rgLongTerm);
        RadioButton rb1day = view.findViewById(R.id.rb1day);
        RadioButton rb2day = view.findViewById(R.id.rb2day);
        LinearLayout avg_layout = view.findViewById(R.id.avg_layout);
        // Types 0 and 1 show the stored long-term step. Type 2 hides the block and sets
        // SendLongSetpSet to 0, while dataForSend[2] is still seeded from the received value
        // below.
        switch (mDevice.DeviceType) {
            case 0:
            case 1:
                switch (mDevice.Config.RecLongSetpSet) {
                    case 0: rb1day.setChecked(true); break;
                    case 1: rb2day.setChecked(true); break;
                }
                break;
            case 2:
                avg_layout.setVisibility(View.INVISIBLE);
                mDevice.Config.SendLongSetpSet = 0;
                break;
        }
        dataForSend[2] = (byte) mDevice.Config.RecLongSetpSet;
        rgLongTerm.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb1day)
                mDevice.Config.SendLongSetpSet = 0;
            else if (checkedId == R.id.rb2day)
                mDevice.Config.SendLongSetpSet = 1;
            Log.e(TAG, "SendLong step Set : " + mDevice.Config.SendLongSetpSet);
            dataForSend[2] = (byte) mDevice.Config.SendLongSetpSet;
        });
        // OK converts the typed alarm into the device's scale and checks it. FRD400Type 2 needs 1
        // to 9990 Bq/m³, so pCi/ℓ input is multiplied by 37; the others need 1 to 100 pCi/ℓ, so
        // Bq/m³ input is divided by 37. For example, 148 entered as Bq/m³ on a non-type-2 device
        // becomes 4.0 and passes. Out-of-range or unparsable input shows a toast and reopens a
        // fresh dialog, seeded again from the received values.
        mUnit_Dialog = new AlertDialog.Builder(this).setTitle("Configuration Setting").setView(view).setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    Float sendValue;
                    boolean validation_check_flag = true, valueCheck = true;
                    SmartPhone_VibrationEvent();
                    try {
                        sendValue = Float.parseFloat(mEditAlarm.getText().toString());
                        if(mDevice.FRD400Type == 2) {
                            if (mDevice.Config.SendUnit == 0) {
                                sendValue = sendValue * 37.0F;
                                if (sendValue < 1.0 || sendValue > 9990.0)
                                    valueCheck = false;
                            }
                            else {
                                if (sendValue < 1.0 || sendValue > 9990.0)
                                    valueCheck = false;
                            }
                        }
                        else {
                            if (mDevice.Config.SendUnit == 1) {
                                sendValue = sendValue / 37.0F;
                                if (sendValue < 1.0 || sendValue > 100.0)
                                    valueCheck = false;
                            }
                            else {
                                if (sendValue < 1.0 || sendValue > 100.0)
                                    valueCheck = false;
                            }
                        }
                        if(!valueCheck){
                            if(mDevice.FRD400Type == 2) {
                                if (mDevice.Config.SendUnit == 0)
                                    Toast.makeText(this, R.string.warning_value_pci_error_v2, Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(this, R.string.warning_value_bq_error_v2, Toast.LENGTH_SHORT).show();
                            }
                            else{
                                if (mDevice.Config.SendUnit == 1)
                                    Toast.makeText(this, R.string.warning_value_error2, Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(this, R.string.warning_value_error, Toast.LENGTH_SHORT).show();
                            }
                            mUnit_Dialog.dismiss(); dialogViewConfig();
                            return;
                        }
                    } catch (Exception e) {
                        Toast.makeText(this, R.string.invalid_input, Toast.LENGTH_SHORT).show();
                        mUnit_Dialog.dismiss();
                        dialogViewConfig(); // 다시 dialogView 호출
                        return;
                    }
                    // Only one digit may follow the decimal point (0x2E is '.'). For "4.5" the
                    // point sits at position 1 of 3 characters; 3 - 1 = 2, which is under 3, so it
                    // passes. "4.25" gives 4 - 1 = 3 and is rejected. With several points, the
                    // last one decides.
                    byte[] dot_check = new byte[mEditAlarm.length()];
                    for (int i = 0; i < mEditAlarm.length(); i++) {
                        dot_check[i] = (byte) mEditAlarm.getText().charAt(i);
                        if(dot_check[i] == 0x2E){
                            if(mEditAlarm.length() - i < 3)
                                validation_check_flag = true;
                            else
                                validation_check_flag = false;
                        }
                    }
                    if(!validation_check_flag){
                        Toast.makeText(this, "Please enter up to the first decimal place", Toast.LENGTH_SHORT).show();
                        mUnit_Dialog.dismiss();
                        dialogViewConfig(); // 다시 dialogView 호출
                        return;
                    }
                    // Restored from SendAlramStatus, which was seeded from the received status and
                    // follows the radio group.
                    dataForSend[4] = (byte) mDevice.Config.SendAlramStatus;
                    if(mDevice.FRD400Type == 2) {
                        // The converted value is truncated to an integer before it is packed into
                        // two bytes: 2.7 pCi/ℓ becomes about 99.9 and is sent as 99.
                        byte[] sendByteValue = Utils.intToByte_new2byte((int)(float)sendValue);
                        Log.e(TAG, "Warning sendValue : " + sendValue);
                        dataForSend[5] = sendByteValue[0];
                        dataForSend[6] = sendByteValue[1];
                    }
                    else {
                        // The four bytes from Utils.float2ByteArray go out in reverse order, last
                        // byte first.
                        byte[] sendByteValue = Utils.float2ByteArray(sendValue);
                        Log.e(TAG, "Warning sendValue : " + sendValue);
                        dataForSend[5] = sendByteValue[3];
                        dataForSend[6] = sendByteValue[2];
                        dataForSend[7] = sendByteValue[1];
                        dataForSend[8] = sendByteValue[0];
                    }
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setMessage("Do you want to apply the changes?").setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), (dialog1, which1) -> {
                                for (int i = 0; i < 9; i++) {
                                    Log.e(TAG, "Parameter : " + dataForSend[i]);
                                }
                                mUnit_Dialog.dismiss();
                                switch (mDevice.DeviceType) {
                                    case 0:
                                        BLE_DATA_SEND(Command.cmd_PARAMETER_SETUP, (byte) 9, dataForSend);
                                        break;
                                    case 1:
                                    case 2:
                                        mDevice.UserSet = true;
                                        if (mDevice.FRD400Type == 2)
                                            BLE_DATA_SEND(Command.cmd_BLE_CONFIGURE_SET, (byte) 7, dataForSend);
                                        else
                                            BLE_DATA_SEND(Command.cmd_BLE_CONFIGURE_SET, (byte) 9, dataForSend);
                                        break;
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), (dialog12, which12) -> {
                                // Cancelling turns polling back on, because for types 1 and 2 the
                                // query that opened this dialog had paused it.
                                mDevice.BasicData_Query_Status = true;
                                mUnit_Dialog.dismiss();
                            });
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                })
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> mDevice.BasicData_Query_Status = true).show();
    }

    /**
     * Shows the correction factor last read by the parser, which only reads one in engMode, and
     * sends a new factor between 0.5 and 1.5 as four reversed float bytes. Invalid input shows a
     * toast and opens a new dialog, since the tapped one has already closed. Type 0 and types 1/2
     * use different set commands.
     */
    public void dialogViewFactor() {
        byte[] dataForSend = new byte[20];
        @SuppressLint("InflateParams") LinearLayout view = (LinearLayout) View.inflate(this, R.layout.dialog_correction_factor, null);
        mEditCalibration = view.findViewById(R.id.edit_eng_factor);
        mEditCalibration.setText(String.format(Locale.getDefault(), "%1.2f", mDevice.Config.RecCalibrationFactor));
        mUnit_Dialog = new AlertDialog.Builder(this).setTitle("Configuration Setting").setView(view)
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    Float sendValue;
                    boolean valueCheck = false;
                    try {
                        sendValue = Float.parseFloat(mEditCalibration.getText().toString());
                        valueCheck = true;
                    } catch (Exception e) {
                        Toast.makeText(this, R.string.invalid_input, Toast.LENGTH_SHORT).show();
                        dialogViewFactor(); // 다시 dialogView 호출
                        return;
                    }
                    if(valueCheck) {
                        if (sendValue < 0.5 || sendValue > 1.5) {
                            Toast.makeText(this, R.string.factor_value_error, Toast.LENGTH_SHORT).show();
                            dialogViewFactor(); // 다시 dialogView 호출
                            return;
                        }
                        byte[] sendByteValue = Utils.float2ByteArray(sendValue);
                        Log.e(TAG, "Factor sendValue : " + sendValue);
                        dataForSend[0] = sendByteValue[3];
                        dataForSend[1] = sendByteValue[2];
                        dataForSend[2] = sendByteValue[1];
                        dataForSend[3] = sendByteValue[0];
                    }
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setMessage("Do you want to apply the changes?").setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), (dialog1, which1) -> {
                                for (int i = 0; i < 4; i++) {
                                    Log.e(TAG, "Parameter : " + dataForSend[i]);
                                }
                                mUnit_Dialog.dismiss();
                                switch (mDevice.DeviceType) {
                                    case 0:
                                        BLE_DATA_SEND(Command.cmd_FRD_CORRECTION_SET, (byte) 4, dataForSend);
                                        break;
                                    case 1:
                                    case 2:
                                        BLE_DATA_SEND(Command.cmd_BLE_CORRECT_FACTOR_SET, (byte) 4, dataForSend);
                                        break;
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), (dialog12, which12) -> {
                                mUnit_Dialog.dismiss();
                            });
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                })
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                }).show();
    }

    /**
     * Needs exactly 8 date characters and 6 serial characters. Each character is cast to a byte in
     * turn into a 14-byte payload, and dateCnt ends at 14. If either length is wrong, nothing is
     * sent and the dialog reopens. After a set the serial is queried back, and UserSet with
     * UserSetSN routes that reply to H_USER_SETTING_CHECK, which compares what was sent with what
     * came back.
     */
    public void dialogViewSnSetting() {
        @SuppressLint("InflateParams") LinearLayout view = (LinearLayout) View.inflate(this, R.layout.dialog_sn, null);
        EditText edit_sn_date = view.findViewById(R.id.edit_sn_date); edit_sn_date.setText(mDevice.Config.Rec_SN_Date);
        EditText edit_sn = view.findViewById(R.id.edit_sn); edit_sn.setText(mDevice.Config.Rec_SN_SN);

        mUnit_Dialog = new AlertDialog.Builder(this).setTitle("S/N Setting").setView(view).setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    byte[] dataForSend = new byte[14];
                    byte dateCnt = 0;
                    int check = 0;
                    if (edit_sn_date.length() == 8)
                        for (int i = 0; i < edit_sn_date.length(); i++)
                            dataForSend[dateCnt++] = (byte) edit_sn_date.getText().charAt(i);
                    else
                        check++;
                    if (edit_sn.length() == 6)
                        for (int i = 0; i < edit_sn.length(); i++)
                            dataForSend[dateCnt++] = (byte) edit_sn.getText().charAt(i);
                    else
                        check++;
                    if (check == 0) {
                        mDevice.Config.Send_SN_Date = edit_sn_date.getText().toString();
                        mDevice.Config.Send_SN_SN = edit_sn.getText().toString();
                        mDevice.UserSet = true;
                        mDevice.UserSetSN = true;
                        switch (mDevice.DeviceType) {
                            case 0:
                                BLE_DATA_SEND(Command.cmd_FRD_SN_Set, dateCnt, dataForSend);
                                Utils.ms_delay();
                                BLE_DATA_SEND(Command.cmd_FRD_SN_QUERY);
                                break;
                            case 1:
                            case 2:
                                BLE_DATA_SEND(Command.cmd_BLE_SERIAL_NO_SET, dateCnt, dataForSend);
                                Utils.ms_delay();
                                BLE_DATA_SEND(Command.cmd_BLE_SERIAL_No_QUERY);
                                break;
                        }
                    }
                    else {
                        Toast.makeText(this, "The wrong number of digits.", Toast.LENGTH_SHORT).show();
                        dialogViewSnSetting();
                    }
                }
        ).setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
        }).show();
    }

    /**
     * Type 0 sends a length byte followed by the characters, so "ABC" goes out as [3, 'A', 'B',
     * 'C'] with length 4. Types 1 and 2 put one extra byte in front (0 for type 2, 1 for type 1),
     * so on type 1 "ABC" goes out as [1, 3, 'A', 'B', 'C'] with length 5. The name is then queried
     * back and checked in H_USER_SETTING_CHECK.
     */
    public void dialogViewModelNameSetting() {
        @SuppressLint("InflateParams") LinearLayout view = (LinearLayout) View.inflate(this, R.layout.dialog_model_name, null);
        EditText edit_modelname = view.findViewById(R.id.edit_modelname);
        edit_modelname.setText(mDevice.Config.Rec_Model_Name);
        mUnit_Dialog = new AlertDialog.Builder(this).setTitle("Model Name Setting").setView(view)
                .setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                    int sendCnt = 1;
                    mDevice.Config.Send_Model_Name = edit_modelname.getText().toString();
                    byte[] sendData = new byte[edit_modelname.length() + 1];
                    switch(mDevice.DeviceType){
                        case 0:
                            sendData[0] = (byte) edit_modelname.length();
                            for (int i = 0; i < edit_modelname.length(); i++)
                                sendData[sendCnt++] = (byte) edit_modelname.getText().charAt(i);
                            mDevice.UserSet = true;
                            mDevice.UserSetModelName = true;
                            BLE_DATA_SEND(Command.cmd_FRD_MODEL_NAME_SET, (byte) sendCnt, sendData);
                            Utils.ms_delay();
                            BLE_DATA_SEND(Command.cmd_FRD_MODEL_NAME_RETURN);
                            break;
                        case 1:
                        case 2:
                            int index = 0;
                            byte[] sendData_F128 = new byte[edit_modelname.length() + 2];

                            if (mDevice.DeviceType == 2)
                                sendData_F128[index++] = 0;
                            else if (mDevice.DeviceType == 1)
                                sendData_F128[index++] = 1;

                            sendData_F128[index] = (byte) edit_modelname.length();
                            index++;
                            for (int i = 0; i < edit_modelname.length(); i++)
                                sendData_F128[index++] = (byte) edit_modelname.getText().charAt(i);
                            mDevice.UserSet = true;
                            mDevice.UserSetModelName = true;
                            BLE_DATA_SEND(Command.cmd_BLE_MODEL_NAME_SET, (byte) index, sendData_F128);
                            Utils.ms_delay();
                            BLE_DATA_SEND(Command.cmd_BLE_MODEL_NAME_QUERY);
                            break;
                    }
                })
                .setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
                })
                .show();
    }

    /**
     * Shows the current logging state and offers the opposite: TableSave 1 sends 0, and any other
     * value sends 1. The command goes through BLE_Set_CMD_Process, which leaves polling on
     * afterwards.
     */
    public void dialogViewLogStatusSetting() {
        @SuppressLint("InflateParams") LinearLayout view = (LinearLayout) View.inflate(this, R.layout.dialog_logging_status, null);
        TextView textSaveStatus = view.findViewById(R.id.textSaveStatus);
        String logDataOnOffStr = "";
        if (mDevice.LogData.TableSave == 0) {
            textSaveStatus.setText(getString(R.string.text_off));
            logDataOnOffStr = getString(R.string.logging_start);
            // logDataMenuStr is a field because the nested confirmation lambda reads it after this
            // method has returned.
            logDataMenuStr = getString(R.string.logging_start_notice);
        } else {
            textSaveStatus.setText(getString(R.string.text_on));
            logDataOnOffStr = getString(R.string.logging_stop);
            logDataMenuStr = getString(R.string.logging_stop_notice);
        }

        mUnit_Dialog = new AlertDialog.Builder(this).setTitle("Data Logging ON/OFF").setView(view)
                .setPositiveButton(logDataOnOffStr, (dialog, id) -> {
                    AlertDialog.Builder dialog1 = new AlertDialog.Builder(this);
                    dialog1.setMessage(logDataMenuStr).setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), (arg0, arg1) -> {
                                if (mDevice.LogData.TableSave == 1)
                                    mDevice.LogData.SendTableSave = 0;
                                else
                                    mDevice.LogData.SendTableSave = 1;
                                SendData[0] = (byte) mDevice.LogData.SendTableSave;
                                mDevice.UserSet = true;
                                mDevice.UserSetLogSave = true;
                                switch (mDevice.DeviceType) {
                                    case 0:
                                        BLE_Set_CMD_Process(Command.cmd_FRD_LOG_ONOFF, (byte) 1, SendData);
                                        break;
                                    case 1:
                                    case 2:
                                        BLE_Set_CMD_Process(Command.cmd_BLE_LOG_ONOFF, (byte) 1, SendData);
                                        break;
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), (dialog12, which) -> mUnit_Dialog.dismiss());
                    dialog1.create().show();
                    }
                )
                .setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
                })
                .show();
    }

    /**
     * Shows the module's device type, serial date and serial number, and lets only the correction
     * factor be changed. The serial is zero-padded by range: 7 shows as "00007", 42 as "0042", 512
     * as "0512" and 1234 as "1234".
     */
    @SuppressLint("DefaultLocale")
    public void dialogViewModuleSetting() {
        @SuppressLint("InflateParams") LinearLayout view = (LinearLayout) View.inflate(this, R.layout.dialog_module_config, null);
        EditText edit_sub_device_type = view.findViewById(R.id.edit_sub_device_type);
        edit_sub_device_type.setText(String.format(Locale.getDefault(), "%d", mDevice.Config.MOD_Rec_DeviceType));
        EditText edit_sub_sn_date = view.findViewById(R.id.edit_sub_sn_date);
        edit_sub_sn_date.setText(String.format(Locale.getDefault(), "%d",mDevice.Config.MOD_Rec_SN_Date));
        EditText edit_sub_sn = view.findViewById(R.id.edit_sub_sn);
        if(mDevice.Config.MOD_Rec_SN_SN < 10)
            edit_sub_sn.setText(String.format(Locale.getDefault(), "0000%d",mDevice.Config.MOD_Rec_SN_SN));
        else if(mDevice.Config.MOD_Rec_SN_SN < 100)
            edit_sub_sn.setText(String.format(Locale.getDefault(), "00%d",mDevice.Config.MOD_Rec_SN_SN));
        else if(mDevice.Config.MOD_Rec_SN_SN < 1000)
            edit_sub_sn.setText(String.format(Locale.getDefault(), "0%d",mDevice.Config.MOD_Rec_SN_SN));
        else
            edit_sub_sn.setText(String.format(Locale.getDefault(), "%d",mDevice.Config.MOD_Rec_SN_SN));
        mEditCalibration = view.findViewById(R.id.edit_sub_factor);
        mEditCalibration.setText(String.format(Locale.getDefault(), "%1.2f", mDevice.Config.RecModuleFactor));
        mUnit_Dialog = new AlertDialog.Builder(this).setTitle("Module Config").setView(view)
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    Float sendValue;
                    boolean valueCheck = false;
                    SmartPhone_VibrationEvent();
                    try {
                        sendValue = Float.parseFloat(mEditCalibration.getText().toString());
                        valueCheck = true;
                    } catch (Exception e) {
                        mUnit_Dialog.dismiss();
                        Toast.makeText(this, R.string.invalid_input, Toast.LENGTH_SHORT).show();
                        dialogViewModuleSetting(); // 다시 dialogView 호출
                        return;
                    }
                    if(valueCheck) {
                        // The factor must lie between 0.5 and 1.5; invalid input closes this
                        // dialog, shows a toast and opens a fresh one.
                        if (sendValue < 0.5 || sendValue > 1.5) {
                            mUnit_Dialog.dismiss();
                            Toast.makeText(this, R.string.factor_value_error, Toast.LENGTH_SHORT).show();
                            dialogViewModuleSetting(); // 다시 dialogView 호출
                            return;
                        }
                        // MOD_Config_Set packs this field on every resend, so it must hold the
                        // validated factor before the first send.
                        mDevice.Config.MOD_Send_Factor = sendValue;
                        Log.e(TAG, "Factor sendValue : " + sendValue);
                    }
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setMessage("Do you want to apply the changes?").setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), (dialog1, which1) -> {
                                // Resets the resend counter and the reply flag before
                                // MOD_Config_Set. The set is then repeated once per second, at
                                // most four more times, until a module factor reply arrives.
                                mUnit_Dialog.dismiss();
                                mDevice.Config.SendCnt = 0;
                                mDevice.Config.MOD_Rec_Factor_Flag = false;
                                MOD_Config_Set();
                            })
                            .setNegativeButton(getString(R.string.cancel), (dialog12, which12) -> mUnit_Dialog.dismiss());
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                })
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                }).show();
    }

    /**
     * Sends the phone's local time as six bytes: the year's last two digits, then month, day,
     * hour, minute and second. Each is read from the same Date, so together they describe one
     * instant, and each value is below 100 and fits a byte.
     */
    public void Device_Time_Set() {
        byte[] sendData = new byte[20]; int[] device_time_set = new int[20];
        SimpleDateFormat year = new SimpleDateFormat("yy", Locale.getDefault());
        Date date = new Date();
        device_time_set[0] = Integer.parseInt(year.format(date));
        SimpleDateFormat mon = new SimpleDateFormat("MM", Locale.getDefault());
        device_time_set[1] = Integer.parseInt(mon.format(date));
        SimpleDateFormat day = new SimpleDateFormat("dd", Locale.getDefault());
        device_time_set[2] = Integer.parseInt(day.format(date));
        SimpleDateFormat hour = new SimpleDateFormat("HH", Locale.getDefault());
        device_time_set[3] = Integer.parseInt(hour.format(date));
        SimpleDateFormat min = new SimpleDateFormat("mm", Locale.getDefault());
        device_time_set[4] = Integer.parseInt(min.format(date));
        SimpleDateFormat sec = new SimpleDateFormat("ss", Locale.getDefault());
        device_time_set[5] = Integer.parseInt(sec.format(date));
        byte sendCnt = 0;
        for(int i = 0; i < 6; i++)
            sendData[sendCnt++] = (byte) device_time_set[i];
        switch(mDevice.DeviceType) {
            case 0:
                BLE_Set_CMD_Process(Command.cmd_FRD_Date_Time_Set, sendCnt, sendData);
                break;
            case 1:
            case 2:
                BLE_Set_CMD_Process(Command.cmd_BLE_DATE_TIME_SET, sendCnt, sendData);
                break;
        }
    }

    /**
     * Vibrates for 40 ms as tap feedback.
     */
    private void SmartPhone_VibrationEvent(){
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(40);
    }

    /**
     * Packs the module factor into five bytes, a leading 0 followed by the four float bytes
     * reversed. It schedules MOD_CONFIG_SET_CHECK one second later to resend if no module factor
     * reply has set MOD_Rec_Factor_Flag.
     */
    public void MOD_Config_Set(){
        byte[] mFactor_Data = new byte[20];
        byte[] conv = Utils.float2ByteArray(mDevice.Config.MOD_Send_Factor);
        Log.e(TAG, "mDevice.Conn_Device.Config.SendCalibrationFactor : " + mDevice.Config.MOD_Send_Factor);
        mFactor_Data[0] = 0;
        mFactor_Data[1] = conv[3];
        mFactor_Data[2] = conv[2];
        mFactor_Data[3] = conv[1];
        mFactor_Data[4] = conv[0];
        for(int i = 0; i < 5; i++)
            Log.e(TAG, "Parameter : " + mFactor_Data[i]);
        BLE_DATA_SEND(Command.cmd_MOD_CORRECTION_FACTOR_SET, (byte) 5, mFactor_Data);
        mMain_Handler.sendEmptyMessageDelayed(MOD_CONFIG_SET_CHECK, 1000);
    }

    /**
     * flagStart must be set before the request goes out, because the log-data observer drops bytes
     * while it is clear. The expected record count, device type, engineer mode and log part are
     * handed to the view model first, then the table in TableRecIndex is requested.
     */
    private void tableQueryProcess(){
        mDevice.LogData.flagStart = true;
        viewModel.logDataNoSet(mDevice.DeviceType, mDevice.EngineerMode, mDevice.LogData.TableData[mDevice.LogData.TableRecIndex].DataNo, mDevice.LogData.sendLogType);
        switch (mDevice.DeviceType) {
            case 0:
                BLE_DATA_SEND(Command.cmd_FRD_LOG_DATA_QUERY, (byte) 1, new byte[]{(byte) mDevice.LogData.TableRecIndex});
                break;
            case 2:
            case 1:
                BLE_DATA_SEND(Command.cmd_BLE_LOG_DATA_QUERY, (byte) 1, new byte[]{(byte) mDevice.LogData.TableRecIndex});
                break;
        }
    }

    private void fragmentInit() {
        invalidateOptionsMenu();
        Fragment fragment = Fragment.instantiate(this, frg_monitor.class.getName());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container_main, fragment);
        ft.commit();
    }

    /**
     * Shows the spinner and schedules handlerIndex after delayMS as its timeout. Only the latest
     * call is remembered, so Handler_And_Progress_Remove cancels that call's timeout and no
     * earlier one.
     */
    private void Progress_Setting(String procText, int handlerIndex, int delayMS, int progErrText){
        mToastErrorMsgIdx = progErrText;
        mNowHandlerMsg = handlerIndex;
        progress.setTitle(null); progress.setMessage(procText);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCancelable(false); progress.show();
        mMain_Handler.sendEmptyMessageDelayed(handlerIndex, delayMS);
    }

    /**
     * Cancels the remembered timeout and closes the spinner. It is called when initialization or
     * the table walk finishes, on disconnect, and on timeouts.
     */
    private void Handler_And_Progress_Remove(){
        mMain_Handler.removeMessages(mNowHandlerMsg);
        dismissProgressDialog();
    }

    private void dismissProgressDialog() {
        if ((progress != null) && progress.isShowing())
            progress.dismiss();
    }

    // Cycles the sensor queries sent on each periodic status poll
    private void bleSyncDataQueryProcess() {
        switch (mDevice.DeviceType) {
            case 0:
                if (frdSensorQueryCnt == 0) {
                    if (avdValueQuery) {
                        Log.e(TAG, "test1");
                        BLE_BASIC_DATA_SEND(Command.cmd_FRD_SENSOR_QUERY);
                    } else {
                        Log.e(TAG, "test2");
                        if (EngineerMode)
                            BLE_BASIC_DATA_SEND(Command.cmd_DC_LEVEL);
                        else
                            BLE_BASIC_DATA_SEND(Command.cmd_FRD_SENSOR_QUERY);
                    }
                    avdValueQuery = !avdValueQuery;
                } else {
                    Log.e(TAG, "test3");
                    BLE_BASIC_DATA_SEND(Command.cmd_FRD_MEAS_STATUS_QUERY);
                }
                frdSensorQueryCnt++;
                if (EngineerMode) {
                    if (frdSensorQueryCnt >= 2)
                        frdSensorQueryCnt = 0;
                } else if (frdSensorQueryCnt >= 6)
                    frdSensorQueryCnt = 0;
                break;
            case 1:
            case 2:
                switch (frdSensorQueryCnt) {
                    case 0:
                        if (avdValueQuery)
                            BLE_BASIC_DATA_SEND(Command.cmd_BLE_SENSOR_QUERY);
                        else if (EngineerMode)
                            BLE_BASIC_DATA_SEND(Command.cmd_BLE_DC_LEVEL_QUERY);
                        else
                            BLE_BASIC_DATA_SEND(Command.cmd_BLE_SENSOR_QUERY);
                        avdValueQuery = !avdValueQuery;
                        frdSensorQueryCnt++;
                        break;
                    case 1:
                        BLE_BASIC_DATA_SEND(Command.cmd_BLE_PROCESS_TIME_QUERY);
                        frdSensorQueryCnt++;
                        break;
                    case 2:
                        BLE_BASIC_DATA_SEND(Command.cmd_BLE_MEASUREMENT_QUERY);
                        frdSensorQueryCnt = 0;
                        break;
                }
                break;
        }
    }

    /**
     * Called once per second from CONN_STATUS, but acts only after initialization. Every third
     * call flips flagSubValueView, so the radon tab switches its sub-value every three seconds
     * while the icon blinks.
     */
    private void Conn_Status_View(boolean status) {
        frg_monitor monitor = (frg_monitor) getSupportFragmentManager().findFragmentById(R.id.fragment_container_main);
        if (monitor != null && mBLE_Status) {
            TermChangeCnt++;
            if (TermChangeCnt >= 3) {
                TermChangeCnt = 0;
                flagSubValueView = !flagSubValueView;
            }
            monitor.pagerAdapter.mTabRadon.uiUpdateStatus(flagSubValueView, status);
        }
    }

    private void handleMessage(Message msg) {
        switch (msg.what) {
            case BACK_KEY:
                m_close_flag = false;
                break;
            case CONN_STATUS:
                mConn_Icon = !mConn_Icon;
                // The icon toggles once per second for as long as the activity lives.
                Conn_Status_View(mConn_Icon);
                mMain_Handler.sendEmptyMessageDelayed(CONN_STATUS, CONN_STATUS_DELAY);
                break;
            case MEAS_STATUS_QUERY:
                // A tick with polling disabled sends nothing but still reschedules, so the chain
                // keeps running until removeMessages(MEAS_STATUS_QUERY) stops it.
                if (mDevice.BasicData_Query_Status) {
                    mMeas_Query = !mMeas_Query;
                    bleSyncDataQueryProcess();
                }
                mMain_Handler.sendEmptyMessageDelayed(MEAS_STATUS_QUERY, MEAS_STATUS_QUERY_DELAY);
                break;
            // At most one progress update in the ten seconds after a download started counts as a
            // failed start.
            case LOG_FIRST_REC_ERR:
                if(mDevice.LogData.LogDataRecCnt <= 1)
                    Log_Download_Retry_Process();
                break;
            // Repeats the module factor query every 500 ms until its reply sets
            // MOD_Rec_Factor_Flag. The counter is tested from 0 to 3 before it increments, which
            // gives four retries after the side menu's first query. After that, polling is turned
            // back on and no dialog opens.
            case MOD_CONFIG_QUERY_CHECK:
                if(!mDevice.Config.MOD_Rec_Factor_Flag){
                    if(mDevice.Config.modConfigQueryCheckCnt <= 3) {
                        mDevice.Config.modConfigQueryCheckCnt++;
                        BLE_DATA_SEND(Command.cmd_MOD_CORRECTION_FACTOR_QUERY, (byte) 1, new byte[]{0x00});
                        mMain_Handler.sendEmptyMessageDelayed(MOD_CONFIG_QUERY_CHECK, 500);
                    }
                    else {
                        mDevice.BasicData_Query_Status = true;
                    }
                }
                break;
            // Same retry pattern for the configuration query of types 1 and 2; the configuration
            // reply sets MOD_Rec_Factor_Flag. After four unanswered retries, UserSet is cleared
            // and polling resumes.
            case CONFIG_QUERY_CHECK:
                if(!mDevice.Config.MOD_Rec_Factor_Flag){
                    if(mDevice.Config.modConfigQueryCheckCnt <= 3) {
                        mDevice.Config.modConfigQueryCheckCnt++;
                        BLE_DATA_SEND(Command.cmd_BLE_CONFIG_QUERY);
                        mMain_Handler.sendEmptyMessageDelayed(CONFIG_QUERY_CHECK, 500);
                    }
                    else {
                        mDevice.UserSet = false;
                        mDevice.BasicData_Query_Status = true;
                    }
                }
                break;
            // Resends the module factor up to four times, once per second through MOD_Config_Set's
            // own scheduling, while no module factor reply has arrived. After that it stops
            // without telling the user.
            case MOD_CONFIG_SET_CHECK:
                if(!mDevice.Config.MOD_Rec_Factor_Flag){
                    if(mDevice.Config.SendCnt <= 3) {
                        mDevice.Config.SendCnt++;
                        MOD_Config_Set();
                    }
                }
                break;
            case H_UI_VERSION_UPDATE:
                RelativeLayout sideMenu = findViewById(R.id.menu_layout);
                TextView tv_fw_version = sideMenu.findViewById(R.id.tv_menu_fw_version);
                tv_fw_version.setText(getString(R.string.fw) + mDevice.Config.bleFW_Version);
                break;
            case H_UI_RADON_UPDATE:
                uiUpdate(0);
                break;
            // The reply has arrived, so the pending query retry is cancelled before the dialog
            // opens.
            case H_DIALOG_VIEW_CONFIG:
                mMain_Handler.removeMessages(CONFIG_QUERY_CHECK);
                dialogViewConfig();
                break;
            // Spinner timeout: shows the error text stored by the last Progress_Setting call.
            case H_PROGRESS_DISMISS:
                Handler_And_Progress_Remove();
                ToastMsg_View(mToastErrorMsgIdx);
                break;
            // Reached when initialization did not finish within the 40 seconds set in onCreate.
            case H_CONNECTION_FAIL:
                Handler_And_Progress_Remove();
                Toast.makeText(this, R.string.connection_fail, Toast.LENGTH_SHORT).show();
                break;
            // Initialization is done only when every InitFRDRecCMDFlag entry for the device type
            // is set. Type 0 counts ten: 0 serial, 1 model name, 2 parameters, 3 measurement
            // status, 4 log information, and 5 to 9 for the table replies. Types 1 and 2 count
            // seven: 0 serial, 1 model name, 2 configuration, 3 measurement, 4 process time, 5
            // sensor, 6 log information. While any flag is missing this message does nothing, and
            // a later reply sends it again.
            case H_INIT_FINISH:
                int frdInitCnt = 0;
                // Resetting InitFRDTableCnt here means the next type-0 table reply during
                // initialization starts its count of five from zero.
                mDevice.InitFRDTableCnt = 0;
                switch(mDevice.DeviceType){
                    case 0:
                        for (int i = 0; i < 10; i++)
                            if (!mDevice.InitFRDRecCMDFlag[i])
                                frdInitCnt++;
                        break;
                    case 2:
                    case 1:
                        for (int i = 0; i < 7; i++)
                            if (!mDevice.InitFRDRecCMDFlag[i])
                                frdInitCnt++;
                        break;
                }

                if(frdInitCnt == 0) {
                    mBLE_Status = true;
                    String logData;
                    // The displayed serial joins a per-type prefix with the received date and
                    // serial strings minus their first two characters: a date "abcdefgh" and
                    // serial "uvwxyz" give "cdefgh" and "wxyz". Both strings need at least two
                    // characters here.
                    String version = mDevice.Config.Rec_SN_Date.substring(2);
                    String sn = mDevice.Config.Rec_SN_SN.substring(2);
                    switch (mDevice.DeviceType) {
                        case 0:
                            mDevice.Config.realSn = String.format("F16%s%s", version, sn);
                            logData = mDevice.Config.realSn + " (FRD1600)";
                            break;
                        case 1:
                            mDevice.Config.realSn = String.format("F8N%s%s", version, sn);
                            logData = mDevice.Config.realSn + " (FRD800)";
                            break;
                        case 2:
                            mDevice.Config.realSn = String.format("F4N%s%s", version, sn);
                            logData = mDevice.Config.realSn + " (FRD400)";
                            break;
                        default:
                            logData = "";
                    }
                    if (EngineerMode)
                        logData += "-Eng";
                    mTvTitle.setText(logData);
                    uiUpdate(0);
                    // Once InitFlag is cleared, replies go to the UI and user-setting paths
                    // instead of marking init flags. Then the spinner and connection timeout are
                    // removed, the icon loop and firmware version query start, polling is enabled,
                    // and the first poll goes out after 500 ms.
                    mDevice.InitFlag = false;
                    Handler_And_Progress_Remove();
                    mMain_Handler.sendEmptyMessage(CONN_STATUS);
                    BLE_DATA_SEND(Command.cmd_BLE_VERSION_QUERY);
                    mDevice.BasicData_Query_Status = true;
                    Toast.makeText(this, getString(R.string.connection_ok), Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(() -> mMain_Handler.sendEmptyMessage(MEAS_STATUS_QUERY), 500);

                }
                break;
            case H_BLE_CONNECTION:
                bleProcess();
                break;
            // Requests one table query per step until TableProcessCnt reaches TableTotalIndex,
            // then closes the spinner and shows the list. Each reply advances the count and posts
            // this message again: type 0 replies carry two tables and advance by 2, while types 1
            // and 2 advance by 1. With five tables on type 0, requests go out for 0, 2 and 4, and
            // after the third reply the count of 6 ends the walk.
            case H_LOG_TABLE_SEND_PROCESS:
                if(TableInfoQueryClick) {
                    if (mDevice.LogData.TableProcessCnt < mDevice.LogData.TableTotalIndex){
                        switch (mDevice.DeviceType) {
                            case 0:
                                BLE_DATA_SEND(Command.cmd_FRD_LOG_TABLE_QUERY, (byte) 1, new byte[]{(byte) mDevice.LogData.TableProcessCnt});
                                break;
                            case 1:
                            case 2:
                                BLE_DATA_SEND(Command.cmd_BLE_LOG_TABLE_QUERY, (byte) 1, new byte[]{(byte) mDevice.LogData.TableProcessCnt});
                                break;
                        }
                    }
                    else{
                        Handler_And_Progress_Remove();
                        mMain_Handler.sendEmptyMessage(H_LOG_TABLE_RESULT_DIALOG_VIEW);
                    }
                }
                break;
            // Builds each table's display name as "count, start ~ end" and lists the tables in
            // order as "1. No:...", "2. No:...".
            case H_LOG_TABLE_RESULT_DIALOG_VIEW:
                LogDataLoad_BtnClick = 0;
                TableInfoQueryClick = false;
                mDevice.BasicData_Query_Status = true;
                @SuppressLint("InflateParams") LinearLayout view = (LinearLayout) View.inflate(this, R.layout.dialog_table_list, null);
                ListView logFileListView = view.findViewById(R.id.dialog_flielist_item);
                logTableListAdapter logTableListAdapter = new logTableListAdapter();
                logFileListView.setAdapter(logTableListAdapter);
                String[] fList = new String[10];
                for (int i = 0; i < mDevice.LogData.TableTotalIndex; i++) {
                    mDevice.LogData.TableData[i].Name = String.format(Locale.getDefault(), "%d", mDevice.LogData.TableData[i].DataNo) + ", "
                            + mDevice.LogData.TableData[i].StartDateTimeString + " ~ \n" + mDevice.LogData.TableData[i].EndDateTimeString;
                    fList[i] = mDevice.LogData.TableData[i].Name;
                }
                // NowTableNo is the row of the table being logged. On type 0 it is the row whose
                // index equals the reported TableNowIndex; on types 1 and 2 it is always the last
                // row, so three tables give 2.
                int k = 0;
                for (int i = 0; i < mDevice.LogData.TableTotalIndex; i++) {
                    switch (mDevice.DeviceType) {
                        case 0:
                            if(mDevice.LogData.TableNowIndex == i){
                                NowTableNo = k;
                            }
                            break;
                        case 1:
                        case 2:
                            NowTableNo = mDevice.LogData.TableTotalIndex-1;
                            break;
                    }
                    k++;
                    logTableListAdapter.addItem(String.format(Locale.getDefault(), "%d", k) + ". No:" + fList[i]);
                }
                // Close sends MEAS_STATUS_QUERY, which restarts the polling stopped when the
                // tables were queried.
                mItem_Dialog = new AlertDialog.Builder(this)
                        .setTitle("Log List (" + String.format(Locale.getDefault(),"%d", mDevice.LogData.TableTotalIndex) + ")")
                        .setView(view)
                        .setPositiveButton(getString(R.string.close), (dialog12, which) -> mMain_Handler.sendEmptyMessage(MEAS_STATUS_QUERY))
                        .show();
                WindowManager.LayoutParams lp  = mItem_Dialog.getWindow().getAttributes();
                mItem_Dialog.getWindow().setAttributes(lp);
                break;
            // The module reply has arrived, so both pending retries are cancelled and polling
            // resumes before the dialog opens.
            case H_DIALOG_VIEW_MODULE:
                mMain_Handler.removeMessages(MOD_CONFIG_QUERY_CHECK);
                mMain_Handler.removeMessages(MOD_CONFIG_SET_CHECK);
                mDevice.BasicData_Query_Status = true;
                dialogViewModuleSetting();
                break;
            case H_DIALOG_VIEW_FACTOR:
                mDevice.BasicData_Query_Status = true;
                dialogViewFactor();
                break;
            // Each flag marks a setting the user just sent. The flag is cleared, and a toast
            // appears if the sent and received values differ. Polling resumes afterwards in every
            // case.
            case H_USER_SETTING_CHECK:
                if(mDevice.UserSetUnit) {
                    mDevice.UserSetUnit = false;
                    if(mDevice.Config.SendUnit != mDevice.Config.RecUnit)
                        Toast.makeText(this, "Unit Setting Error", Toast.LENGTH_SHORT).show();
                }
                if(mDevice.UserSetSN) {
                    mDevice.UserSetSN = false;
                    if(!mDevice.Config.Send_SN_SN.equals(mDevice.Config.Rec_SN_SN))
                        Toast.makeText(this, R.string.error_sn_set, Toast.LENGTH_SHORT).show();
                    if(!mDevice.Config.Send_SN_Date.equals(mDevice.Config.Rec_SN_Date))
                        Toast.makeText(this, R.string.error_sn_set, Toast.LENGTH_SHORT).show();
                }
                if(mDevice.UserSetModelName) {
                    mDevice.UserSetModelName = false;
                    if(!mDevice.Config.Send_Model_Name.equals(mDevice.Config.Rec_Model_Name))
                        Toast.makeText(this, R.string.error_model_name_set, Toast.LENGTH_SHORT).show();
                }
                if(mDevice.UserSetLogSave) {
                    mDevice.UserSetLogSave = false;
                    if(mDevice.Config.SendSLogSaveStatus != mDevice.Config.RecSLogSaveStatus)
                        Toast.makeText(this, "Log Save Setting Error", Toast.LENGTH_SHORT).show();
                }
                if(mDevice.UserSetBuzzer) {
                    mDevice.UserSetBuzzer = false;
                    if(mDevice.Config.SendBuzzerStatsus != mDevice.Config.RecBuzzerStatsus)
                        Toast.makeText(this, "Buzzer Setting Error", Toast.LENGTH_SHORT).show();
                }
                mDevice.BasicData_Query_Status = true;
                break;
        }
    }

    /**
     * Mode 0 refreshes the live radon tab, mode 1 the data tab, and mode 2 its chart for the table
     * at nowLogIdx. Nothing happens before the fragment is attached.
     */
    private void uiUpdate(int mode) {
        frg_monitor monitor = (frg_monitor) getSupportFragmentManager().findFragmentById(R.id.fragment_container_main);
        if (monitor != null) {
            switch (mode) {
                case 0:
                    monitor.pagerAdapter.mTabRadon.uiUpdate(mDevice, EngineerMode);
                    break;
                case 1:
                    monitor.pagerAdapter.mTabData.uiUpdate(mDevice, nowLogIdx);
                    break;
                case 2:
                    monitor.pagerAdapter.mTabData.chartUpdate(contextDetail, mDevice, nowLogIdx);
                    break;
            }
        }
    }

    /**
     * Connection results come back through the observers registered in onCreate.
     */
    private void bleProcess(){
        viewModel .connect(mRD200_Device);
    }

    /**
     * Called when the device reports ready. It sets the device clock, marks initialization active
     * and sends the first query: a basic information query on type 0, the serial number query on
     * types 1 and 2. For types 1 and 2, each reply in recDataParse then sends the next query after
     * 300 ms: serial, model name, configuration, measurement, process time, sensor, then log
     * information, which ends in H_INIT_FINISH.
     */
    public void startProcess() {
        Utils.s_delay(); Utils.s_delay();
        Device_Time_Set();
        Utils.s_delay();
        mDevice.InitFlag = true;
        switch (mDevice.DeviceType) {
            case 0:
                BLE_DATA_SEND(Command.cmdB_BLE_BASIC_INFOR_QUERY);
                break;
            case 2:
            case 1:
                BLE_DATA_SEND(Command.cmd_BLE_SERIAL_No_QUERY);
                break;
        }

    }

    /**
     * Sends immediately and leaves polling as it is; used for requests that carry a payload.
     */
    public void BLE_DATA_SEND(int cmd, byte data_len, byte[] data){
        viewModel.dataSend(cmd, data_len, data);
    }

    /**
     * Sends immediately without touching the polling flag. The poll cycle uses this so that its
     * own queries do not switch polling off.
     */
    public void BLE_BASIC_DATA_SEND(int send_cmd){
        viewModel.dataSend(send_cmd);
    }

    /**
     * Switches polling off and clears Rec_Data_Flog at once, then sends after 100 ms. Polling
     * stays off until a later step sets BasicData_Query_Status again, such as initialization
     * finishing, a user-setting check, a dialog button or a finished download.
     */
    public void BLE_DATA_SEND(int send_cmd){
        mDevice.BasicData_Query_Status = false;
        mDevice.Rec_Data_Flog = false;
        new Handler().postDelayed(() -> {
            viewModel.dataSend(send_cmd);
        }, 100);
    }

//recDataParse data parse
    public void recDataParse(int cmd, int[] data) {
        int[] dataParsingBuf = new int[4];
        int[] dataParsingBuf2 = new int[2];
        int dataParsingIndex = 0;
        // Only as many bytes as both arrays allow are copied; positions past a short payload keep
        // bytes from earlier replies.
        System.arraycopy(data, 0, mDevice.RecData, 0, Math.min(data.length, mDevice.RecData.length));
        if(mDevice.DeviceType == 0) {
            switch (cmd) {
                case Command.cmd_PARAMETER_QUERY:
                    dataParsingIndex = 0;
                    // Parameter reply: unit, averaging time, long-term step, buzzer and alarm
                    // on/off, then a four-byte float alarm value.
                    mDevice.Config.RecUnit = mDevice.RecData[dataParsingIndex++];
                    mDevice.Config.RecAvgTimeSet = mDevice.RecData[dataParsingIndex++];
                    mDevice.Config.RecLongSetpSet = mDevice.RecData[dataParsingIndex++];
                    mDevice.Config.RecBuzzerStatsus = mDevice.RecData[dataParsingIndex++];
                    switch (mDevice.Config.RecUnit) {
                        case 0:
                            mDevice.Unit_str = "pCi/ℓ"; //Unit (pCi/l)
                            break;
                        case 1:
                            mDevice.Unit_str = "Bq/m³";
                            break;
                    }
                    switch (mDevice.Config.RecAvgTimeSet) {
                        case 0:
                            mDevice.MeasData.frdAvgStr = "(30min)";
                            break;
                        case 1:
                            mDevice.MeasData.frdAvgStr = "(60min)";
                            break;
                        case 2:
                            mDevice.MeasData.frdAvgStr = "(2hour)";
                            break;
                        case 3:
                            mDevice.MeasData.frdAvgStr = "(4hour)";
                            break;
                    }
                    // Type 0 labels the long-term step codes with the same time strings as the
                    // averaging codes.
                    switch (mDevice.Config.RecLongSetpSet) {
                        case 0:
                            mDevice.MeasData.frdLongStr = "(30min)";
                            break;
                        case 1:
                            mDevice.MeasData.frdLongStr = "(60min)";
                            break;
                        case 2:
                            mDevice.MeasData.frdLongStr = "(2hour)";
                            break;
                        case 3:
                            mDevice.MeasData.frdLongStr = "(4hour)";
                            break;
                    }
                    mDevice.Config.RecAlramStatus = mDevice.RecData[dataParsingIndex++];
                    for (int i = 0; i < 4; i++)
                        dataParsingBuf[i] = mDevice.RecData[dataParsingIndex++];
                    mDevice.Config.RecAlarmValue = Utils.arr2float(dataParsingBuf, 0);

                    // During initialization this only marks flag 2. After a user setting it
                    // triggers the comparison; otherwise it asks for a measurement status through
                    // MainCallBack.
                    if (mDevice.InitFlag) {
                        mDevice.InitFRDRecCMDFlag[2] = true;
                    }
                    else if (mDevice.UserSet) {
                        mDevice.UserSet = false;
                        mMain_Handler.sendEmptyMessage(H_USER_SETTING_CHECK);
                    }
                    else
                        MainCallBack(LOG_FIRST_REC_ERR);
                    break;
                case Command.cmd_FRD_SENSOR_QUERY:
                    dataParsingIndex = 0;
                    // Sensor reply: vibration status, temperature, humidity, then a two-byte
                    // barometer value.
                    mDevice.Status.VibStatus = mDevice.RecData[dataParsingIndex++];
                    mDevice.MeasData.Temp = mDevice.RecData[dataParsingIndex++];
                    mDevice.MeasData.Humi = mDevice.RecData[dataParsingIndex++];
                    for (int i = 0; i < 2; i++)
                        dataParsingBuf2[i] = mDevice.RecData[dataParsingIndex++];
                    mDevice.MeasData.Barometer = Utils.int2_To_Int(dataParsingBuf2);
                    mMain_Handler.sendEmptyMessage(H_UI_RADON_UPDATE);
                    break;
                case Command.cmd_FRD_MEAS_STATUS_QUERY:
                    dataParsingIndex = 0;
                    // Measurement status reply of 17 bytes: status, four-byte process time, float
                    // average, float long-term value and four-byte pulse count.
                    mDevice.MeasData.MeasStatus = mDevice.RecData[dataParsingIndex++];
                    for (int i = 0; i < 4; i++)
                        dataParsingBuf[i] = mDevice.RecData[dataParsingIndex++];
                    mDevice.Status.ProcTime = Utils.int4_To_Int(dataParsingBuf);

                    for (int i = 0; i < 4; i++)
                        dataParsingBuf[i] = mDevice.RecData[dataParsingIndex++];
                    mDevice.MeasData.FRD_Avg_pCi = Utils.arr2float(dataParsingBuf, 0);

                    for (int i = 0; i < 4; i++)
                        dataParsingBuf[i] = mDevice.RecData[dataParsingIndex++];
                    mDevice.MeasData.FRD_L_pCi = Utils.arr2float(dataParsingBuf, 0);

                    for (int i = 0; i < 4; i++)
                        dataParsingBuf[i] = mDevice.RecData[dataParsingIndex++];
                    mDevice.MeasData.PulseCount = Utils.int4_To_Int(dataParsingBuf);

                    if (mDevice.InitFlag)
                        mDevice.InitFRDRecCMDFlag[3] = true;
                    else
                        mMain_Handler.sendEmptyMessage(H_UI_RADON_UPDATE);
                    break;
                case Command.cmd_DC_LEVEL:
                    dataParsingIndex = 0;
                    // DC level reply: five two-byte ADC readings, each stored multiplied by 1000,
                    // then a float average count rate.
                    for (int k = 0; k < 5; k++) {
                        for (int i = 0; i < 2; i++)
                            dataParsingBuf2[i] = mDevice.RecData[dataParsingIndex++];
                        mDevice.Config.adcValue[k] = Utils.int2_To_Int(dataParsingBuf2);
                        mDevice.Config.adcValue[k] = mDevice.Config.adcValue[k] * 1000;
                    }
                    for (int i = 0; i < 4; i++)
                        dataParsingBuf[i] = mDevice.RecData[dataParsingIndex++];
                    mDevice.Config.avgCPM = Utils.arr2float(dataParsingBuf, 0);
                    mMain_Handler.sendEmptyMessage(H_UI_RADON_UPDATE);
                    break;
                case Command.cmd_FRD_LOG_TABLE_QUERY:
                    dataParsingIndex = 0;
                    // Each reply holds two 9-byte table records. The first byte of a record packs
                    // the table index in its high four bits and the save status in the low four,
                    // after a negative value is shifted by 256; 0x32 gives table 3 with status 2.
                    // An index beyond TableData skips the record's remaining eight bytes.
                    for (int i = 0; i < 2; i++) {
                        int saveStatus_temp = mDevice.RecData[dataParsingIndex++];
                        if (saveStatus_temp < 0)
                            saveStatus_temp = saveStatus_temp + 256;
                        byte arryidx = (byte) (saveStatus_temp / 16);
                        if (arryidx < 0 || arryidx >= mDevice.LogData.TableData.length) {
                            dataParsingIndex += 8;
                            continue;
                        }
                        mDevice.LogData.TableData[arryidx].Save_Status = saveStatus_temp % 16;
                        for(int k = 0; k < 2; k++)
                            dataParsingBuf2[k] = mDevice.RecData[dataParsingIndex++];
                        mDevice.LogData.TableData[arryidx].DataNo = Utils.int2_To_Int(dataParsingBuf2);
                        for(int k = 0; k < 6; k++)
                            mDevice.LogData.TableData[arryidx].DataTime[k] = mDevice.RecData[dataParsingIndex++];
                        // The year byte counts from 2000.
                        mDevice.LogData.TableData[arryidx].Year = mDevice.LogData.TableData[arryidx].DataTime[0] + 2000;
                        mDevice.LogData.TableData[arryidx].Mon = mDevice.LogData.TableData[arryidx].DataTime[1];
                        mDevice.LogData.TableData[arryidx].Day = mDevice.LogData.TableData[arryidx].DataTime[2];
                        mDevice.LogData.TableData[arryidx].Hour = mDevice.LogData.TableData[arryidx].DataTime[3];
                        mDevice.LogData.TableData[arryidx].Min = mDevice.LogData.TableData[arryidx].DataTime[4];
                        mDevice.LogData.TableData[arryidx].Sec = mDevice.LogData.TableData[arryidx].DataTime[5];
                        mDevice.LogData.TableData[arryidx].StartDateTimeString = Utils.DataTime_Convert_To_String(1, mDevice.LogData.TableData[arryidx].DataTime);
                        mDevice.LogData.TableData[arryidx].StartDateTimeTabString = Utils.DataTime_Convert_To_String(0, mDevice.LogData.TableData[arryidx].DataTime);
                        // The end time is computed by Utils.EndDataTime_Calculator from the start
                        // time and record count; it is not received.
                        mDevice.LogData.TableData[arryidx].EndDateTimeString = Utils.EndDataTime_Calculator(0, mDevice.LogData.TableData[arryidx].DataNo, mDevice.LogData.TableData[arryidx].DataTime);
                    }
                    // During initialization, five table replies set flags 5 to 9 and then finish
                    // the setup; otherwise the walk advances two tables per reply.
                    if (mDevice.InitFlag) {
                        mDevice.InitFRDRecCMDFlag[mDevice.InitFRDTableCnt+5] = true;
                        mDevice.InitFRDTableCnt++;
                        if (mDevice.InitFRDTableCnt >= 5) {
                            mDevice.Status.DeviceStatus = 1;
                            mMain_Handler.sendEmptyMessage(H_INIT_FINISH);
                        }
                    } else {
                        mDevice.LogData.TableProcessCnt = mDevice.LogData.TableProcessCnt + 2;
                        mMain_Handler.sendEmptyMessage(H_LOG_TABLE_SEND_PROCESS);
                    }
                    break;
                case Command.cmd_FRD_LOG_DATA_READY:
                    dataParsingIndex = 0;
                    // The device echoes the table index, and a reply for any table other than
                    // TableSendIndex is ignored. Otherwise the checksum byte is kept as 0 to 255
                    // and the data request goes out.
                    mDevice.LogData.TableRecIndex = mDevice.RecData[dataParsingIndex++];
                    if(mDevice.LogData.TableSendIndex == mDevice.LogData.TableRecIndex) {
                        mDevice.LogData.Rec_CheckSum = mDevice.RecData[dataParsingIndex++];
                        if(mDevice.LogData.Rec_CheckSum < 0)
                            mDevice.LogData.Rec_CheckSum = mDevice.LogData.Rec_CheckSum + 256;
                        tableQueryProcess();
                    }
                    break;
                case Command.cmd_BLE_STATUS_QUERY:
                    dataParsingIndex = 0;
                    // This reply marks InitRecCMDFlag rather than InitFRDRecCMDFlag, so the
                    // H_INIT_FINISH it posts completes only if the ten counted flags are already
                    // set.
                    mDevice.Status.DeviceStatus = mDevice.RecData[dataParsingIndex++];
                    mDevice.Status.VibStatus = mDevice.RecData[dataParsingIndex++];
                    for (int i = 0; i < 4; i++)
                        dataParsingBuf[i] = mDevice.RecData[dataParsingIndex++];
                    mDevice.Status.ProcTime = Utils.int4_To_Int(dataParsingBuf);

                    if (mDevice.InitFlag) {
                        mDevice.InitRecCMDFlag[4] = true;
                        mMain_Handler.sendEmptyMessage(H_INIT_FINISH);
                    } else
                        mMain_Handler.sendEmptyMessage(H_UI_RADON_UPDATE);
                    break;
                case Command.cmd_MODEL_NAME_RETURN:
                    // The name string starts at payload byte 1. Outside a user setting, the reply
                    // marks flag 1 in both init arrays.
                    mDevice.Config.Rec_Model_Name = Utils.Array_to_String(1, data.length, mDevice.RecData);
                    if (mDevice.UserSet) {
                        mDevice.UserSet = false;
                        mMain_Handler.sendEmptyMessage(H_USER_SETTING_CHECK);
                    } else {
                        mDevice.InitRecCMDFlag[1] = true;
                        mDevice.InitFRDRecCMDFlag[1] = true;
                    }
                    break;
                case Command.cmd_FRD_LOG_BASIC_INFO_QUERY:
                    dataParsingIndex = 0;
                    // Log information reply: the table count, clamped to 0 up to TableData's
                    // length, then the current table index and logging on/off. Outside
                    // initialization it starts the table walk at 0.
                    mDevice.LogData.TableTotalIndex = Math.max(0, Math.min(mDevice.RecData[dataParsingIndex++], mDevice.LogData.TableData.length));
                    mDevice.LogData.TableNowIndex =  mDevice.RecData[dataParsingIndex++];
                    mDevice.LogData.TableSave = mDevice.RecData[dataParsingIndex++];

                    if (mDevice.InitFlag) {
                        mDevice.InitFRDRecCMDFlag[4] = true;
                    }
                    else {
                        mDevice.LogData.TableProcessCnt = 0;
                        mMain_Handler.sendEmptyMessage(H_LOG_TABLE_SEND_PROCESS);
                    }
                    break;
                case Command.cmd_FRD_CORRECTION_QUERY:
                    dataParsingIndex = 0;
                    // The factor is read only in engineering mode. The dialog opens only if the
                    // side menu asked for it through Correction_Factor, which is cleared so later
                    // replies do not reopen it.
                    if (mDevice.engMode) { //if in the engineering mode
                        for (int i = 0; i < 4; i++)
                            dataParsingBuf[i] = mDevice.RecData[dataParsingIndex++];
                        mDevice.Config.RecCalibrationFactor = Utils.arr2float(dataParsingBuf, 0);
                    }
                    if(mDevice.Config.Correction_Factor){
                        mDevice.Config.Correction_Factor = false;
                        mMain_Handler.sendEmptyMessage(H_DIALOG_VIEW_FACTOR);
                    }
                    break;
                case Command.cmd_FRD_SN_QUERY:
                    mDevice.InitFirstRecCMDFlag = true;
                    // Serial reply: date string in bytes 0 to 7 and serial string in bytes 8 to
                    // 13.
                    mDevice.Config.Rec_SN_Date = Utils.Array_to_String(0, 8, mDevice.RecData);
                    mDevice.Config.Rec_SN_SN = Utils.Array_to_String(8, 14, mDevice.RecData);
                    if (mDevice.UserSet) {
                        mDevice.UserSet = false;
                        mMain_Handler.sendEmptyMessage(H_USER_SETTING_CHECK);
                    } else {
                        mDevice.InitFRDRecCMDFlag[0] = true;
                    }
                    break;
                case Command.cmd_FRD_MODEL_NAME_RETURN:
                    try {
                        mDevice.Config.Rec_Model_Name = Utils.Array_to_String(1, data.length, mDevice.RecData);
                    } catch (Exception e) {
                        Log.e(TAG, "cmd_FRD_MODEL_NAME_RETURN error  : " + e.toString());
                    }
                    if (mDevice.UserSet) {
                        mDevice.UserSet = false;
                        mMain_Handler.sendEmptyMessage(H_USER_SETTING_CHECK);
                    } else {
                        mDevice.InitFRDRecCMDFlag[1] = true;
                    }
                    break;
                case Command.cmd_SN_QUERY:
                    mDevice.InitFirstRecCMDFlag = true;
                    mDevice.Config.Rec_SN_Date = Utils.Array_to_String(0, 8, mDevice.RecData);
                    mDevice.Config.Rec_SN_SN = Utils.Array_to_String(8, 14, mDevice.RecData);
                    if (mDevice.UserSet) {
                        mDevice.UserSet = false;
                        mMain_Handler.sendEmptyMessage(H_USER_SETTING_CHECK);
                    } else {
                        mDevice.InitRecCMDFlag[0] = true;
                        mDevice.InitFRDRecCMDFlag[0] = true;
                    }
                    break;
            }
        }
        else{
            switch (cmd) {
                case Command.cmd_MOD_CORRECTION_FACTOR_QUERY:
                    dataParsingIndex = 0;
                    // Module factor reply: a channel byte, then the float factor. Setting
                    // MOD_Rec_Factor_Flag stops both the query retries and the set retries.
                    mDevice.Config.MOD_Rec_CH = mDevice.RecData[dataParsingIndex++];
                    for (int i = 0; i < 4; i++)
                        dataParsingBuf[i] = mDevice.RecData[dataParsingIndex++];
                    mDevice.Config.RecModuleFactor = Utils.arr2float(dataParsingBuf, 0);
                    mDevice.Config.MOD_RecModConfig_Flag = true;
                    mDevice.Config.MOD_Rec_Factor_Flag = true;
                    if(mDevice.Config.Correction_Factor){
                        mDevice.Config.Correction_Factor = false;
                        mMain_Handler.sendEmptyMessage(H_DIALOG_VIEW_MODULE);
                    }
                    break;
                case Command.cmd_BLE_LOG_DATA_READY:
                    dataParsingIndex = 0;
                    mDevice.LogData.TableRecIndex = mDevice.RecData[dataParsingIndex++];
                    // FRD400Type 1 and 2 echo the log part after the table index, which moves the
                    // checksum one byte further.
                    if(mDevice.LogData.TableSendIndex == mDevice.LogData.TableRecIndex) {
                        if(mDevice.FRD400Type == 1 || mDevice.FRD400Type == 2)
                            mDevice.LogData.recLogType = mDevice.RecData[dataParsingIndex++];
                        mDevice.LogData.Rec_CheckSum = mDevice.RecData[dataParsingIndex++];
                        if(mDevice.LogData.Rec_CheckSum < 0)
                            mDevice.LogData.Rec_CheckSum = mDevice.LogData.Rec_CheckSum + 256;
                        tableQueryProcess();
                    }
                    break;
                case Command.cmd_MODULE_1DAY_AVG_QUERY:
                    dataParsingIndex = 0;
                    // Two two-byte daily averages, one per module.
                    for (int i = 0; i < 2; i++)
                        dataParsingBuf[i] = mDevice.RecData[dataParsingIndex++];
                    mDevice.MeasData.m1dValue_forM1 = Utils.int2_To_Int(dataParsingBuf);

                    for (int i = 0; i < 2; i++)
                        dataParsingBuf[i] = mDevice.RecData[dataParsingIndex++];
                    mDevice.MeasData.m1dValue_forM2 = Utils.int2_To_Int(dataParsingBuf);
                    break;
                case Command.cmd_BLE_CORRECT_FACTOR_QUERY:
                    dataParsingIndex = 0;
                    if (mDevice.engMode) {
                        for (int i = 0; i < 4; i++)
                            dataParsingBuf[i] = mDevice.RecData[dataParsingIndex++];
                        mDevice.Config.RecCalibrationFactor = Utils.arr2float(dataParsingBuf, 0);
                    }
                    if(mDevice.Config.Correction_Factor){
                        mDevice.Config.Correction_Factor = false;
                        mMain_Handler.sendEmptyMessage(H_DIALOG_VIEW_FACTOR);
                    }
                    break;
                case Command.cmd_BLE_DC_LEVEL_QUERY:
                    dataParsingIndex = 0;
                    for (int i = 0; i < 4; i++)
                        dataParsingBuf[i] = mDevice.RecData[dataParsingIndex++];
                    // A single four-byte reading, stored in adcValue[0].
                    mDevice.Config.adcValue[0] = Utils.int4_To_Int(dataParsingBuf);
                    mMain_Handler.sendEmptyMessage(H_UI_RADON_UPDATE);
                    break;
                case Command.cmd_BLE_LOG_INFOR_QUERY:
                    dataParsingIndex = 0;
                    // Unlike type 0, logging on/off comes first and the table count second. During
                    // initialization this reply ends the chain for types 1 and 2.
                    mDevice.LogData.TableSave = mDevice.RecData[dataParsingIndex++];
                    mDevice.LogData.TableTotalIndex = Math.max(0, Math.min(mDevice.RecData[dataParsingIndex++], mDevice.LogData.TableData.length));

                    if (mDevice.InitFlag) {
                        mDevice.InitFRDRecCMDFlag[6] = true;
                        mDevice.Status.DeviceStatus = 1;
                        mMain_Handler.sendEmptyMessage(H_INIT_FINISH);
                    } else {
                        mDevice.LogData.TableProcessCnt = 0;
                        mMain_Handler.sendEmptyMessage(H_LOG_TABLE_SEND_PROCESS);
                    }
                    break;
                case Command.cmd_BLE_LOG_TABLE_QUERY:
                    dataParsingIndex = 0;
                    // Each reply fills the table whose index equals TableProcessCnt, which relies
                    // on replies arriving in request order. A count outside TableData ends
                    // handling without advancing or posting the next step.
                    int tableIdx = mDevice.LogData.TableProcessCnt;
                    if (tableIdx < 0 || tableIdx >= mDevice.LogData.TableData.length)
                        break;
                    // 20-byte record: two-byte count, two-byte peak in hundredths, save status,
                    // checksum byte (kept as 0 to 255), six start-time bytes and six end-time
                    // bytes.
                    for (int i = 0; i < 2; i++)
                        dataParsingBuf2[i] = mDevice.RecData[dataParsingIndex++];
                    mDevice.LogData.TableData[tableIdx].DataNo = Utils.int2_To_Int(dataParsingBuf2);
                    for (int i = 0; i < 2; i++)
                        dataParsingBuf2[i] = mDevice.RecData[dataParsingIndex++];
                    mDevice.LogData.TableData[tableIdx].peakpCi = Utils.int2_To_Int(dataParsingBuf2) / 100f;
                    mDevice.LogData.TableData[tableIdx].Save_Status = mDevice.RecData[dataParsingIndex++];
                    mDevice.LogData.TableData[tableIdx].checkSum = mDevice.RecData[dataParsingIndex++];
                    if (mDevice.LogData.TableData[tableIdx].checkSum < 0)
                        mDevice.LogData.TableData[tableIdx].checkSum = mDevice.LogData.TableData[tableIdx].checkSum + 256;
                    for (int i = 0; i < 6; i++)
                        mDevice.LogData.TableData[tableIdx].DataTime[i] = mDevice.RecData[dataParsingIndex++];
                    mDevice.LogData.TableData[tableIdx].StartDateTimeString = Utils.DataTime_Convert_To_String(1, mDevice.LogData.TableData[tableIdx].DataTime);
                    mDevice.LogData.TableData[tableIdx].StartDateTimeTabString = Utils.DataTime_Convert_To_String(0, mDevice.LogData.TableData[tableIdx].DataTime);
                    for (int i = 0; i < 6; i++)
                        mDevice.LogData.TableData[tableIdx].END_DataTime[i] = mDevice.RecData[dataParsingIndex++];
                    mDevice.LogData.TableData[tableIdx].EndDateTimeString = Utils.DataTime_Convert_To_String(1, mDevice.LogData.TableData[tableIdx].END_DataTime);
                    mDevice.LogData.TableData[tableIdx].EndDateTimeTabString = Utils.DataTime_Convert_To_String(0, mDevice.LogData.TableData[tableIdx].END_DataTime);
                    mDevice.LogData.TableProcessCnt++;
                    mMain_Handler.sendEmptyMessage(H_LOG_TABLE_SEND_PROCESS);
                    break;
                case Command.cmd_BLE_VERSION_QUERY:
                    // Version string from the first six bytes, shown in the side menu.
                    mDevice.Config.bleFW_Version = Utils.Array_to_String(0, 6, mDevice.RecData);
                    mMain_Handler.sendEmptyMessage(H_UI_VERSION_UPDATE);
                    break;
                case Command.cmd_BLE_SERIAL_No_QUERY:
                    // Without UserSet this marks flag 0 and continues the initialization chain
                    // with the model name query 300 ms later.
                    mDevice.InitFirstRecCMDFlag = true;
                    mDevice.Config.Rec_SN_Date = Utils.Array_to_String(0, 8, mDevice.RecData);
                    mDevice.Config.Rec_SN_SN = Utils.Array_to_String(8, 14, mDevice.RecData);
                    if (mDevice.UserSet) {
                        mDevice.UserSet = false;
                        mMain_Handler.sendEmptyMessage(H_USER_SETTING_CHECK);
                    } else {
                        mDevice.InitFRDRecCMDFlag[0] = true;
                        new Handler().postDelayed(() -> BLE_DATA_SEND(Command.cmd_BLE_MODEL_NAME_QUERY), 300);
                    }
                    break;
                case Command.cmd_BLE_MODEL_NAME_QUERY:
                    try {
                        mDevice.Config.Rec_Model_Name = Utils.Array_to_String(1, data.length, mDevice.RecData);
                    } catch (Exception e) {
                        Log.e(TAG, "cmd_BLE_MODEL_NAME_QUERY error  : " + e.toString());
                    }
                    // FRD400Type is set only on an exact name match; any other name leaves the
                    // previous value. Later payload layouts therefore depend on this reply having
                    // arrived. Without UserSet, the chain continues with the configuration query.
                    if (mDevice.Config.Rec_Model_Name.equals("FRD400_A"))
                        mDevice.FRD400Type = 1;
                    else if (mDevice.Config.Rec_Model_Name.equals("FRD400_V2"))
                        mDevice.FRD400Type = 2;
                    if (mDevice.UserSet) {
                        mDevice.UserSet = false;
                        mMain_Handler.sendEmptyMessage(H_USER_SETTING_CHECK);
                    } else {
                        mDevice.InitFRDRecCMDFlag[1] = true;
                        new Handler().postDelayed(() -> BLE_DATA_SEND(Command.cmd_BLE_CONFIG_QUERY), 300);
                    }
                    break;
                // Same first five fields as type 0. FRD400Type 2 sends the alarm as a two-byte
                // integer and the others as a float. The two averaging codes map to 60 and 10
                // minutes, and the long-term codes to one or two days.
                case Command.cmd_BLE_CONFIG_QUERY:
                    dataParsingIndex = 0;
                    mDevice.Config.RecUnit = mDevice.RecData[dataParsingIndex++];
                    mDevice.Config.RecAvgTimeSet = mDevice.RecData[dataParsingIndex++];
                    mDevice.Config.RecLongSetpSet = mDevice.RecData[dataParsingIndex++];
                    mDevice.Config.RecBuzzerStatsus = mDevice.RecData[dataParsingIndex++];
                    switch (mDevice.Config.RecUnit) {
                        case 0:
                            mDevice.Unit_str = "pCi/ℓ"; //Unit (pCi/l)
                            break;
                        case 1:
                            mDevice.Unit_str = "Bq/m³";
                            break;
                    }
                    switch (mDevice.Config.RecAvgTimeSet) {
                        case 0:
                            mDevice.MeasData.frdAvgStr = "(60min)";
                            break;
                        case 1:
                            mDevice.MeasData.frdAvgStr = "(10min)";
                            break;
                    }
                    switch (mDevice.Config.RecLongSetpSet) {
                        case 0:
                            mDevice.MeasData.frdLongStr = "1Day";
                            break;
                        case 1:
                            mDevice.MeasData.frdLongStr = "2Day";
                            break;
                    }
                    mDevice.Config.RecAlramStatus = mDevice.RecData[dataParsingIndex++];
                    if(mDevice.FRD400Type == 2) {
                        for (int i = 0; i < 2; i++)
                            dataParsingBuf[i] = mDevice.RecData[dataParsingIndex++];
                        mDevice.Config.RecAlarmValue = Utils.int2_To_Int(dataParsingBuf);
                    }
                    else {
                        for (int i = 0; i < 4; i++)
                            dataParsingBuf[i] = mDevice.RecData[dataParsingIndex++];
                        mDevice.Config.RecAlarmValue = Utils.arr2float(dataParsingBuf, 0);
                    }

                    if (mDevice.InitFlag) {
                        mDevice.InitFRDRecCMDFlag[2] = true;
                        new Handler().postDelayed(() -> BLE_DATA_SEND(Command.cmd_BLE_MEASUREMENT_QUERY), 300);
                    }
                    else {
                        // Outside initialization, the side menu clears UserSet before querying, so
                        // its reply opens the dialog and sets MOD_Rec_Factor_Flag to stop the
                        // CONFIG_QUERY_CHECK retries. With UserSet set by the dialog's OK, the
                        // reply only turns polling back on.
                        if(!mDevice.UserSet) {
                            mMain_Handler.sendEmptyMessage(H_DIALOG_VIEW_CONFIG);
                            mDevice.Config.MOD_Rec_Factor_Flag = true;
                        }
                        else
                            mDevice.BasicData_Query_Status = true;
                    }
                    break;
                case Command.cmd_BLE_MEASUREMENT_QUERY:
                    dataParsingIndex = 0;
                    // Measurement reply: a result flag, then eight two-byte values. FRD400Type 2
                    // keeps them as raw integers. The others divide the first five by 100, so a
                    // raw 250 becomes 2.5, while the pulse counts stay integers.
                    mDevice.MeasData.flagResultOK = mDevice.RecData[dataParsingIndex++];

                    if(mDevice.FRD400Type == 2) {
                        for (int i = 0; i < 2; i++)
                            dataParsingBuf2[i] = mDevice.RecData[dataParsingIndex++];
                        mDevice.MeasData.measValue = Utils.int2_To_Int(dataParsingBuf2);

                        for (int i = 0; i < 2; i++)
                            dataParsingBuf2[i] = mDevice.RecData[dataParsingIndex++];
                        mDevice.MeasData.m1dValue = Utils.int2_To_Int(dataParsingBuf2);

                        for (int i = 0; i < 2; i++)
                            dataParsingBuf2[i] = mDevice.RecData[dataParsingIndex++];
                        mDevice.MeasData.m2dValue = Utils.int2_To_Int(dataParsingBuf2);

                        for (int i = 0; i < 2; i++)
                            dataParsingBuf2[i] = mDevice.RecData[dataParsingIndex++];
                        mDevice.MeasData.m1monthValue = Utils.int2_To_Int(dataParsingBuf2);

                        for (int i = 0; i < 2; i++)
                            dataParsingBuf2[i] = mDevice.RecData[dataParsingIndex++];
                        mDevice.MeasData.peakpCi = Utils.int2_To_Int(dataParsingBuf2);

                        for (int i = 0; i < 2; i++)
                            dataParsingBuf2[i] = mDevice.RecData[dataParsingIndex++];
                        mDevice.MeasData.PulseCount = Utils.int2_To_Int(dataParsingBuf2);

                        for (int i = 0; i < 2; i++)
                            dataParsingBuf2[i] = mDevice.RecData[dataParsingIndex++];
                        mDevice.MeasData.pulseCount10min = Utils.int2_To_Int(dataParsingBuf2);

                        for (int i = 0; i < 2; i++)
                            dataParsingBuf2[i] = mDevice.RecData[dataParsingIndex++];
                        mDevice.MeasData.pulseCount60min = Utils.int2_To_Int(dataParsingBuf2);
                    }
                    else {
                        for (int i = 0; i < 2; i++)
                            dataParsingBuf2[i] = mDevice.RecData[dataParsingIndex++];
                        mDevice.MeasData.measValue = Utils.int2_To_Int(dataParsingBuf2)/100f;

                        for (int i = 0; i < 2; i++)
                            dataParsingBuf2[i] = mDevice.RecData[dataParsingIndex++];
                        mDevice.MeasData.m1dValue = Utils.int2_To_Int(dataParsingBuf2)/100f;

                        for (int i = 0; i < 2; i++)
                            dataParsingBuf2[i] = mDevice.RecData[dataParsingIndex++];
                        mDevice.MeasData.m2dValue = Utils.int2_To_Int(dataParsingBuf2)/100f;

                        for (int i = 0; i < 2; i++)
                            dataParsingBuf2[i] = mDevice.RecData[dataParsingIndex++];
                        mDevice.MeasData.m1monthValue = Utils.int2_To_Int(dataParsingBuf2)/100f;

                        for (int i = 0; i < 2; i++)
                            dataParsingBuf2[i] = mDevice.RecData[dataParsingIndex++];
                        mDevice.MeasData.peakpCi = Utils.int2_To_Int(dataParsingBuf2)/100f;

                        for (int i = 0; i < 2; i++)
                            dataParsingBuf2[i] = mDevice.RecData[dataParsingIndex++];
                        mDevice.MeasData.PulseCount = Utils.int2_To_Int(dataParsingBuf2);

                        for (int i = 0; i < 2; i++)
                            dataParsingBuf2[i] = mDevice.RecData[dataParsingIndex++];
                        mDevice.MeasData.pulseCount10min = Utils.int2_To_Int(dataParsingBuf2);

                        for (int i = 0; i < 2; i++)
                            dataParsingBuf2[i] = mDevice.RecData[dataParsingIndex++];
                        mDevice.MeasData.pulseCount60min = Utils.int2_To_Int(dataParsingBuf2);
                    }
                    if (mDevice.InitFlag) {
                        mDevice.InitFRDRecCMDFlag[3] = true;
                        new Handler().postDelayed(() -> BLE_DATA_SEND(Command.cmd_BLE_PROCESS_TIME_QUERY), 300);
                    } else {
                        mMain_Handler.sendEmptyMessage(H_UI_RADON_UPDATE);
                    }
                    break;
                case Command.cmd_BLE_PROCESS_TIME_QUERY:
                    dataParsingIndex = 0;
                    // Process time reply: measurement status, six start-time bytes, a two-byte day
                    // count, then hour, minute and second.
                    mDevice.MeasData.MeasStatus = mDevice.RecData[dataParsingIndex++];
                    mDevice.ProcessTime.sTimeYear = mDevice.RecData[dataParsingIndex++];
                    mDevice.ProcessTime.sTimeMon = mDevice.RecData[dataParsingIndex++];
                    mDevice.ProcessTime.sTimeDay = mDevice.RecData[dataParsingIndex++];
                    mDevice.ProcessTime.sTimeHour = mDevice.RecData[dataParsingIndex++];
                    mDevice.ProcessTime.sTimeMin = mDevice.RecData[dataParsingIndex++];
                    mDevice.ProcessTime.sTimeSec = mDevice.RecData[dataParsingIndex++];
                    for (int i = 0; i < 2; i++)
                        dataParsingBuf2[i] = mDevice.RecData[dataParsingIndex++];
                    mDevice.ProcessTime.clockDayCount = Utils.int2_To_Int(dataParsingBuf2);
                    mDevice.ProcessTime.clockHour = mDevice.RecData[dataParsingIndex++];
                    mDevice.ProcessTime.clockMin = mDevice.RecData[dataParsingIndex++];
                    mDevice.ProcessTime.clockSec = mDevice.RecData[dataParsingIndex++];

                    if (mDevice.InitFlag) {
                        mDevice.InitFRDRecCMDFlag[4] = true;
                        new Handler().postDelayed(() -> BLE_DATA_SEND(Command.cmd_BLE_SENSOR_QUERY), 300);
                    } else {
                        mMain_Handler.sendEmptyMessage(H_UI_RADON_UPDATE);
                    }
                    break;
                case Command.cmd_SENSOR_QUERY:
                case Command.cmd_BLE_SENSOR_QUERY:
                    dataParsingIndex = 0;
                    // Both sensor commands share this layout. During initialization this step
                    // queries log information next.
                    mDevice.Status.VibStatus = mDevice.RecData[dataParsingIndex++];
                    mDevice.MeasData.Temp = mDevice.RecData[dataParsingIndex++];
                    mDevice.MeasData.Humi = mDevice.RecData[dataParsingIndex++];
                    for (int i = 0; i < 2; i++)
                        dataParsingBuf2[i] = mDevice.RecData[dataParsingIndex++];
                    mDevice.MeasData.Barometer = Utils.int2_To_Int(dataParsingBuf2);

                    if (mDevice.InitFlag) {
                        mDevice.InitFRDRecCMDFlag[5] = true;
                        new Handler().postDelayed(() -> BLE_DATA_SEND(Command.cmd_BLE_LOG_INFOR_QUERY), 300);
                    } else {
                        mMain_Handler.sendEmptyMessage(H_UI_RADON_UPDATE);
                    }
                    break;
            }
        }
    }
    /**
     * Averages each run of six consecutive values into one and drops a trailing run shorter than
     * six: 14 values give 2 averages from the first 12, and the values 1 to 6 give 3.5.
     */
    private float [] saveTime_Calculator_Process(float[] Value) {
        int index = 0; float tenmin = 0f; int minCnt = 0;
        float[] floatArray = new float[Value.length/6];
        for (float v : Value) {
            tenmin = tenmin + v;
            minCnt++;
            if (minCnt >= 6) {
                floatArray[index++] = tenmin / minCnt;
                tenmin = 0f;
                minCnt = 0;
            }
        }
        return floatArray;
    }

    private void ToastMsg_View(int errNo){
        Toast.makeText(this, errNo, Toast.LENGTH_SHORT).show();
    }

    /**
     * Parses the downloaded bytes into the chosen table: type 0 uses the index echoed in the ready
     * reply, types 1 and 2 the requested TableSendIndex. Every layout reads two bytes per record,
     * so the raw array must hold at least 2 × DataNo bytes; 100 records need 200 bytes, and 150
     * bytes abort through the retry handling. byteSum adds every byte read as a value from 0 to
     * 255.
     */
    private void logDataDownloadFinish(){
        int DataCntNo = 0, byteSum = 0;
        int[] short2token = new int[2];
        boolean completion = false;
        mDevice.BasicData_Query_Status = true; int TABLE_NUM = 0;

        switch(mDevice.DeviceType){
            case 0: TABLE_NUM = mDevice.LogData.TableRecIndex; break;
            case 2:
            case 1: TABLE_NUM = mDevice.LogData.TableSendIndex; break;
        }

        int dataNo = mDevice.LogData.TableData[TABLE_NUM].DataNo;
        if (dataNo < 0 || mDevice.LogData.LogRawData == null || mDevice.LogData.LogRawData.length < (long) dataNo * 2) {
            mMain_Handler.removeMessages(LOG_FIRST_REC_ERR);
            Log_Download_Retry_Process();
            return;
        }

        // On device type 2 with FRD400Type 1 or 2, a log comes in parts, each fetched as its own
        // download by the switch at the end. Part 0 allocates the arrays that later parts fill, so
        // parts must arrive in order starting at 0. The table counts as complete after part 2, or
        // after part 4 for FRD400Type 2 in engineer mode.
        if((mDevice.DeviceType == 2) && (mDevice.FRD400Type == 1 || mDevice.FRD400Type == 2)){
            // 0: radon value, 1: temperature/humidity, 2: barometer, 3: M1 value, 4: M2 value
            switch(mDevice.LogData.recLogType) {
                case 0:
                    mDevice.LogData.TableData[TABLE_NUM].dateTimeStr = new String[mDevice.LogData.TableData[TABLE_NUM].DataNo];
                    Calendar mCalendar = Calendar.getInstance();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
                    try { mCalendar.setTime(Objects.requireNonNull(formatter.parse(mDevice.LogData.TableData[TABLE_NUM].StartDateTimeString)));
                    } catch (Exception e) {
                        Log.e(TAG, "mCalendar" + e.toString());
                    }
                    // FRD400Type 1 values are in hundredths, and anything at or above 270 is
                    // stored as 270.
                    if(mDevice.FRD400Type == 1) {
                        mDevice.LogData.TableData[TABLE_NUM].Value = new float[mDevice.LogData.TableData[TABLE_NUM].DataNo];
                        mDevice.LogData.TableData[TABLE_NUM].Temp = new float[mDevice.LogData.TableData[TABLE_NUM].DataNo];
                        mDevice.LogData.TableData[TABLE_NUM].Humi = new int[mDevice.LogData.TableData[TABLE_NUM].DataNo];
                        mDevice.LogData.TableData[TABLE_NUM].BaroMeter = new int[mDevice.LogData.TableData[TABLE_NUM].DataNo];
                        for (int j = 0; j < mDevice.LogData.TableData[TABLE_NUM].DataNo; j++) {
                            for (int i = 0; i < 2; i++) {
                                byteSum += (mDevice.LogData.LogRawData[DataCntNo] < 0) ? mDevice.LogData.LogRawData[DataCntNo] + 256 : mDevice.LogData.LogRawData[DataCntNo];
                                short2token[i] = mDevice.LogData.LogRawData[DataCntNo++];
                            }
                            mDevice.LogData.TableData[TABLE_NUM].Value[j] = Utils.int2_To_Int(short2token) / 100f;
                            if (mDevice.DeviceType == 0) {
                                if (mDevice.LogData.TableData[TABLE_NUM].Value[j] >= 99.9f)
                                    mDevice.LogData.TableData[TABLE_NUM].Value[j] = 99.9f;
                            }
                            else if ((mDevice.DeviceType == 1 || mDevice.DeviceType == 2) && mDevice.LogData.TableData[TABLE_NUM].Value[j] >= 270f)
                                mDevice.LogData.TableData[TABLE_NUM].Value[j] = 270f;
                        }
                    }
                    else {
                        // FRD400Type 2 values are whole numbers capped at 9990. Engineer mode also
                        // allocates the two module arrays that parts 3 and 4 fill.
                        mDevice.LogData.TableData[TABLE_NUM].Value = new float[mDevice.LogData.TableData[TABLE_NUM].DataNo];
                        mDevice.LogData.TableData[TABLE_NUM].Temp = new float[mDevice.LogData.TableData[TABLE_NUM].DataNo];
                        mDevice.LogData.TableData[TABLE_NUM].Humi = new int[mDevice.LogData.TableData[TABLE_NUM].DataNo];
                        mDevice.LogData.TableData[TABLE_NUM].BaroMeter = new int[mDevice.LogData.TableData[TABLE_NUM].DataNo];
                        if(EngineerMode) {
                            mDevice.LogData.TableData[TABLE_NUM].Value_M1 = new float[mDevice.LogData.TableData[TABLE_NUM].DataNo];
                            mDevice.LogData.TableData[TABLE_NUM].Value_M2 = new float[mDevice.LogData.TableData[TABLE_NUM].DataNo];
                        }

                        for (int j = 0; j < mDevice.LogData.TableData[TABLE_NUM].DataNo; j++) {
                            for (int i = 0; i < 2; i++) {
                                byteSum += (mDevice.LogData.LogRawData[DataCntNo] < 0) ? mDevice.LogData.LogRawData[DataCntNo] + 256 : mDevice.LogData.LogRawData[DataCntNo];
                                short2token[i] = mDevice.LogData.LogRawData[DataCntNo++];
                            }
                            mDevice.LogData.TableData[TABLE_NUM].Value[j] = Utils.int2_To_Int(short2token);
                            if(mDevice.LogData.TableData[TABLE_NUM].Value[j] >= 9990f)
                                mDevice.LogData.TableData[TABLE_NUM].Value[j] = 9990f;
                        }
                    }
                    for (int j = 0; j < mDevice.LogData.TableData[TABLE_NUM].DataNo; j++) {
                        if (j == 0) {
                            mDevice.LogData.TableData[TABLE_NUM].dateTimeStr[j] = mDevice.LogData.TableData[TABLE_NUM].StartDateTimeString;
                        }
                        else {
                            // FRD400_A and FRD400_V2 records are stamped one hour apart, counting
                            // from the table's start time. If the start string fails to parse, the
                            // calendar keeps its initial current time and the stamps count from
                            // there.
                            mCalendar.add(Calendar.HOUR, 1);
                            mDevice.LogData.TableData[TABLE_NUM].dateTimeStr[j] = formatter.format(mCalendar.getTime());
                        }
                    }
                    break;
                case 1:
                    // Part 1 carries one signed temperature byte and one humidity byte per record.
                    for (int j = 0; j < mDevice.LogData.TableData[TABLE_NUM].DataNo; j++) {
                        byteSum += (mDevice.LogData.LogRawData[DataCntNo] < 0) ? mDevice.LogData.LogRawData[DataCntNo] + 256 : mDevice.LogData.LogRawData[DataCntNo];
                        mDevice.LogData.TableData[TABLE_NUM].Temp[j] = mDevice.LogData.LogRawData[DataCntNo++];
                        byteSum += (mDevice.LogData.LogRawData[DataCntNo] < 0) ? mDevice.LogData.LogRawData[DataCntNo] + 256 : mDevice.LogData.LogRawData[DataCntNo];
                        mDevice.LogData.TableData[TABLE_NUM].Humi[j] = mDevice.LogData.LogRawData[DataCntNo++];
                    }
                    break;
                case 2:
                    // Part 2 carries two unsigned bytes per record. Bit 7 of the first adds half a
                    // degree, away from zero, to the whole-degree temperature from part 1, and a
                    // stored -128 becomes minus that half step. The lower 15 bits of the
                    // big-endian pair are the barometer. Bytes 0x83 and 0xE8 give 33768 & 0x7FFF =
                    // 1000 with a half step set, turning 21 into 21.5 or -3 into -3.5.
                    if(mDevice.FRD400Type == 1)
                        mDevice.LogData.sendLogType = 0;
                    for (int j = 0; j < mDevice.LogData.TableData[TABLE_NUM].DataNo; j++) {
                        int[] is2token = new int[2];
                        for (int i = 0; i < 2; i++) {
                            if (mDevice.LogData.LogRawData[DataCntNo] < 0) {
                                byteSum = byteSum + mDevice.LogData.LogRawData[DataCntNo] + 256;
                                is2token[i] = mDevice.LogData.LogRawData[DataCntNo++] + 256;
                            } else {
                                byteSum = byteSum + mDevice.LogData.LogRawData[DataCntNo];
                                is2token[i] = mDevice.LogData.LogRawData[DataCntNo++];
                            }
                        }

                        // Top bit of the first byte carries the half-degree temperature step
                        byte tmp = 0;
                        if ((is2token[0] & 0x00000080) == 0x00000080) tmp = 1;
                        else tmp = 0;
                        float tempHalfStep = (float) (tmp * 0.5);
                        if (mDevice.LogData.TableData[TABLE_NUM].Temp[j] == -128f)
                            mDevice.LogData.TableData[TABLE_NUM].Temp[j] = 0 - tempHalfStep;
                        else if (mDevice.LogData.TableData[TABLE_NUM].Temp[j] >= 0)
                            mDevice.LogData.TableData[TABLE_NUM].Temp[j] = mDevice.LogData.TableData[TABLE_NUM].Temp[j] + tempHalfStep;
                        else
                            mDevice.LogData.TableData[TABLE_NUM].Temp[j] = mDevice.LogData.TableData[TABLE_NUM].Temp[j] - tempHalfStep;

                        mDevice.LogData.TableData[TABLE_NUM].BaroMeter[j] = ((is2token[0] * 256) + is2token[1]) & 0x7FFF;
                    }
                    if(mDevice.FRD400Type == 1 || !EngineerMode)
                        completion = true;
                    break;
                case 3:
                    // FRD400Type 1 has no module parts, so parts 3 and 4 return before touching
                    // anything.
                    if(mDevice.FRD400Type == 1) return;
                    for (int j = 0; j < mDevice.LogData.TableData[TABLE_NUM].DataNo; j++) {
                        for (int i = 0; i < 2; i++) {
                            byteSum += (mDevice.LogData.LogRawData[DataCntNo] < 0) ? mDevice.LogData.LogRawData[DataCntNo] + 256 : mDevice.LogData.LogRawData[DataCntNo];
                            short2token[i] = mDevice.LogData.LogRawData[DataCntNo++];
                        }
                        mDevice.LogData.TableData[TABLE_NUM].Value_M1[j] = Utils.int2_To_Int(short2token);
                        if(mDevice.LogData.TableData[TABLE_NUM].Value_M1[j] >= 9990f)
                            mDevice.LogData.TableData[TABLE_NUM].Value_M1[j] = 9990f;
                    }
                    break;
                case 4:
                    if(mDevice.FRD400Type == 1) return;
                    mDevice.LogData.sendLogType = 0;
                    for (int j = 0; j < mDevice.LogData.TableData[TABLE_NUM].DataNo; j++) {
                        for (int i = 0; i < 2; i++) {
                            byteSum += (mDevice.LogData.LogRawData[DataCntNo] < 0) ? mDevice.LogData.LogRawData[DataCntNo] + 256 : mDevice.LogData.LogRawData[DataCntNo];
                            short2token[i] = mDevice.LogData.LogRawData[DataCntNo++];
                        }
                        mDevice.LogData.TableData[TABLE_NUM].Value_M2[j] = Utils.int2_To_Int(short2token);
                        if (mDevice.LogData.TableData[TABLE_NUM].Value_M2[j] >= 9990f)
                            mDevice.LogData.TableData[TABLE_NUM].Value_M2[j] = 9990f;
                    }
                    completion = true;
                    break;
            }
        }
        else {
            // Single-part logs: values in hundredths, capped at 99.9 on type 0 and at 200 on types
            // 1 and 2. Each record is stamped j hours after the start, and if the start string
            // fails to parse, the stamps count from the current time.
            mDevice.LogData.TableData[TABLE_NUM].Value = new float[mDevice.LogData.TableData[TABLE_NUM].DataNo];
            mDevice.LogData.TableData[TABLE_NUM].dateTimeStr = new String[mDevice.LogData.TableData[TABLE_NUM].DataNo];
            for (int j = 0; j < mDevice.LogData.TableData[TABLE_NUM].DataNo; j++) {
                for (int i = 0; i < 2; i++) {
                    byteSum += (mDevice.LogData.LogRawData[DataCntNo] < 0) ? mDevice.LogData.LogRawData[DataCntNo] + 256 : mDevice.LogData.LogRawData[DataCntNo];
                    short2token[i] = mDevice.LogData.LogRawData[DataCntNo++];
                }
                mDevice.LogData.TableData[TABLE_NUM].Value[j] = Utils.int2_To_Int(short2token) / 100f;
                if (mDevice.DeviceType == 0) {
                    if (mDevice.LogData.TableData[TABLE_NUM].Value[j] >= 99.9f)
                        mDevice.LogData.TableData[TABLE_NUM].Value[j] = 99.9f;
                }
                else if((mDevice.DeviceType == 1 || mDevice.DeviceType == 2) && mDevice.LogData.TableData[TABLE_NUM].Value[j] >= 200f)
                    mDevice.LogData.TableData[TABLE_NUM].Value[j] = 200f;
                if (j == 0) {
                    mDevice.LogData.TableData[TABLE_NUM].dateTimeStr[j] = mDevice.LogData.TableData[TABLE_NUM].StartDateTimeString;
                }
                else {
                    Calendar mCalendar = Calendar.getInstance();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
                    try { mCalendar.setTime(Objects.requireNonNull(formatter.parse(mDevice.LogData.TableData[TABLE_NUM].StartDateTimeString)));
                    } catch (Exception e) {
                        Log.e(TAG, "mCalendar" + e.toString());
                    }
                    mCalendar.add(Calendar.HOUR, j);
                    mDevice.LogData.TableData[TABLE_NUM].dateTimeStr[j] = formatter.format(mCalendar.getTime());
                }
            }
            completion = true;
        }

        if(completion) {
            // The checksum is the byte sum modulo 256, so 1000 gives 232. It is stored next to the
            // received one and not compared here.
            mDevice.LogData.Cal_CheckSum = byteSum % 256;
            // On completion the chart and data tab are updated, the first-progress check is
            // removed, the progress dialog is replaced by a completion notice, Save is enabled and
            // polling restarts.
            nowLogIdx = TABLE_NUM;
            uiUpdate(2);
            mMain_Handler.removeMessages(LOG_FIRST_REC_ERR);
            mUnit_Dialog.dismiss();
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.log_down_comp))   // present alert message
                    .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    }).show();
            log_progress_flag = true;
            progress.dismiss();
            mDevice.LogData.LogRecByte = 0;
            mDevice.BasicData_Query_Status = true;
            mMain_Handler.sendEmptyMessage(MEAS_STATUS_QUERY);
            uiUpdate(1);
            if (mUnit_Dialog != null && mUnit_Dialog.isShowing()) {
                mUnit_Dialog.dismiss();
            }
        }
        // Request the next log data type for FRD400 models
        switch(mDevice.FRD400Type) {
            case 1:
                if(mDevice.LogData.recLogType <= 1) {
                    mDevice.LogData.LogRecByte = 0;
                    mDevice.LogData.sendLogType++;
                    BLE_DATA_SEND(Command.cmd_BLE_LOG_DATA_READY, (byte) 2, new byte[]{(byte) mDevice.LogData.sendLogIdx, (byte) mDevice.LogData.sendLogType});
                }
                else
                    mDevice.LogData.sendLogType = 0;
                break;
            case 2:
                if(EngineerMode) {
                    if(mDevice.LogData.recLogType <= 3) {
                        mDevice.LogData.LogRecByte = 0;
                        mDevice.LogData.sendLogType++;
                        BLE_DATA_SEND(Command.cmd_BLE_LOG_DATA_READY, (byte) 2, new byte[]{(byte) mDevice.LogData.sendLogIdx, (byte) mDevice.LogData.sendLogType});
                    }
                    else
                        mDevice.LogData.sendLogType = 0;
                }
                else {
                    if(mDevice.LogData.recLogType <= 1) {
                        mDevice.LogData.LogRecByte = 0;
                        mDevice.LogData.sendLogType++;
                        BLE_DATA_SEND(Command.cmd_BLE_LOG_DATA_READY, (byte) 2, new byte[]{(byte) mDevice.LogData.sendLogIdx, (byte) mDevice.LogData.sendLogType});
                    }
                    else
                        mDevice.LogData.sendLogType = 0;
                }
                break;
        }
    }

    /**
     * Suggests a file name from the displayed serial and the table's start time, then opens the
     * system's create-document picker. The file is written in onActivityResult using saveIdx and
     * saveTimeMode. Types 1 and 2 hide the interval choice and always use mode 1.
     */
    public void LogFileSaveDialogView(int num){
        @SuppressLint("InflateParams") LinearLayout view = (LinearLayout) View.inflate(this, R.layout.dialog_file_save, null );
        RadioGroup rgSaveFileTime = view.findViewById(R.id.rgSaveFileTime);
        RadioButton rb10min = view.findViewById(R.id.rb10min);
        RadioButton rb60min = view.findViewById(R.id.rb60min);
        EditText edit_fileName = view.findViewById(R.id.edit_fileName);
        TextView text_timetitle= view.findViewById(R.id.text_timetitle);

        switch(saveTimeMode){
            case 0: rb10min.setChecked(true); break;
            case 1: rb60min.setChecked(true); break;
        }

        switch(mDevice.DeviceType){
            case 0: break;
            case 1:
            case 2:
                rgSaveFileTime.setVisibility(View.GONE); text_timetitle.setVisibility(View.GONE);
                saveTimeMode = 1;
                break;
        }

        rgSaveFileTime.setOnCheckedChangeListener((group, checkedId) -> {
            if(checkedId == R.id.rb10min) {
                saveTimeMode = 0;
                SaveFileName = FindLogFileName(mDevice.Config.realSn, dateTimeStr, mDevice.DeviceType, saveTimeMode);
                edit_fileName.setText(SaveFileName);
            } else if(checkedId == R.id.rb60min) {
                saveTimeMode = 1;
                SaveFileName = FindLogFileName(mDevice.Config.realSn, dateTimeStr, mDevice.DeviceType, saveTimeMode);
                edit_fileName.setText(SaveFileName);
            }
        });
        // Set before any radio change can fire, so the listener rebuilds names from this table's
        // start time.
        dateTimeStr = mDevice.LogData.TableData[num].StartDateTimeString.replace(":", "");
        SaveFileName = FindLogFileName(mDevice.Config.realSn, dateTimeStr, mDevice.DeviceType, saveTimeMode);
        edit_fileName.setText(SaveFileName);
        // saveIdx changes only when Save is tapped, so closing this dialog keeps the previous
        // choice.
        mUnit_Dialog = new AlertDialog.Builder(this).setTitle("Save File Name").setView(view).setPositiveButton(getString(R.string.save), (dialog, which) -> {
                    saveIdx = num;
                    String fileName = edit_fileName.getText().toString();
                    // Save file
                    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TITLE, fileName);
                    startActivityForResult(intent, saveFile);
                })
                .setNegativeButton(getString(R.string.close), (dialog, which) -> {

                }).show();
    }

    /**
     * Joins the serial, an underscore and the start time with its dots removed here; the caller
     * has already removed the colons. A start in the form "yyyy.MM.dd HH:mm:ss" thus becomes
     * "yyyyMMdd HHmmss". Only type 0 adds "_10min" for mode 0 or "_60min" otherwise.
     */
    private String FindLogFileName(String sn, String dateTimeStr, int DeviceType, int saveTimeMode){
        String fileName = sn + "_";
        dateTimeStr = dateTimeStr.replace(".", "");
        fileName += dateTimeStr;
        switch(DeviceType){
            case 0:
                switch(saveTimeMode) {
                    case 0:
                        fileName += "_10min";
                        break;
                    default:
                        fileName += "_60min";
                        break;
                }
                break;
            case 1:
            case 2: break;
        }
        return fileName;
    }

    /**
     * On type 0, configuration opens the dialog straight from the stored values. Types 1 and 2
     * pause polling, reset the retry state and query the device, with CONFIG_QUERY_CHECK retrying
     * after one second, and the reply opens the dialog. The factor and module entries set
     * Correction_Factor so that their replies open a dialog.
     */
    public void mOnClickSideMenu(View v){
        int id = v.getId();
        if (id == R.id.side_menu_config) {
            if(mDevice.DeviceType == 0)
                dialogViewConfig();
            else{
                mDevice.BasicData_Query_Status = false;
                mDevice.UserSet = false;
                mDevice.Config.MOD_Rec_Factor_Flag = false;
                mDevice.Config.modConfigQueryCheckCnt = 0;
                mMain_Handler.sendEmptyMessageDelayed(CONFIG_QUERY_CHECK, 1000);
                BLE_DATA_SEND(Command.cmd_BLE_CONFIG_QUERY);
            }
        } else if (id == R.id.side_menu_file_load) {
            // Opening the file view pauses this activity, which stops polling until onResume.
            Intent fileActivity = new Intent(this, FileViewActivity.class);
            startActivity(fileActivity);
        } else if (id == R.id.side_menu_factor) {
            mDevice.Config.Correction_Factor = true;
            switch(mDevice.DeviceType) {
                case 0:
                    BLE_DATA_SEND(Command.cmd_FRD_CORRECTION_QUERY);
                    break;
                case 1:
                case 2:
                    BLE_DATA_SEND(Command.cmd_BLE_CORRECT_FACTOR_QUERY);
                    break;
            }
        } else if (id == R.id.side_menu_sn) {
            dialogViewSnSetting();
        } else if (id == R.id.side_menu_model_name) {
            dialogViewModelNameSetting();
        } else if (id == R.id.side_menu_module) {
            mDevice.Config.Correction_Factor = true;
            mDevice.Config.MOD_Rec_Factor_Flag = false;
            mDevice.Config.modConfigQueryCheckCnt = 0;
            BLE_DATA_SEND(Command.cmd_MOD_CORRECTION_FACTOR_QUERY, (byte) 1, new byte[]{0});
            mMain_Handler.sendEmptyMessageDelayed(MOD_CONFIG_QUERY_CHECK, 1000);
        }
    }

    // Menu item
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
