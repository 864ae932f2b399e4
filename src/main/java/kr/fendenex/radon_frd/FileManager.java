/*
 * Reads and writes tab-separated radon log files through Android content URIs and file
 * descriptors. LogFile_Write emits a title line, then model, serial, date, unit and duration
 * header lines, then a "Data No :" count line and numbered rows. LogFile_Info_Read collects header
 * fields up to the count line. LogFile_Read and logFileDtDataRead size an array from that count
 * and take one column from each line from the row numbered "1" on. The readers print and swallow
 * I/O errors and return whatever they filled, while the writer rethrows them.
 */
package kr.fendenex.radon_frd;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Locale;

public class FileManager extends AppCompatActivity {

	int number = 0;
	/**
	 * Holds the stream LogFile_Write opens on the caller's descriptor; it stays referenced here
	 * after the method returns.
	 */
	FileOutputStream os = null;

	/**
	 * Returns the numeric column of each data row: column 1, or column 2 when f3dayread is true.
	 */
	public float [] LogFile_Read(Context context, Uri uri, boolean f3dayread) {

		// Stays a one-element array if no "Data No :" line is found.
		float readdata[] = new float[1];

		try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
			 BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {

			String head_data;
			String[] head_parse_data;

			while ((head_data = reader.readLine()) != null) {
				head_parse_data = head_data.split("\t");
				// The first field must equal "Data No :" exactly; a non-numeric count throws
				// NumberFormatException, which these catch blocks do not handle.
				if (head_parse_data[0].equals("Data No :")) {
					readdata = new float[Integer.parseInt(head_parse_data[1])];
					break;
				}
			}

			String buff;
			String[] parse_str;
			boolean recordSarted = false;
			int readidx = 0;
			while ((buff = reader.readLine()) != null) {
				parse_str = buff.split("\t");

				// Once a row numbered "1" appears, every later line is parsed, so a blank or short
				// trailing line throws an index exception.
				if (parse_str[0].equals("1")) recordSarted = true;

				if (recordSarted) {
					String data = parse_str[1];
					if (f3dayread ) data = parse_str[2];

					// Rows beyond the declared count overflow the array, so the count must be at
					// least the number of rows.
					readdata[readidx] = Float.parseFloat(data);

					readidx++;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return readdata;
	}


	/**
	 * Same scan as LogFile_Read, but keeps column 1 of each row as unparsed text.
	 */
	public String[] logFileDtDataRead(Context context, Uri uri) {

		String[] readdata = new String[1];

		try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
			 BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {

			String head_data;
			String[] head_parse_data;

			while ((head_data = reader.readLine()) != null) {
				head_parse_data = head_data.split("\t");
				if (head_parse_data[0].equals("Data No :")) {
					readdata = new String[Integer.parseInt(head_parse_data[1])];
					break;
				}
			}

			String buff;
			String[] parse_str;
			boolean recordSarted = false;
			int readidx = 0;
			while ((buff = reader.readLine()) != null) {
				parse_str = buff.split("\t");

				if (parse_str[0].equals("1")) recordSarted = true;

				if (recordSarted) {
					String data = parse_str[1];
					readdata[readidx] = data;
					readidx++;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return readdata;
	}


	/**
	 * Slots: 0 model, 1 serial, 2 extra serial field, 3 start time, 4 duration or time step, 5 row
	 * count, 6 unit, 7 version, 8 last time.
	 */
	public  String[] LogFile_Info_Read(Context context, Uri logFileUri){
		String[] Deviceinfo = new String[9];
		// Starting every slot at "" lets slot 7 be built with += and gives callers no nulls.
		for( int i =0; i < 9; i++) Deviceinfo[i] = "";

		try (InputStream inputStream = context.getContentResolver().openInputStream(logFileUri);
			 BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {

			String buff;
			String[] parse_str;
			boolean f_version = false;
			boolean f_stop = false;

			while (((buff = reader.readLine()) != null) && !f_stop) {
				parse_str = buff.split("\t");

				switch (parse_str[0]) {
					case "MODEL NAME:":
						Deviceinfo[0] = parse_str[1];

						// This is a substring test, so a name such as FRD200 also matches, becomes
						// "err" and ends the scan.
						if((Deviceinfo[0].contains("RD200")) || (Deviceinfo[0].contains("Plus")) ){
							f_stop = true;
							Deviceinfo[0] = "err";
						}

						// A third field of V2, V2.0 or V1.0 is appended and marks a version as
						// seen; any other third field leaves slot 7 empty, and no third field
						// gives "V1".
						if(parse_str.length > 2)
							switch (parse_str[2])
							{
								case("V2"): Deviceinfo[7] += "V2"; f_version = true;break;
								case("V2.0"): Deviceinfo[7] += "V2.0";  f_version = true; break;
								case("V1.0"): Deviceinfo[7] += "V1.0";  f_version = true; break;
								default:
									break;
							}
						else
							Deviceinfo[7] += "V1";

						break;

					case "S/N:":
						Deviceinfo[1] = parse_str[1];

						// The serial line's third field is kept only when no version tag appeared
						// on an earlier model line, so the model line must come first.
						if(!f_version)
						{
							if(parse_str.length >= 3 ) Deviceinfo[2] = parse_str[2];
							else Deviceinfo[2] = "";
						}

						break;

					case "Date and Time(Start):":
					case "Start Date and Time:":
						// The start may take several tab-separated fields (24, 05, 14, /, 08, 00);
						// they are kept joined by spaces.
						Deviceinfo[3] = String.join(" ", Arrays.copyOfRange(parse_str, 1, parse_str.length));
						break;

					case "Duration(min):":
					case "Time step:":
						Deviceinfo[4] = parse_str[1];
						break;

					// Scanning stops here, so data rows are never read.
					case "Data No :":
						Deviceinfo[5] = parse_str[1];
						f_stop = true;
						break;

					case "Unit:":
						Deviceinfo[6]= parse_str[1];
						break;

					case "Date and Time(Last):":
						// Unlike the start time, only the first field after the key is kept.
						Deviceinfo[8] = parse_str[1];
						break;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return Deviceinfo;
	}


	/**
	 * Zero-pads values below 10: 7 gives "07", 12 gives "12".
	 */
	public  static String DataTime_Length_Check(int number) {

		if(number <10) {
			return "0"  + String.format(Locale.getDefault(), "%d", number );
		}else{
			return String.format(Locale.getDefault(), "%d", number );
		}
	}


//-----------  파일 쓰기

	public void LogFile_Write(ParcelFileDescriptor fileInfo, DataBuffer databuffer,  int sn_idx, int timebunyang_idx) throws IOException
	{
		// Writes the header and rows for one table entry. The layout depends on the model name: 0
		// FRD200, 1 FRD400_A, 2 FRD400_V2. A failed write is passed on to the caller.
		DataBuffer._LogData._StermData wdata = databuffer.LogData.TableData[sn_idx];
		int record_model = 0;    // 0: FRD200,  1: FRD400,  2: FRD400V2

		// Only exact names map to 1 or 2; any other name, FRD200 included, falls to 0.
		if(databuffer.Config.Rec_Model_Name.equals("FRD400_A")) record_model = 1;
		if(databuffer.Config.Rec_Model_Name.equals("FRD400_V2")) record_model = 2;

		// Min starts high so any lower value replaces it; max starts at 0, so if all values are
		// negative it stays 0.
		float bunggi_avg = 0, bunggi_max = 0, bunggi_min = 10000;
		int compute_len = wdata.Value.length;
		// Header statistics cover at most the first 72 values, while the rows and the count line
		// cover all of them.
		if(compute_len > 72)  compute_len = 72;

		for(int i = 0; i< compute_len; i ++) {
			if(wdata.Value[i] > bunggi_max) bunggi_max = wdata.Value[i];
			if(wdata.Value[i] < bunggi_min) bunggi_min = wdata.Value[i];
			bunggi_avg += wdata.Value[i];
		}
		// An empty Value array makes this 0f/0f, which is NaN and is written as such.
		bunggi_avg = bunggi_avg / compute_len;

		String recUnit = "pCi/l";  //0
		// Any nonzero RecUnit selects Bq/m3.
		if( databuffer.Config.RecUnit != 0) recUnit = "Bq/m3";  //1

		String stern_dt_time = Utils.DataTime_Convert_To_String(0, wdata.DataTime);
		number = 0;

		try {
			os = new FileOutputStream(fileInfo.getFileDescriptor());

			String data_item = "FENDENEX RADON DATA FILE\r\n";

			os.write(data_item.getBytes());

			// These header keys match the ones LogFile_Info_Read looks for; model 1 writes no
			// version field, so that reader reports "V1".
			if(record_model ==1 )   // FRD400EX
			{
				data_item = String.format("MODEL NAME:\t%s\r\n", "FRD400");
				os.write(data_item.getBytes());
			}else if(record_model ==2 ) {   // FRD400V2
				data_item = String.format("MODEL NAME:\t%s\tV2.0\r\n", "FRD400");
				os.write(data_item.getBytes());
			}else{
				data_item = String.format("MODEL NAME:\t%s\tV1.0\r\n",  databuffer.Config.Rec_Model_Name);
				os.write(data_item.getBytes());
			}


			// FRD400_V2 writes start and last times with format 1; the other models write only a
			// start time, using format 0.
			if(record_model ==2 ) {
				data_item = String.format("S/N:\t%s\r\n", databuffer.Config.realSn);
				os.write(data_item.getBytes());

				data_item = "Date and Time(Start):\t" + Utils.DataTime_Convert_To_String(1, wdata.DataTime) + "\r\n";
				os.write(data_item.getBytes());

				data_item = "Date and Time(Last):\t" + Utils.DataTime_Convert_To_String(1, wdata.END_DataTime) + "\r\n";
				os.write(data_item.getBytes());

			}else {
				data_item = String.format("S/N:\t%s\r\n", databuffer.Config.realSn);
				os.write(data_item.getBytes());

				data_item =  "Start Date and Time:\t" + stern_dt_time + "\r\n";
				os.write(data_item.getBytes());
			}

			data_item =  "Unit:\t" + recUnit + " \r\n";
			os.write(data_item.getBytes());


			String timedefinem =""; //bunyang_idx
			// Any other index leaves the duration field blank.
			switch(timebunyang_idx) {
				case 0:
					timedefinem = "10";
					break;
				case 1:
					timedefinem = "60";
					break;
				default:
					break;

			}

			// FRD400_V2 values are divided by 37 for pCi/l and written as-is for Bq/m3, while the
			// other models do the reverse. For example, a V2 average of 74 prints "2.00" in pCi/l,
			// and a model-0 average of 2 prints "74" in Bq/m3.
			if (record_model == 2) //FRD V2
			{
				if (databuffer.Config.RecUnit == 0)   // PCI단위
					data_item = "Duration(min):\t" + timedefinem + "\t" +
							String.format(Locale.getDefault(), "3day Avg:" + recUnit + ":\t%1.2f", bunggi_avg / 37.f) + "\t" +   //PCI/L
							String.format(Locale.getDefault(), "3day Min:" + recUnit + ":\t%1.2f", bunggi_min / 37.f) + "\t" +
							String.format(Locale.getDefault(), "3day Max:" + recUnit + ":\t%1.2f", bunggi_max / 37.f);
				else
					data_item = "Duration(min):\t" + timedefinem + "\t" +
							String.format(Locale.getDefault(), "3day Avg:" + recUnit + ":\t%1.0f", bunggi_avg) + "\t" +    //Bq//m3
							String.format(Locale.getDefault(), "3day Min:" + recUnit + ":\t%1.0f", bunggi_min) + "\t" +
							String.format(Locale.getDefault(), "3day Max:" + recUnit + ":\t%1.0f", bunggi_max);
			}
			else {

				if (databuffer.Config.RecUnit == 0)   // PCI단위
					data_item =  "Duration(min):\t" + timedefinem + "\t" +
					String.format(Locale.getDefault(), "3day Avg:" + recUnit + ":\t%1.2f", bunggi_avg  ) + "\t" +   //BK PCi
					String.format(Locale.getDefault(), "3day Min:" + recUnit + ":\t%1.2f", bunggi_min  ) + "\t" +
							String.format(Locale.getDefault(), "3day Max:" + recUnit + ":\t%1.2f", bunggi_max  );
				else
					data_item =  "Duration(min):\t" + timedefinem + "\t" +
					String.format(Locale.getDefault(), "3day Avg:" + recUnit + ":\t%1.0f", bunggi_avg * 37.f  ) + "\t" +    //Bq//m3
					String.format(Locale.getDefault(), "3day Min:" + recUnit + ":\t%1.0f", bunggi_min * 37.f ) + "\t" +
							String.format(Locale.getDefault(), "3day Max:" + recUnit + ":\t%1.0f", bunggi_max * 37.f );

			}

			os.write((data_item += "\r\n").getBytes());

			// The count line comes after every header line, because LogFile_Info_Read stops at it.
			data_item = String.format(Locale.getDefault(), "Data No :\t%d\r\n", wdata.Value.length);
			os.write(data_item.getBytes());

			for (int i = 0; i < wdata.Value.length; i++) {

				switch(record_model)
				{
					// Bq/m3 rows for FRD200 and FRD400EX are floored before formatting, e.g. 1.25
					// pCi/l * 37 = 46.25 -> 46. An hourly FRD200 row, the average of six records,
					// takes the time of the first of them.
					case 0: // FRD200
						if (databuffer.Config.RecUnit == 0)  // PCI 단위
							data_item = String.format(Locale.getDefault(), "%d\t%s\t%3.2f\r\n", i+1,
								wdata.dateTimeStr[timebunyang_idx == 1 ? i * 6 : i], wdata.Value[i]);    //BK PCi
						else
							data_item = String.format(Locale.getDefault(), "%d\t%s\t%3.0f\r\n", i+1,
									wdata.dateTimeStr[timebunyang_idx == 1 ? i * 6 : i], (float)(Math.floor(wdata.Value[i] * 37)));

						break;

					case 1: //FRD400EX
						if (databuffer.Config.RecUnit == 0)   // PCI Bunggi
							data_item = String.format(Locale.getDefault(), "%d\t%3.2f\t%3.1f\t%d\t%d\r\n", i+1,
									wdata.Value[i], wdata.Temp[i], wdata.Humi[i], wdata.BaroMeter[i]);
						else
							data_item = String.format(Locale.getDefault(), "%d\t%3.0f\t%3.1f\t%d\t%d\r\n", i+1,
									(float)Math.floor(wdata.Value[i] * 37),  wdata.Temp[i], wdata.Humi[i], wdata.BaroMeter[i]);
						break;

					case 2:  //FRD400V2
						//컬럼은 공통해당 날짜시간데이타(string), 프로브온도, 습도, 기압
						if(databuffer.EngineerMode)   //엔지니어모드
						{
							if (databuffer.Config.RecUnit == 0)   // PCI Bunggi
							{
								data_item = String.format(Locale.getDefault(), "%d\t%s\t%3.2f\t%3.1f\t%d\t%d\t%3.2f\t%3.2f\r\n", i+1,
										wdata.dateTimeStr[i], wdata.Value[i] / 37.0f, wdata.Temp[i], wdata.Humi[i], wdata.BaroMeter[i]
										, wdata.Value_M1[i] / 37.0f, wdata.Value_M2[i] / 37.0f );
							}
							else
							{
								data_item = String.format(Locale.getDefault(), "%d\t%s\t%3.0f\t%3.1f\t%d\t%d\t%3.0f\t%3.0f\r\n", i+1,
										wdata.dateTimeStr[i], wdata.Value[i],
										wdata.Temp[i], wdata.Humi[i], wdata.BaroMeter[i], wdata.Value_M1[i], wdata.Value_M2[i]);
							}

						}else {
							if (databuffer.Config.RecUnit == 0)   // PCI Bunggi
							{
								data_item = String.format(Locale.getDefault(), "%d\t%s\t%3.2f\t%3.1f\t%d\t%d\r\n", i+1,
										wdata.dateTimeStr[i], wdata.Value[i] / 37.0f, wdata.Temp[i], wdata.Humi[i], wdata.BaroMeter[i]);

							}
							else {
								data_item = String.format(Locale.getDefault(), "%d\t%s\t%3.0f\t%3.1f\t%d\t%d\r\n", i + 1,
										wdata.dateTimeStr[i], wdata.Value[i], wdata.Temp[i], wdata.Humi[i], wdata.BaroMeter[i]);

							}
						}
						break;

					default:
						if (databuffer.Config.RecUnit == 0)
							data_item = String.format(Locale.getDefault(), "%d\t%3.2f\r\n", i+1, wdata.Value[i]);
						else
							data_item = String.format(Locale.getDefault(), "%d\t%3.0f\r\n", i+1,
									(float)Math.floor(wdata.Value[i] * 37));
						break;
				}


				os.write(data_item.getBytes());
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}

	}

}
