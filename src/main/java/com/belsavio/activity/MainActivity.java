/*
 * Runs a four-tab screen whose fragments share one NfcLocker taken from NfcLockManager. Each tab
 * change detaches every fragment, then attaches or adds the chosen one and points the locker's
 * prepare-message callback at it. onCreate wires the locker, loads the default card's hex password
 * into it, builds the tabs, selects the key tab and asks the user to turn NFC on if it is off.
 * onResume passes a tag-discovered intent to the initial or manager fragment, depending on the
 * visible tab, and may open StatusActivity or CheckRecordActivity. It then enables foreground
 * dispatch, so later tags arrive through onNewIntent, which stores the intent for the following
 * onResume; onPause disables dispatch again.
 */
package com.belsavio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dst.DSTHelper;
import com.garvira.mastercard.CardManager;
import com.belsavio.fragment.Author_Keygen_Fragment;
import com.belsavio.fragment.Intial_Fragment;
import com.belsavio.fragment.Manager_Fragment;
import com.belsavio.fragment.UpdateTime_Fragment;
import com.belsavio.janitor.R;
import com.belsavio.nfc.NfcLockManager;
import com.belsavio.nfc.NfcLocker;
import com.belsavio.util.CommonConstant;
import com.belsavio.util.DummyTabContent;
import com.belsavio.util.Utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Static reference to the same locker assigned in onCreate, readable without an instance of
	 * this activity.
	 */
	public static NfcLocker nfcLockerstatic = null;
	public static Context mContext;
	public NfcLocker nfcLocker;
	public static final int ROUTE_OFF = 0x01;
	public static final int ROUTE_ON_WHEN_SCREEN_ON = 0x02;

	TabHost tabHost;
	TabWidget tabWidget;
	LinearLayout bottom_layout;
	RelativeLayout tabIndicator1, tabIndicator2, tabIndicator3, tabIndicator4;

	/**
	 * Each tab id is also its fragment's tag, so onTabChanged can find fragments that already
	 * exist with findFragmentByTag.
	 */
	private static final String TAB_CLOCK = "time";
	private static final String TAB_INIT = "init";
	private static final String TAB_KEY = "key";
	private static final String TAB_MANAGER = "mana";
	/**
	 * Transaction opened in onTabChanged and committed at its end; the showTab* methods add to it,
	 * so they are only valid between those two calls.
	 */
	FragmentTransaction ft;

	UpdateTime_Fragment updateTimesFragment;
	Intial_Fragment intialFragment;
	Author_Keygen_Fragment authkeygenFragment;
	Manager_Fragment managerFragment;

	private NfcLockManager mNfcManager;
	private boolean isInDST = false;

	/**
	 * One-based tab number (1 time, 2 init, 3 key, 4 manager) set when a tab is shown; it picks
	 * the fragment when a tab id matches no known tag, and 0 falls back to the key tab.
	 */
	int CURRENT_TAB = 0;
	private final String TAG = "MAINActivity";

	private CardManager mCardManger = null;
	private boolean isInit = false;
	private final String SHAREKEY = "CUSTOMNEW";

	private NfcAdapter mNfcAdapter;

	public Handler mHandler = new Handler();

	/**
	 * Result of the last processTag call; a 7-byte result counts as handled and starts no other
	 * activity.
	 */
	byte[] bytesIds;

	public IntentFilter[] intentFiltersArray;
	public PendingIntent pendingIntent;
	public String[][] techListsArray;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("StrTest", "savedInstanceState test");

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		int test = savedInstanceState.getInt("IntTest");
		String testStr = savedInstanceState.getString("StrTest");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.mContext = this.getApplicationContext();
		NfcLocker.mContext = this.getApplicationContext();
		mNfcManager = NfcLockManager.getInstance(this.getApplicationContext());
		nfcLocker = mNfcManager.getNfcLocker();
		nfcLockerstatic = nfcLocker;
		nfcLocker.initNfc(this);
		nfcLocker.setLockListener(new com.belsavio.nfc.NfcLocker.LockListener() {

			@Override
			public void sucess() {
				Toast.makeText(getApplicationContext(), "鎴愬姛", 1200).show();
			}

			@Override
			public void failed() {
				Toast.makeText(getApplicationContext(), "\u6fb6\u8fa8\u667d", 1200).show();
			}
		});
		nfcLocker.setEncrypt(true);
		nfcLocker.setOnProcessTagListener(new NfcLocker.onProcessTagListener() {

			@Override
			public void show(boolean isSame) {
				// Index 1 is the init tab, following the order in initTab, so the hint appears
				// only while that tab is visible.
				if (intialFragment != null
						&& tabHost.getCurrentTab() == 1) {
					intialFragment.showHint(isSame);
				}
			}
		});
		setContentView(R.layout.activity_main);
		this.initTimeZone();

		mCardManger = new CardManager(this.getApplicationContext());
		// The default card's item is read as hex text, two characters per byte, so it must have an
		// even length; for example "3A" becomes (3 << 4) | 10 = 0x3A.
		String passworditem = mCardManger
				.getItem(mCardManger.getDefaultCardName());
		byte[] mpassword = passworditem.getBytes();
		byte[] passwords = new byte[mpassword.length / 2];
		int j = 0;
		// Decode the stored hex string into raw password bytes
		for (int i = 0; i < mpassword.length; i += 2) {
			passwords[j] = (byte) (((hexStringToInt(mpassword[i]) & 0xf) << 4)
					| (hexStringToInt(mpassword[i + 1]) & 0xf));

			j++;
		}
		// Each byte is saved with its index, and the whole array is also handed to the locker.
		for (int i = 0; i < passwords.length; i++) {
			nfcLocker.savePassword(passwords[i], i);
		}
		nfcLocker.setPassword(passwords);
		if (savedInstanceState != null) {
			int test = savedInstanceState.getInt("IntTest");
			String testStr = savedInstanceState.getString("StrTest");
		}

		mNfcAdapter = NfcAdapter.getDefaultAdapter(this
				.getApplicationContext());
		// findTabView must run before any use of tabHost; setCurrentTab here has no effect,
		// because no tab has been added yet.
		findTabView();
		tabHost.setCurrentTab(2);

		tabHost.setup();
		mContext = this;

		TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(final String tabId) {
				final FragmentManager fm = getSupportFragmentManager();

				updateTimesFragment = (UpdateTime_Fragment) fm
						.findFragmentByTag(TAB_CLOCK);
				authkeygenFragment = (Author_Keygen_Fragment) fm
						.findFragmentByTag(TAB_KEY);
				managerFragment = (Manager_Fragment) fm
						.findFragmentByTag(TAB_MANAGER);
				intialFragment = (Intial_Fragment) fm
						.findFragmentByTag(TAB_INIT);

				// One transaction per change: all four fragments are detached first and exactly
				// one is attached or added, so realtabcontent shows a single fragment after the
				// commit.
				ft = fm.beginTransaction();

				/*
				 * Detaches every currently attached fragment
				 */
				if (updateTimesFragment != null) {
					ft.detach(updateTimesFragment);
					// The field is kept, so the showTab* method below reattaches the chosen tab's
					// fragment with its state rather than add another instance.
				}
				if (intialFragment != null) {
					ft.detach(intialFragment);
				}

				if (managerFragment != null) {
					ft.detach(managerFragment);
				}

				if (authkeygenFragment != null) {
					ft.detach(authkeygenFragment);
				}

				if (tabId.equalsIgnoreCase(TAB_CLOCK)) {
					showTabUpdateTimes();
					CURRENT_TAB = 1;
				} else if (tabId.equalsIgnoreCase(TAB_INIT)) {
					showTabInitial();
					CURRENT_TAB = 2;
				} else if (tabId.equalsIgnoreCase(TAB_KEY)) {
					showTabKeygen();
					CURRENT_TAB = 3;
				} else if (tabId.equalsIgnoreCase(TAB_MANAGER)) {
					showTabManager();
					CURRENT_TAB = 4;
				} else {
					// Fallback for an unknown tab id: CURRENT_TAB replays the last tab shown, and
					// its initial 0 leads to the key tab.
					switch (CURRENT_TAB) {
					case 1: {
						showTabUpdateTimes();
					}
						break;
					case 2: {
						showTabInitial();
					}
						break;
					case 3: {
						showTabKeygen();
					}
						break;
					case 4: {
						showTabManager();
					}
						break;
					default: {
						showTabKeygen();
					}
						break;
					}

				}
				ft.commit();
			}

		};

		// Tabs are added before the listener is set, so selecting tab 0 during addTab creates no
		// fragment.
		initTab();

		tabHost.setOnTabChangedListener(tabChangeListener);

		// Both branches select index 2; only the else branch greys the content. Trace: tab 0 is
		// current after initTab, so switching to 2 fires the listener with "key", which shows the
		// keygen fragment and sets CURRENT_TAB to 3.
		if (getBoolean(false)) {

			tabHost.setCurrentTab(2);

		} else {

			tabHost.setCurrentTab(2);
			tabHost.getTabContentView().setBackgroundColor(Color.GRAY);
		}
		tabHost.setup();

		// getDefaultAdapter returns null on devices without NFC; there is nothing to turn on then.
		if (mNfcAdapter != null && !mNfcAdapter.isEnabled()) {
			// NFC was disabled!
			// Prompt user to turn NFC on
			AlertDialog.Builder nfcDialogBuilder = new AlertDialog.Builder(this);
			nfcDialogBuilder.setMessage(R.string.nfcOffMessage);
			nfcDialogBuilder.setPositiveButton(R.string.settings,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Send user to wireless settings
							Intent settingsIntent = new Intent(
									Settings.ACTION_WIRELESS_SETTINGS);
							startActivity(settingsIntent);
						}
					});
			nfcDialogBuilder.setNegativeButton(R.string.dialog_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});
			nfcDialogBuilder.create().show();
		}

	}
	

	/**
	 * First call adds a new fragment under TAB_CLOCK and later calls reattach the kept one; the
	 * locker then takes its callback from the fragment.
	 */
	public void showTabUpdateTimes() {

		if (updateTimesFragment == null) {
			updateTimesFragment = new UpdateTime_Fragment();
			ft.add(R.id.realtabcontent, updateTimesFragment, TAB_CLOCK);

		} else {
			ft.attach(updateTimesFragment);

		}
		nfcLocker.setInitial(false);
		nfcLocker.setIdsChar('J');
		nfcLocker.setPrepareMessageCallBack(updateTimesFragment.mPrepareCallBack);
		

	}

	/**
	 * Like the other showTab* methods, it needs the open transaction in ft.
	 */
	public void showTabKeygen() {

		// Already detached in onTabChanged; detaching again changes nothing.
		if (updateTimesFragment != null)
			ft.detach(updateTimesFragment);

		if (authkeygenFragment == null) {
			authkeygenFragment = new Author_Keygen_Fragment();
			ft.add(R.id.realtabcontent, authkeygenFragment, TAB_KEY);
			
		} else {
			ft.attach(authkeygenFragment);
		}
		nfcLocker.setInitial(false);
		nfcLocker.setIdsChar('J');
		nfcLocker.setPrepareMessageCallBack(authkeygenFragment.mPrepareCallback);

	}

	public void showTabManager() {

		if (managerFragment == null) {
			managerFragment = new Manager_Fragment();
			ft.add(R.id.realtabcontent, managerFragment, TAB_MANAGER);
			
		} else {
			ft.attach(managerFragment);
		}

		nfcLocker.setInitial(false);
		nfcLocker.setIdsChar('J');
		nfcLocker.setPrepareMessageCallBack(managerFragment.mPrepareCallback);
	}

	/**
	 * The null check covers calls made before onCreate has assigned the locker.
	 */
	public void setInitial(boolean isInit) {
		if (nfcLocker != null) {
			nfcLocker.setInitial(isInit);
		}
	}

	/**
	 * Unlike the other tabs, this one does not call setIdsChar, so the locker keeps whatever value
	 * the previously shown tab set.
	 */
	public void showTabInitial() {
		if (intialFragment == null) {
			intialFragment = new Intial_Fragment();
			ft.add(R.id.realtabcontent, intialFragment, TAB_INIT);
			
		} else {
			ft.attach(intialFragment);
		}

		nfcLocker.setInitial(false);
		nfcLocker.setPrepareMessageCallBack(intialFragment.mPrepareCallback);
	}

	/**
	 * The second child of the tab host's first LinearLayout is used as the parent for inflation;
	 * with attachToRoot false, the indicators are only laid out against it and get added as tabs
	 * in initTab.
	 */
	public void findTabView() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		View v = ((LinearLayout) tabHost.getChildAt(0)).getChildAt(1);
		tabIndicator1 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, (TabWidget) v, false);
		((TextView) tabIndicator1.getChildAt(0))
				.setText(R.string.time_indicator);
		tabIndicator2 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, (TabWidget) v, false);
		((TextView) tabIndicator2.getChildAt(0))
				.setText(R.string.initial_indicator);

		tabIndicator3 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, (TabWidget) v, false);
		((TextView) tabIndicator3.getChildAt(0))
				.setText(R.string.KeyGen_indicator);

		tabIndicator4 = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, (TabWidget) v, false);
		((TextView) tabIndicator4.getChildAt(0))
				.setText(R.string.manager_indicator);

	}

	/**
	 * The order of addTab fixes indexes 0 to 3 (time, init, key, manager), which onResume and the
	 * tag listener compare with getCurrentTab. DummyTabContent fills each tab, because the visible
	 * content is the fragment in realtabcontent.
	 */
	public void initTab() {

		TabHost.TabSpec tSpecUpdateTimes, tSpecInitial, tSpecKeygen, tSpecManager;
		tSpecUpdateTimes = tabHost.newTabSpec(TAB_CLOCK);
		tSpecUpdateTimes.setIndicator(tabIndicator1);
		tSpecUpdateTimes.setContent(new DummyTabContent(this.getBaseContext()));
		tabHost.addTab(tSpecUpdateTimes);

		tSpecInitial = tabHost.newTabSpec(TAB_INIT);
		tSpecInitial.setIndicator(tabIndicator2);
		tSpecInitial.setContent(new DummyTabContent(this.getBaseContext()));
		tabHost.addTab(tSpecInitial);

		tSpecKeygen = tabHost.newTabSpec(TAB_KEY);
		tSpecKeygen.setIndicator(tabIndicator3);
		tSpecKeygen.setContent(new DummyTabContent(this.getBaseContext()));
		tabHost.addTab(tSpecKeygen);

		tSpecManager = tabHost.newTabSpec(TAB_MANAGER);
		tSpecManager.setIndicator(tabIndicator4);
		tSpecManager.setContent(new DummyTabContent(this.getBaseContext()));
		tabHost.addTab(tSpecManager);

	}

	/**
	 * Returns the flag stored under key CUSTOMNEW in the preferences file of the same name, or
	 * false when it is absent; the argument does not affect the result.
	 */
	private boolean getBoolean(boolean defValue) {
		SharedPreferences pref = this.getSharedPreferences(SHAREKEY,
				android.content.Context.MODE_PRIVATE);
		return pref.getBoolean(SHAREKEY, false);
	}

	@Override
	protected void onResume() {
		System.out.println("MainActivity onResume");
		// Tags are routed only while CommonConstant.isOpen is false; each branch that starts
		// another activity sets it to true first, so this activity does not route the same intent
		// again on return unless other code resets the flag.
		if (!CommonConstant.isOpen) {
			if (getIntent().getAction() != null) {
				System.out.println("onResume:"+getIntent().getAction());
				if (getIntent().getAction().equals(
						NfcAdapter.ACTION_TECH_DISCOVERED)
						|| getIntent().getAction().equals(
								NfcAdapter.ACTION_NDEF_DISCOVERED)) {
					if (intialFragment != null
							&& tabHost.getCurrentTab() == 1) {
						// When the result is not 7 bytes, the fragment state picks the screen:
						// SENDREQUEST opens StatusActivity with opentype 1, INITIAL opens it with
						// opentype 0, and any other state starts nothing.
						bytesIds = intialFragment.processTag(getIntent());
						System.out.println("init data:"+Arrays.toString(bytesIds));
						if (bytesIds == null || bytesIds.length != 7) {
							if (intialFragment.mState == Intial_Fragment.ClcState.SENDREQUEST) {
								System.out.println("onResume:SENDREQUEST");
								CURRENT_TAB = 1;
								CommonConstant.isOpen = true;
								// The current intent is reused, so StatusActivity receives the tag
								// extras along with opentype.
								Intent intent = getIntent();
								intent.putExtra("opentype", 1);
								intent.setClass(this, StatusActivity.class);
								startActivity(intent);
							} else if (intialFragment.mState == Intial_Fragment.ClcState.INITIAL) {
								System.out.println("onResume INITIAL");
								CURRENT_TAB = 1;
								CommonConstant.isOpen = true;
								Intent intent = getIntent();
								intent.putExtra("opentype", 0);
								intent.setClass(this, StatusActivity.class);
								startActivity(intent);
							}
						}
					} else if (managerFragment != null
							&& tabHost.getCurrentTab() == 3
							&& managerFragment.isAccessSelected()) {
						CURRENT_TAB = 3;
						 bytesIds = managerFragment.processTag(getIntent());
						 System.out.println("managerFragment bytesIds:"+Arrays.toString(bytesIds));
						 if(bytesIds == null || (bytesIds != null && bytesIds.length != 7)){
							 CommonConstant.isOpen = true;
							 // A copy of the tag intent, retargeted, so CheckRecordActivity gets
							 // the same extras.
							 Intent intent = new Intent(getIntent());
							 intent.setClass(this, CheckRecordActivity.class);
								startActivity(intent);
						 }
					}
				}
			}
		}

		// SINGLE_TOP brings later tags back to this instance through onNewIntent rather than a new
		// activity; dispatch is re-enabled on every resume, after routing.
		pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
				new Intent(getApplicationContext(), getClass())
						.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		nfcLocker.enableForegroundDispatch(pendingIntent);
		
		super.onResume();
	}

	/**
	 * Well-known TEXT record with an empty id and the given bytes as payload.
	 */
	public NdefRecord createNdefRecord(byte[] ids) {
		NdefRecord myNdefRecord = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
				NdefRecord.RTD_TEXT, new byte[0], ids);
		return myNdefRecord;
	}

	/**
	 * The record gets a 4-byte zero id; the type argument is not placed in it.
	 */
	public NdefRecord createNdefRecord(String type, byte[] ids) {
		NdefRecord myNdefRecord = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
				NdefRecord.RTD_TEXT, new byte[4], ids);
		return myNdefRecord;
	}

	public NdefRecord createNdefRecord(byte[] type, byte[] ids) {
		NdefRecord myNdefRecord = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
				NdefRecord.RTD_TEXT, new byte[4], ids);
		return myNdefRecord;
	}

	/**
	 * MIME record whose type is the ASCII bytes of the given string, with a 4-byte zero id.
	 */
	public NdefRecord createMimeRecord(String mMimeType, byte[] payload) {
		// US-ASCII, as a MIME type needs.
		Charset ascii = Charset.forName("US-ASCII");

		NdefRecord mimeRecord = new NdefRecord(NdefRecord.TNF_MIME_MEDIA,
				mMimeType.getBytes(ascii), new byte[4], payload);
		return mimeRecord;
	}

	/**
	 * The intent must carry at least one NDEF message with a record, or the array access fails.
	 */
	void processIntent(Intent intent) {
		Parcelable rawMsgs[] = intent
				.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		NdefMessage msg = (NdefMessage) rawMsgs[0];
		new String(msg.getRecords()[0].getPayload());
	}

	/**
	 * The intent must include EXTRA_TAG. setIntent makes the new tag intent the one that getIntent
	 * returns in the onResume that follows.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		byte[] rawId = tagFromIntent.getId();
		String hexId = bytesToHexString(rawId);

		setIntent(intent);

	}

	/**
	 * Returns null for a null or empty array, otherwise "0x" followed by two lower-case digits per
	 * byte, e.g. {0x1F, (byte) 0xA0} gives "0x1fa0". The mask after >>> 4 keeps the high nibble
	 * correct for negative bytes.
	 */
	private String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("0x");
		if (src == null || src.length <= 0) {
			return null;
		}

		char[] buffer = new char[2];
		for (int i = 0; i < src.length; i++) {
			buffer[0] = Character.forDigit((src[i] >>> 4) & 0x0F, 16);
			buffer[1] = Character.forDigit(src[i] & 0x0F, 16);
			stringBuilder.append(buffer);
		}
		return stringBuilder.toString();
	}

	/**
	 * Dispatch is turned off on the adapter directly, guarded for devices without NFC.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mNfcAdapter != null)
			mNfcAdapter.disableForegroundDispatch(this);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Missing extras default to 0; month follows Calendar's zero-based months, so 0 shows as
	 * January's short name in "yyyy MMM dd".
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {

			int year = data.getIntExtra("year", 0);
			int month = data.getIntExtra("month", 0);
			int day = data.getIntExtra("day", 0);

			Calendar dat = Calendar.getInstance();

			dat.set(Calendar.YEAR, year);
			dat.set(Calendar.MONTH, month);
			dat.set(Calendar.DAY_OF_MONTH, day);

			SimpleDateFormat format = new SimpleDateFormat("yyyy MMM dd");

			Toast.makeText(this, format.format(dat.getTime()), Toast.LENGTH_LONG)
					.show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Length minus 9, e.g. a 16-byte message gives 7; a message shorter than 9 gives a negative
	 * value.
	 */
	private int getDataLength(byte[] message) {
		return message.length - 9;
	}

	public void timerOnClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this, TimerActivity.class);
		startActivity(intent);

	}

	@Override
	public void onBackPressed() {
		 this.finish();

		super.onBackPressed();

	}

	/**
	 * Evaluated once in onCreate; CheckDST returns this cached result without checking again.
	 */
	private void initTimeZone() {

		DSTHelper mDst = new DSTHelper();
		isInDST = mDst.isInDSTTimerZone();
	}

	public boolean CheckDST() {
		return isInDST;
	}

	/**
	 * Does nothing until the init tab has been shown once and its fragment exists.
	 */
	public void onSaveMasterClicked(View v) {
		if (intialFragment != null) {
			intialFragment.saveFile();
		}
	}

	/**
	 * Back cancels and clears every toast in MyApplication.toasts, then kills this process.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			for (Toast t : MyApplication.toasts) {
				t.cancel();
			}
			MyApplication.toasts.clear();
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Uses a new NfcLocker on the application context, not the shared one, to delete the stored
	 * password.
	 */
	@Override
	protected void onDestroy() {
		NfcLocker mlocker = new NfcLocker(this.getApplicationContext());
		mlocker.deletePassword();
		super.onDestroy();
	}
	final byte[] hex = new byte[] { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 65,
			66, 67, 68, 69, 70 };

	/**
	 * Linear search whose index is the result; a byte not in the table ends the loop at 16, which
	 * is clamped to 15.
	 */
	public int hexStringToInt(byte bytesource) {
		int i = 0;
		for (i = 0; i < hex.length && bytesource != hex[i]; i++)
			;

		if (i < 0 || i > 15)
			i = 15;
		return i;
	}
	/**
	 * Reaches NfcAdapterExtras through reflection: the static get(adapter) call returns the
	 * extras, the first nested class is built from the route and a null execution environment, and
	 * setCardEmulationRoute is invoked with it. Any class or member that is not found throws, and
	 * the exception goes to the caller.
	 */
	private void setCardEmulationRoute(int route) throws Exception {
	    Class<?> NfcExtras = Class.forName("com.android.nfc_extras.NfcAdapterExtras");

	    Method get = NfcExtras.getMethod("get", NfcAdapter.class);
	    NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
	    Object extras = get.invoke(NfcExtras, adapter);

	    Class[] nestedClasses = NfcExtras.getDeclaredClasses();

	    Constructor routeConstructor= nestedClasses[0].getConstructor(new Class[]{int.class,Class.forName("com.android.nfc_extras.NfcExecutionEnvironment")});

	    Object routeInfo=routeConstructor.newInstance(route,null);

	    Method setCardEm=extras.getClass().getMethod("setCardEmulationRoute",new Class[]{nestedClasses[0]});

	    setCardEm.invoke(extras,routeInfo);
	}
}
