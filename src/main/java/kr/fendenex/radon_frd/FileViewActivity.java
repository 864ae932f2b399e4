package kr.fendenex.radon_frd;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.fendenex.radon_frd.widget.Charts;
import kr.fendenex.radon_frd.widget.FileListAdapter;

/**
 * Opens saved log files through the system's file picker, lists them by name and shows the one
 * chosen as a chart with its header and average, max and min.
 */
public class FileViewActivity extends AppCompatActivity implements FileListAdapter.OnItemClickListener {
    private static final int OPEN_FILE = 3333;
    private final FileManager mFileManager = new FileManager();
    private final ArrayList<String> mFileNames = new ArrayList<>();
    private final Map<String, Uri> mFiles = new HashMap<>();
    private FileListAdapter mFileListAdapter;
    private LineChart mChart;
    private TextView mTextInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_view);
        mChart = findViewById(R.id.chart_file);
        mTextInfo = findViewById(R.id.text_file_info);

        RecyclerView fileList = findViewById(R.id.recycler_view_file);
        fileList.setLayoutManager(new LinearLayoutManager(this));
        mFileListAdapter = new FileListAdapter(this, mFileNames);
        mFileListAdapter.setOnItemClickListener(this);
        fileList.setAdapter(mFileListAdapter);

        findViewById(R.id.button_file_open).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("text/plain");
            startActivityForResult(intent, OPEN_FILE);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode != OPEN_FILE || resultCode != Activity.RESULT_OK || resultData == null || resultData.getData() == null)
            return;
        Uri uri = resultData.getData();
        String name = fileName(uri);
        if (!mFiles.containsKey(name)) {
            mFileNames.add(name);
            mFileListAdapter.notifyItemInserted(mFileNames.size() - 1);
        }
        mFiles.put(name, uri);
        showFile(uri);
    }

    @Override
    public void onItemClick(String item) {
        showFile(mFiles.get(item));
    }

    private String fileName(Uri uri) {
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(0);
        } catch (RuntimeException e) {
            // A provider without a display name: fall back to the path.
        }
        return uri.getLastPathSegment();
    }

    /**
     * A file with no version on its model line (FRD400_A's layout) holds the value in its second
     * column and no time; the others hold time then value.
     */
    private void showFile(Uri uri) {
        String[] info = mFileManager.LogFile_Info_Read(this, uri);
        if (info[0].equals("err")) {
            Toast.makeText(this, R.string.file_model_error, Toast.LENGTH_SHORT).show();
            return;
        }
        boolean timed = !info[7].equals("V1");
        DataBuffer buffer = new DataBuffer();
        DataBuffer._LogData._StermData table = new DataBuffer._LogData._StermData();
        table.Value = mFileManager.LogFile_Read(this, uri, timed);
        if (timed)
            table.dateTimeStr = mFileManager.logFileDtDataRead(this, uri);
        buffer.LogData.TableData[0] = table;
        int unit = info[6].contains("Bq") ? 1 : 0;
        float[] result = Charts.chartDraw(this, timed, mChart, buffer, 0, 1, unit, unit);
        // The older layouts' header start is in short fields ("24 05 16 / 08 00"); a timed file's
        // first record has it in full.
        String start = timed && table.dateTimeStr[0] != null ? table.dateTimeStr[0] : info[3];
        mTextInfo.setText(getString(R.string.file_info, info[0], info[1], start, info[5], info[6].trim(),
                result[0], result[1], result[2]));
    }
}
