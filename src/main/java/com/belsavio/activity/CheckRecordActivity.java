/*
 * Shows lock records read from an NFC device in a list, and saves them to text files or loads them
 * back. When the activity is started by an NDEF or TECH discovery intent, onResume gets the raw
 * bytes through mLocker, turns them into rows of date, id, status and battery, and writes a
 * default-named copy. The rows sit in dataList, which backs the list adapter, and mText holds
 * their text form for the Save button. Save asks for a file name and checks it against existing
 * files. Load lists stored files and refills dataList from the one chosen. onCreate must run first
 * because it sets up reader, mLocker and the buttons.
 */
package com.belsavio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belsavio.janitor.R;
import com.belsavio.nfc.NfcLockManager;
import com.belsavio.nfc.NfcLocker;
import com.belsavio.util.CommonConstant;
import com.belsavio.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import xu1.demo.file.FileReader;
import xu1.demo.file.SaveFileService;

public class CheckRecordActivity extends Activity implements View.OnClickListener {

	private NfcLocker mLocker;
	/**
	 * Taken from a singleton built with the application context; onCreate gets mLocker from it.
	 */
	private NfcLockManager mManager;
	private Button saveButton, loadButton;
	private String filename;
	private char recorder_indicator = '\n';// 基本分隔符
	private char recorder_colume_indicator = '\t';// 记录分隔符
	private ListView listView;
	private String[][] records = null;
	private String[] single_record = null;
	private List<String[]> dataList = new ArrayList<String[]>();
	/**
	 * Reads the dataList field on every call, so replacing the list in onResume still shows in the
	 * ListView.
	 */
	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A row view passed back for reuse is filled again; only a null one is inflated.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.recode_list_item, null);

			}
			((TextView) convertView.findViewById(R.id.textView_date))
					.setText(dataList.get(position)[0]);
			((TextView) convertView.findViewById(R.id.textView_cid))
					.setText(dataList.get(position)[1]);
			((TextView) convertView.findViewById(R.id.textView_status))
					.setText(dataList.get(position)[2]);
			((TextView) convertView.findViewById(R.id.textView_battery))
					.setText(dataList.get(position)[3]);
			// Each row array must have at least four entries, for date, id, status and battery, or
			// this throws ArrayIndexOutOfBoundsException.
			return convertView;

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}
	};
	/**
	 * 保存文本
	 */
	private String mText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the findViewById calls below, which look in this layout.
		setContentView(R.layout.receiver_record);
		// Created here so the Save and Load handlers always find a reader.
		reader = new FileReader(this);
		listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		saveButton = (Button) findViewById(R.id.saveButton);
		loadButton = (Button) findViewById(R.id.loadButton);
		saveButton.setOnClickListener(this);
		loadButton.setOnClickListener(this);
		mManager = NfcLockManager.getInstance(getApplicationContext());
		mLocker = mManager.getNfcLocker();

	}

	@Override
	protected void onResume() {

		// Records are read only when the activity was started by an NDEF or TECH discovery intent.
		// Any other launch or resume leaves dataList and mText unchanged.
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())
				|| NfcAdapter.ACTION_TECH_DISCOVERED.equals(getIntent()
						.getAction())) {// 发现Tag后触发此处
			// 从设备获得到的记录文本内容
			byte[] lockermsg = mLocker.getMessageFromDevice(getIntent(),R.string.disableDelay,R.string.normalDelay,R.string.ManuallyDelay,R.string.minPexi,R.string.nobatteryLevel);
			
			// The list is cleared and refilled in place, so the adapter keeps the same list
			// object.
			dataList.clear();
			dataList.addAll(mLocker.processRecordsFromDevice(lockermsg,R.string.locking,R.string.unlock,R.string.opendoor,R.string.closedoor));
			
			if(dataList!=null&&dataList.size()>0){
				// Kept for the Save button; while it is null, onClick refuses to open the save
				// dialog.
				mText = mLocker.getRecordsString(dataList);
				
				SaveFileService mService = new SaveFileService(
						getApplicationContext());
				adapter.notifyDataSetChanged();
				try {// 默认文件名由时间和设备id组成
					// Saved under SaveFileService.path with the default name and no ".txt" suffix,
					// unlike names entered in the save dialog.
					mService.saveToSdCard(getDefaultName(), mText,
							SaveFileService.path);// 生成默认文件到锁病历。
				} catch (IOException e) {
					// A failed write is only logged; the records stay on screen.
					e.printStackTrace();
				}
			}else{
				dataList = new ArrayList<String[]>();
				adapter.notifyDataSetChanged();
			}
			// Handled once: a later resume keeps the list and writes no second default file.
			getIntent().setAction(null);
		}
		super.onResume();

	}

	FileReader reader;
	/**
	 * Each of saveFile, checkDulp and loadfile replaces this with a fresh list from reader.
	 */
	List<String> filesname = new ArrayList<String>();

	private void saveFile() {
		final SaveFileService saver = new SaveFileService(this);
		if (filesname == null) {
			filesname = new ArrayList<String>();
		}
		if (!filesname.isEmpty()) {
			filesname.clear();
		}
		filesname = reader.getFilesFromPath();
		LinearLayout dialogLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.savedialog, null);
		final EditText myedittext = (EditText) dialogLayout
				.findViewById(R.id.filename);
		// Pre-filled with the time-and-device name, so pressing OK at once saves under that name.
		myedittext.setText(getDefaultName());
		myedittext.setHint(getDefaultName());
		myedittext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first tap clears both text and hint. Later taps keep the text because the
				// hint is then null.
				if (myedittext.getHint() != null) {
					((EditText) v).setText(null);
					((EditText) v).setHint(null);
				}
			}
		});

		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.inputfileName))
				.setView(dialogLayout)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// An empty field still gives the name ".txt".
								String fileName = myedittext.getText()
										.toString() + ".txt";
								try {
									// If the name is taken, only a toast is shown and nothing is
									// written; the dialog still closes.
									if (!checkDulp(fileName)) {
										saver.saveToSdCard(fileName, mText,
												SaveFileService.recordpath);
									} else {
										Toast.makeText(
												getApplicationContext(),
												getString(R.string.nameused),
												1000).show();
									}

								} catch (IOException e) {
									Toast.makeText(getApplicationContext(), "save to sdcard error", Toast.LENGTH_LONG).show();
									e.printStackTrace();
								}

							}

							private void saveDefault() {
								int month = Utils.getCalendaValue("month");
								String month_str;
								if (month <= 8) {
									month_str = "0" + (month + 1);
								} else {
									month_str = (month + 1) + "";
								}
								try {// 默认文件名由时间和设备id组成
									String fileName = String.valueOf(Utils
											.getCalendaValue("year"))
											+ month_str
											+ String.valueOf(Utils
													.getCalendaValue("day"))
											+ String.valueOf(Utils
													.getCalendaValue("hour"))
											+ String.valueOf(Utils
													.getCalendaValue("minute"))
											+ String.valueOf(Utils
													.getCalendaValue("second"))
											+ String.valueOf(Utils
													.getDeviceId(CheckRecordActivity.this))
											+ ".txt";
									if (!checkDulp(fileName)) {
										saver.saveToSdCard(fileName, mText,
												SaveFileService.path);
									} else {
										Toast.makeText(
												getApplicationContext(),
												getString(R.string.nameused),
												1000).show();
									}

								} catch (IOException e) {
									e.printStackTrace();
								}

							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();

	}

	/**
	 * 检查文件是否重复
	 */
	private boolean checkDulp(String fileNAME) {
		boolean res = false;
		// Prefixes SaveFileService.path before comparing, so the entries from getFilesFromPath
		// must be full paths for a match. The comparison ignores case.
		String fileName = SaveFileService.path + fileNAME;
		if (filesname == null) {
			filesname = new ArrayList<String>();
		}
		if (!filesname.isEmpty()) {
			filesname.clear();
		}
		filesname = reader.getFilesFromPath();
		// A null or empty list from the reader means no match, so the name counts as free.
		if (filesname != null && !filesname.isEmpty()) {
			for (String temp : filesname) {
				if (fileName.equalsIgnoreCase(temp)) {
					res = true;
					break;
				}

			}
		}
		return res;
	}

	private void loadfile() {
		if (filesname == null) {
			filesname = new ArrayList<String>();
		}
		if (!filesname.isEmpty()) {
			filesname.clear();
		}
		// Lists only SaveFileService.recordpath, where the save dialog writes, in the order
		// sortFile returns.
		filesname = reader.sortFile(SaveFileService.recordpath);
		if (filesname != null) {
			String[] items = new String[filesname.size()];

			int i = 0;
			for (String str : filesname) {
				items[i] = str;
				i++;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(CheckRecordActivity.this);
			final String[] finalitems = items;
			builder.setTitle(getString(R.string.choiceFile));
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The text of the chosen file replaces the current rows only if it is
					// non-empty. A null or empty read leaves the list unchanged.
					String recordstr = reader.readTxt(finalitems[which]);
					if (recordstr != null && !"".equals(recordstr)) {
						dataList.clear();
						dataList.addAll(mLocker.getRecordsList(recordstr));
						adapter.notifyDataSetChanged();
					}
				}
			});
			if (builder.create().getListView() != null) {
				builder.create().getListView()
						.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

							@Override
							public boolean onItemLongClick(
									AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
								return false;
							}
						});
			}
			// Opens the file chooser; choosing an entry runs the click listener above.
			builder.create().show();

		} else {
			// Shown only when sortFile returns null. An empty list still opens a dialog with no
			// entries.
			Toast.makeText(CheckRecordActivity.this,
					getString(R.string.nofileLoad), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 取当前时间和设备id作为默认文件名
	 */
	private String getDefaultName() {
		// The month is treated as zero-based: 2 becomes "03" and 10 becomes "11". Only the month
		// is padded, so day, hour, minute and second add one or two digits each, and the name
		// length varies.
		int month = Utils.getCalendaValue("month");
		String month_str;
		if (month <= 8) {
			month_str = "0" + (month + 1);
		} else {
			month_str = (month + 1) + "";
		}
		String defaultname = String.valueOf(Utils.getCalendaValue("year"))
				+ month_str + String.valueOf(Utils.getCalendaValue("day"))
				+ String.valueOf(Utils.getCalendaValue("hour"))
				+ String.valueOf(Utils.getCalendaValue("minute"))
				+ String.valueOf(Utils.getCalendaValue("second"))
				+ String.valueOf(Utils.getDeviceId(CheckRecordActivity.this));
		return defaultname;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.saveButton:
			// mText is still null when no device records have been read in this activity.
			if (mText == null) {
				Toast.makeText(this, getString(R.string.error), 500).show();
				return;
			}
			saveFile();
			break;
		case R.id.loadButton:
			loadfile();
			break;
		}
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Clears the shared CommonConstant.isOpen flag when this screen is destroyed.
		CommonConstant.isOpen = false;
		super.onDestroy();

	}

}
