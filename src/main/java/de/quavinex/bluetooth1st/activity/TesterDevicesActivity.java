/*
 * Lists candidate tester devices from three sources and lets the user pick one or choose demo or
 * manual mode, returning the choice to the caller as an activity result. Classic Bluetooth
 * discovery results arrive through mReceiver and BLE results through scanCallback, and both feed
 * the shared static bluetoothDeviceAdapter; FTDI USB devices are enumerated by DetectUSB into
 * usbAdapter. onStart registers the receiver and starts every scan, and onStop unregisters it and
 * stops them, so scanning runs only while the activity is visible. Picking a device stores it in
 * SafetyTestApplication and runs DeviceDetection on a worker thread, finishing with
 * RESULT_FIRST_USER only when detection reports OK.
 */
package de.quavinex.bluetooth1st.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ftdi.j2xx.D2xxManager;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.adapter.AdapterOnClickListener;
import de.quavinex.bluetooth1st.adapter.BluetoothDeviceAdapter;
import de.quavinex.bluetooth1st.adapter.FtdiUsbDevicesAdapter;
import de.quavinex.bluetooth1st.bluetooth.BluetoothDeviceExt;
import de.quavinex.bluetooth1st.bluetooth.connection.ConnectionAdapter;
import de.quavinex.bluetooth1st.bluetooth.tester.DeviceDetection;
import de.quavinex.bluetooth1st.bluetooth.tester.FtdiUsbDevice;
import de.quavinex.bluetooth1st.bluetooth.tester.TesterDevice;
import de.quavinex.bluetooth1st.db.TestResultHeaderDataSource;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.AlertWrapper;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.SizeAdjuster;
import de.quavinex.bluetooth1st.util.Util;

import java.util.List;

public class TesterDevicesActivity extends FullScreenActivity
{
    /**
     * Static, so one wrapper serves every instance of this activity; askDevType, askDevSN and
     * onBackPressed show their dialogs through it, and onDestroy destroys it.
     */
    private static final AlertWrapper mAlertWrapper = new AlertWrapper();
    /**
     * Static list backing the Bluetooth ListView, replaced on each onCreate; the broadcast
     * receiver and the BLE callback both add to it, so duplicates are filtered by containsDevice
     * before adding.
     */
    private static BluetoothDeviceAdapter bluetoothDeviceAdapter;
    /**
     * Static list backing the USB ListView; DetectUSB clears and refills it on every call.
     */
    private static FtdiUsbDevicesAdapter   usbAdapter =null;
    /**
     * Created in onCreate and registered in onStart only when non-null.
     */
    private static BroadcastReceiver       mReceiver = null;
    private BluetoothAdapter               bluetoothAdapter=null;
    /**
     * Non-null only between a successful startBleScan and the next stopBleScan, which makes it the
     * marker for whether a BLE scan is running.
     */
    private BluetoothLeScanner             bluetoothLeScanner=null;
    /**
     * Guards onStop so unregisterReceiver is attempted only after onStart registered the receiver.
     */
    private static boolean mReceiverRegistered  = false;
    /**
     * Decides whether the manual button is shown and which back-dialog message is used.
     */
    private static boolean allowManualMode = false;
    /**
     * Decides whether the demo button is visible and, with allowManualMode, which back-dialog
     * message is used.
     */
    private static boolean allowDemoMode = false;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogDump.i("=== onCreate " +(savedInstanceState != null?"reopen":"NEW"));

        // When checkCrash returns true the activity finishes before any layout, adapter or
        // receiver is set up, so none of the static fields are refreshed on that path.
        if (checkCrash())
        {
            finish();
            return;
        }

        alertWrapperInit(TesterDevicesActivity.this, mAlertWrapper);
        setContentView(R.layout.activity_bluetooth_menu);
        adjustItems();

        // The caller's allowManualMode extra is honoured only when Util.verAllowManualMode is
        // true; otherwise manual mode is forced off even if the intent asks for it.
        if(Util.verAllowManualMode())
            allowManualMode = getIntent().getBooleanExtra("allowManualMode",false);
        else
            allowManualMode=false;
        // Unlike manual mode, demo mode defaults to true when the caller passes no extra.
        allowDemoMode = getIntent().getBooleanExtra("allowDemoMode",true);

        try
        {
            // Any failure leaves bluetoothAdapter null, and stopAllScan and startBleScan check for
            // null before using it.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        catch (SecurityException e)
        {
            LogDump.ex("no BluetoothAdapter access", e);
            bluetoothAdapter = null;
        }
        catch (Exception e)
        {
            LogDump.i("no BluetoothAdapter present" + e);
            bluetoothAdapter = null;
        }

        // BT
        // Show discovered Bluetooth devices.
        ListView view = (ListView) findViewById(R.id.bluetooth_devices_list_view);
        // Tapping a Bluetooth entry stops all scanning, stores the device as the tester, then
        // checks it on a worker thread before closing.
        bluetoothDeviceAdapter = new BluetoothDeviceAdapter(this, R.layout.bluetooth_device_item, new AdapterOnClickListener<BluetoothDeviceExt>()
        {
            @Override
            public void onClick(BluetoothDeviceExt bluetoothDevice)
            {
                try
                {
                    LogDump.i("[SEL BT]="+bluetoothDevice.btDevice().getName());
                } catch (SecurityException e)
                {
                    LogDump.ex("no BluetoothAdapter access", e);
                }
                // Discovery and BLE scanning are stopped before the device is used, so no new
                // entries arrive while detection runs.
                stopAllScan();
                SafetyTestApplication.setTesterDevice(new TesterDevice(bluetoothDevice));
                // DeviceDetection runs off the UI thread; if it reports anything but OK the
                // activity simply stays open with the list still shown.
                new Thread()
                {
                    public void run()
                    {
                        // Only DETECT_DEVICE_STATUS_OK leads to a result; every other status falls
                        // through with no result set.
                        if(DeviceDetection.DetectDevice(TesterDevicesActivity.this).equals(DeviceDetection.DeviceDetectionStatus.DETECT_DEVICE_STATUS_OK))
                        {
                            SafetyTestApplication.setShowCalibrationWarning(true);
                            final Intent data = new Intent();
                            // The caller's extras are copied first and testerDeviceSelected is set
                            // after, so true wins even if the incoming intent carried that key.
                            data.putExtras(getIntent());
                            data.putExtra("testerDeviceSelected", true);
                            setResult(Activity.RESULT_FIRST_USER, data);
                            finish();
                        }
                    }
                }.start();
            }
        });
        view.setAdapter(bluetoothDeviceAdapter);

        // Broadcasts for found devices and adapter state changes
        mReceiver = new BroadcastReceiver()
        {
            // Handles two broadcasts: ACTION_FOUND adds a matching classic device to the list, and
            // ACTION_STATE_CHANGED restarts scanning once the adapter reports STATE_ON.
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                LogDump.i("BT BroadcastReceiver ACTION_STATE_CHANGED, action = " + action);
                if (BluetoothDevice.ACTION_FOUND.equals(action))
                {
                    // Classic discovery results are wrapped with the flag false, while the BLE
                    // callback passes true for the same constructor.
                    BluetoothDeviceExt deviceExt = new BluetoothDeviceExt((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE), false);
                    LogDump.i("BT BroadcastReceiver id=" +deviceExt);
                    try
                    {
                        String deviceNme = deviceExt.btDevice().getName();
                        // A device without a name is logged and never added, since the name filter
                        // below needs a string.
                        if(deviceNme==null)
                        {
                            LogDump.i("BT BroadcastReceiver name=null");
                        }
                        else
                        {
                            LogDump.i("BT BroadcastReceiver name=<"+deviceNme+">");
                            // A name passes if it starts with T, U or Pruefgeraet or contains
                            // Serial, EMB, ML PAT or MHT; for example "TESTER-01" and "USB Serial"
                            // are added while "Laptop" is ignored.
                            if (deviceNme.startsWith("TESTER") ||
                                deviceNme.startsWith("T")  ||
                                deviceNme.startsWith("U")  ||
                                deviceNme.contains("Serial")||
                                deviceNme.contains("EMB") ||
                                deviceNme.startsWith("Pruefgeraet")||
                                deviceNme.contains("ML PAT") ||
                                deviceNme.contains("MHT"))
                            {
                                // Discovery can report the same device more than once and BLE may
                                // already have added it, so an entry is added only if the list
                                // does not hold it yet.
                                if(bluetoothDeviceAdapter.containsDevice(deviceExt)==false)
                                {
                                    bluetoothDeviceAdapter.add(deviceExt);
                                    if(deviceExt.btDevice().getName()==null)
                                    {
                                        LogDump.i("BT BroadcastReceiver accepted name=null");
                                    }
                                    else
                                    {
                                        LogDump.i("BT BroadcastReceiver accepted name=<" + deviceExt.btDevice().getName()+">");
                                    }
                                }
                            }
                        }
                    }
                    catch (SecurityException e)
                    {
                        LogDump.ex("no BluetoothAdapter access", e);
                    }
                }
                else  if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
                {
                    // Defaults to -1 when the extra is missing, which then appears as the number
                    // -1 in the log.
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    // Holds either the raw int or a label; states without a case here, such as
                    // STATE_TURNING_OFF, are logged as their number.
                    Object stateStr=state;
                    switch(state)
                    {
                        case  BluetoothAdapter.STATE_ON:
                            stateStr="STATE_ON";
                            break;
                        case  BluetoothAdapter.STATE_TURNING_ON:
                            stateStr="STATE_TURNING_ON";
                            break;
                        case  BluetoothAdapter.STATE_OFF:
                            stateStr="STATE_OFF";
                            break;
                    }


                    LogDump.i("BT BroadcastReceiver state="+stateStr);
                    // Only STATE_ON restarts scanning; turning on or off just logs.
                    if(state==BluetoothAdapter.STATE_ON)
                    {
                        try
                        {
                            // Waits one second on the receiver's thread before restarting scanning
                            // after the adapter comes on.
                            Thread.sleep(1000);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }


                        // The list is emptied before discovery restarts so entries from before the
                        // adapter went off are dropped; false keeps startDiscovery from launching
                        // an enable request.
                        bluetoothDeviceAdapter.clear();
                        startDiscovery(false);
                        startBleScan();
                    }
                }


            }
        };


        // USB

        // Show USB devices.
        ListView usbListView = (ListView) findViewById(R.id.usb_devices_list_view);
        // Tapping a USB entry stores it as the tester, stops scanning and runs the same
        // DeviceDetection check on a worker thread, finishing only on OK.
        usbAdapter = new FtdiUsbDevicesAdapter(this, R.layout.bluetooth_device_item, new AdapterOnClickListener<FtdiUsbDevice>()
        {
            @Override
            public void onClick(FtdiUsbDevice usbDevice)
            {
                LogDump.i("[SEL USB]="+usbDevice.getName());
                // Here the tester is stored before scans are stopped, the reverse of the Bluetooth
                // handler; either way both happen before detection starts.
                SafetyTestApplication.setTesterDevice(new TesterDevice(usbDevice));
                stopAllScan();
                showSpinner(false);
                new Thread()
                {
                    public void run()
                    {
                        if(DeviceDetection.DetectDevice(TesterDevicesActivity.this).equals(DeviceDetection.DeviceDetectionStatus.DETECT_DEVICE_STATUS_OK))
                        {
                            SafetyTestApplication.setShowCalibrationWarning(true);
                            final Intent data = new Intent();
                            data.putExtras(getIntent());
                            data.putExtra("testerDeviceSelected", true);
                            setResult(Activity.RESULT_FIRST_USER, data);
                            finish();
                        }
                    }
                }.start();

            }
        });



        usbListView.setAdapter(usbAdapter);


        // Button, do Scan
        Button rediscover=(Button) findViewById(R.id.bt_restart_discovery);
        // Rescans on demand: startDiscovery(true) may request the system enable dialog if
        // Bluetooth is off, and DetectUSB rebuilds the USB list from scratch.
        rediscover.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                LogDump.i("[RESTART]");
                startDiscovery(true);
                DetectUSB();
            }
        });



        // Button Demo Mode
        Button demoButton = (Button) findViewById(R.id.bt_demo_show_layout);
        // INVISIBLE keeps the button's space in the layout, whereas the manual button below uses
        // GONE and frees it.
        if(allowDemoMode==false)
            demoButton.setVisibility(Button.INVISIBLE);
        demoButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                LogDump.i("[DEMO]");
                SafetyTestApplication.setShowCalibrationWarning(true);
                SafetyTestApplication.setLastDeviceIDN("");
                // Demo mode returns btTest without selecting a tester; the caller's extras are
                // added after, so an incoming btTest key would replace the value set here.
                final Intent data = new Intent();
                data.putExtra("btTest", true);
                data.putExtras( TesterDevicesActivity.this.getIntent());
                TesterDevicesActivity.this.setResult(Activity.RESULT_FIRST_USER, data);
                TesterDevicesActivity.this.finish();
            }
        });

        // Button Manual Mode
        Button manualButton = (Button) findViewById(R.id.bt_manual_show_layout);
        // The click handler is attached only when manual mode is allowed; otherwise the button is
        // removed from the layout.
        if(allowManualMode==true)
        {
            manualButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    LogDump.i("[MANUAL]");
                    askDevType();
                }
            });
        }
        else
            manualButton.setVisibility(Button.GONE);
    }

    /**
     * Passes 30 for each label and button to SizeAdjuster and hides the whole USB section when
     * Util.verAllowConnectionUSB is false, in which case the USB list stays in the layout but is
     * not shown.
     */
    private void adjustItems()
    {
        SizeAdjuster.adjustTextSize(this, R.id.bt_devices_found_label,30);
        SizeAdjuster.adjustTextSize(this, R.id.usb_devices_found_label,30);
        SizeAdjuster.adjustButtonTextSize(this, R.id.bt_restart_discovery,30);
        SizeAdjuster.adjustButtonTextSize(this, R.id.bt_demo_show_layout,30);
        SizeAdjuster.adjustButtonTextSize(this, R.id.bt_manual_show_layout,30);


        if(Util.verAllowConnectionUSB()==false)
        {
            LinearLayout usb_container=(LinearLayout)findViewById(R.id.bt_list_usb);
            usb_container.setVisibility(View.GONE);
        }
    }

    /**
     * Shared view id for the single EditText in both manual-entry dialogs.
     */
    private static final int TEXT_ID=0;

    /**
     * First step of manual mode: asks for a device type, stores it on OK and then opens askDevSN;
     * Cancel dismisses the dialog and the list stays open.
     */
    private void askDevType()
    {
        AlertBuilderMod alert = new AlertBuilderMod(TesterDevicesActivity.this);
        alert.setTitle(getString(R.string.enter_manual_devName));
        alert.setCancelable(false);

        final EditText input = new EditText(this);
        input.setId(TEXT_ID);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        // The input length is capped to the size of the SecutestIDString column, so the stored
        // type always fits that column.
        int maxLen=TestResultHeaderDataSource.getMaxLenByType(TestResultHeaderDataSource.columnType.SecutestIDString);
        input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLen)});
        // Prefilled with the last saved type, and select-all on focus lets typing replace it in
        // one go.
        input.append(SafetyTestApplication.getManualDevType());
        input.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN); // Disable full screen for landscape mode
        input.setSelectAllOnFocus(true);
        alert.addView(input);
        alert.setNegativeButton(getString(R.string.strCANCEL), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                LogDump.i("[CANCEL]");
                // Cancel closes only the dialog; no mode is chosen and the activity keeps running.
                doAlertWrapperDialogDismiss();
            }
        });
        // OK is registered with a null listener here and given its real handler after the dialog
        // is shown, so empty input can keep the dialog open instead of closing it.
        alert.setPositiveButton(getString(R.string.strOK), null);
        // Forces the soft keyboard to stay visible whenever the field gains focus inside the shown
        // dialog.
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AlertDialog alertWrapperDialog = getAlertWrapperDialog();
                    if (alertWrapperDialog != null) {
                        if (alertWrapperDialog.getWindow() != null) {
                            alertWrapperDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                    }
                }
            }
        });
        // The dialog is shown and its button wired on the UI thread; the button handlers are
        // attached only if alertWrapperStart reports the dialog as started.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (alertWrapperStart(alert)==true)
                {
                    final AlertDialog deviceAssignAlertDialog = getAlertWrapperDialog();
                    if (deviceAssignAlertDialog != null)
                    {
                        // The positive button is looked up from the shown dialog, so its listener
                        // replaces the one given to the builder.
                        final Button btnOK = getAlertWrapperButton(AlertDialog.BUTTON_POSITIVE);
                        btnOK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LogDump.i("[YES]");
                                String sInput = Util.getFixInputText(input);
                                LogDump.i("ManualDevType input = <"+sInput+">");
                                // An empty entry shows a toast and leaves the dialog open so the
                                // user can retry.
                                if(sInput.isEmpty())
                                {
                                    Util.makeLogToast(TesterDevicesActivity.this,getString(R.string.setting_val_err),Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    // The type is saved before the dialog closes and the
                                    // serial-number dialog opens, so the two prompts always run in
                                    // this order.
                                    SafetyTestApplication.setManualDevType(TesterDevicesActivity.this,sInput);
                                    deviceAssignAlertDialog.dismiss();
                                    askDevSN();
                                }
                            }
                        });
                        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                // The keyboard's Done action posts a click on OK to the main
                                // looper, so Done and OK follow the same validation.
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                           btnOK.callOnClick();
                                        }
                                    });
                                    // Returning false in both branches leaves the editor's default
                                    // handling of the action in place.
                                    return false;
                                }

                                return false;
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Second step of manual mode: asks for the tester serial number and, on valid input, finishes
     * with a btManual result; Cancel leaves the activity open.
     */
    private void askDevSN()
    {
        AlertBuilderMod alert = new AlertBuilderMod(TesterDevicesActivity.this);
        alert.setTitle(getString(R.string.enter_manual_devSN));
        alert.setCancelable(false);

        final EditText input = new EditText(this);
        input.setId(TEXT_ID);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        // The input length is capped to the TesterSerialNumber column size, and the field starts
        // with the last saved serial.
        int maxLen=TestResultHeaderDataSource.getMaxLenByType(TestResultHeaderDataSource.columnType.TesterSerialNumber);
        input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLen)});
        input.append(SafetyTestApplication.getManualDevSN());
        input.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN); // Disable full screen for landscape mode
        input.setSelectAllOnFocus(true);
        alert.addView(input);
        alert.setNegativeButton(getString(R.string.strCANCEL), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                LogDump.i("[CANCEL]");
                doAlertWrapperDialogDismiss();
            }
        });
        alert.setPositiveButton(getString(R.string.strOK), null);
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AlertDialog alertWrapperDialog = getAlertWrapperDialog();
                    if (alertWrapperDialog != null) {
                        if (alertWrapperDialog.getWindow() != null) {
                            alertWrapperDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                    }
                }
            }
        });
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (alertWrapperStart(alert)==true)
                {
                    final AlertDialog deviceAssignAlertDialog = getAlertWrapperDialog();
                    if (deviceAssignAlertDialog != null)
                    {
                        final Button btnOK = getAlertWrapperButton(AlertDialog.BUTTON_POSITIVE);
                        btnOK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LogDump.i("[YES]");
                                String sInput = Util.getFixInputText(input);
                                LogDump.i("input = <"+sInput+">");
                                if(sInput.isEmpty())
                                {
                                    Util.makeLogToast(TesterDevicesActivity.this,getString(R.string.setting_val_err),Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    // Stores the serial and clears the last device IDN before the
                                    // result is built.
                                    SafetyTestApplication.setManualDevSN(TesterDevicesActivity.this,sInput);
                                    SafetyTestApplication.setLastDeviceIDN("");
                                    deviceAssignAlertDialog.dismiss();
                                    // btManual is set before the caller's extras are copied in, so
                                    // an incoming btManual key would replace it.
                                    Intent data = new Intent();
                                    data.putExtra("btManual", true);
                                    data.putExtras( TesterDevicesActivity.this.getIntent());
                                    setResult(Activity.RESULT_FIRST_USER, data);
                                    finish();
                                }
                            }
                        });
                        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            btnOK.callOnClick();
                                        }
                                    });
                                    return false;
                                }

                                return false;
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Back does not leave at once: it aborts any connection attempt, then asks whether to retry
     * the selection or cancel.
     */
    @Override
    public void onBackPressed()
    {
        LogDump.i("[BACK]");
        // The abort runs before the dialog appears, so it happens even if the user then chooses
        // Retry.
        ConnectionAdapter.AbortConnection();

        AlertBuilderMod alertBuilder = new AlertBuilderMod(TesterDevicesActivity.this);
        alertBuilder.setTitle(getString(R.string.select_btdevice_title));

        // The message mentions demo or manual choices only when at least one of those modes is
        // allowed.
        if (allowDemoMode==false && allowManualMode==false)
        {
            alertBuilder.setMessage(getString(R.string.select_device));
        }
        else
        {
            alertBuilder.setMessage(getString(R.string.select_device_or_demo));
        }

        // Retry only closes the dialog; scanning and the lists are left as they are.
        alertBuilder.setPositiveButton(getString(R.string.strRETRY), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                LogDump.i("[RETRY]");
                //do nothing
            }
        });
        alertBuilder.setNegativeButton(R.string.strCANCEL, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                LogDump.i("[CANCEL]");
                // Cancel performs the normal back action, finishing the activity without setting a
                // result here.
                TesterDevicesActivity.super.onBackPressed();
            }
        });
        // If the wrapper does not start the dialog, back proceeds immediately as if Cancel had
        // been chosen.
        if (!mAlertWrapper.start(alertBuilder))
        {
            TesterDevicesActivity.super.onBackPressed();
        }
    }

    /**
     * Registers the receiver for found devices and adapter state changes, then starts classic
     * discovery, USB enumeration and a BLE scan each time the activity becomes visible.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        // Register to receive broadcasts for found devices and adapter state changes.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registration is skipped when onCreate ended early and mReceiver was never created,
        // leaving mReceiverRegistered false.
        if (mReceiver != null)
        {
            registerReceiver(mReceiver, filter);
            mReceiverRegistered = true;
        }

        // true lets startDiscovery request enabling Bluetooth; if discovery starts it also starts
        // BLE, and the explicit startBleScan call after it restarts that scan through stopBleScan.
        startDiscovery(true);
        DetectUSB();
        startBleScan();
    }

    /**
     * Undoes onStart: the receiver is unregistered and all scanning stops whenever the activity
     * leaves the screen.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (mReceiver != null && mReceiverRegistered)
        {
            try
            {
                unregisterReceiver(mReceiver);
            }
            catch (Exception iae)
            {
                // ignored
            }
        }
        // Cleared even if unregistering threw, so the next onStop will not try again until onStart
        // registers anew.
        mReceiverRegistered = false;
        stopAllScan();
    }

    /**
     * Cancels classic discovery when an adapter is present and then stops the BLE scan; a
     * SecurityException from a missing permission is logged rather than thrown.
     */
    private void stopAllScan()
    {
        try
        {
            if(bluetoothAdapter!=null)
            {
                bluetoothAdapter.cancelDiscovery();
            }
        } catch (SecurityException e)
        {
            LogDump.ex("no BluetoothAdapter access", e);
        } catch (Exception e)
        {
            LogDump.i("no BluetoothAdapter present" + e);
        }
        stopBleScan();
    }



    /**
     * Destroys the static alert wrapper before the superclass teardown so no dialog outlives the
     * activity.
     */
    @Override
    protected void onDestroy()
    {
        mAlertWrapper.destroy();
        super.onDestroy();

        LogDump.i("Bluetooth discovery cancelled");
    }

    /**
     * The onDestroy parameter only decides whether a disabled adapter triggers the system enable
     * request (request code 1); onStart and the rescan button pass true, the STATE_ON receiver
     * passes false.
     */
    private void startDiscovery(boolean onDestroy)
    {
        LogDump.i("Bluetooth startDiscovery");
        ConnectionAdapter.CloseConnectionAdapter();

        try
        {
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            // A device without Bluetooth gets a short toast and no scanning starts.
            if (defaultAdapter == null)
            {
                // Device does not support Bluetooth
                Util.makeLogToast(this, getString(R.string.bt_not_present), Toast.LENGTH_SHORT).show();
            }
            else
            {
                if (!defaultAdapter.isEnabled())
                {
                    // Bluetooth is not enabled:
                    // Request to turn on Bluetooth
                    Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // With false nothing happens while Bluetooth is off; the STATE_ON broadcast
                    // later restarts scanning.
                    if (onDestroy)
                    {
                        startActivityForResult(enableBluetoothIntent, 1);
                    }
                }
                else
                {
                    // If discovery is already running nothing is restarted, including the BLE
                    // scan.
                    if (!defaultAdapter.isDiscovering())
                    {
                        defaultAdapter.startDiscovery();
                        LogDump.i("Bluetooth discovery starting");
                        startBleScan();
                    }
                }
            }
        }
        catch (SecurityException e)
        {
            LogDump.ex("no BluetoothAdapter access", e);
        }
        catch (Exception e)
        {
            LogDump.ex("no BluetoothAdapter present", e);
        }
    }

    /**
     * Rebuilds the USB list from the FTDI driver's device info list; when no device is found or
     * the driver throws, the list stays empty.
     */
    private void DetectUSB()
    {
        D2xxManager.FtDeviceInfoListNode[] devInfo=null;
        int devCount=0;

        // Cleared first so a rescan replaces rather than appends entries.
        usbAdapter.clear();

        try
        {
            D2xxManager ftD2xx = D2xxManager.getInstance(this);

            devCount = ftD2xx.createDeviceInfoList(this);
            LogDump.d("DetectUSB device count : " + Integer.toString(devCount));
            // A count of zero or less returns before any array is allocated.
            if(devCount <= 0)
            {
                return;
            }

            devInfo = new D2xxManager.FtDeviceInfoListNode[devCount];
            ftD2xx.getDeviceInfoList(devCount, devInfo);
        }
        catch (D2xxManager.D2xxException ex)
        {
            // If createDeviceInfoList throws, devCount stays 0 and the loop below does not run.
            LogDump.d("DetectUSB createDeviceInfoList ERR: " + ex.toString());
        }



        // Each entry keeps its position i in the driver's list; an entry with no description is
        // skipped, so with two devices and entry 0 undescribed only entry 1 is added, still with
        // index 1.
        for(int i = 0;i < devCount; i++)
        {
            if(devInfo[i].description==null)
            {
                LogDump.d("DetectUSB description ERR #"+i);
                continue;
            }

            FtdiUsbDevice device=new FtdiUsbDevice(i,devInfo[i].description);
            LogDump.d("DetectUSB add: " +device.getName());
            usbAdapter.add(device);
        }
    }

    /**
     * Handles BLE scan results: named devices whose name contains TESTER are added to the shared
     * Bluetooth list; batch results are only logged and failures only logged.
     */
    private ScanCallback scanCallback = new ScanCallback()
    {
        @Override
        public void onScanResult(int callbackType, ScanResult result)
        {
            try
            {
                // BLE results are wrapped with the flag true, unlike classic discovery results
                // which pass false.
                BluetoothDeviceExt deviceExt = new BluetoothDeviceExt(result.getDevice(), true);

                String deviceNme = deviceExt.btDevice().getName();
                if(deviceNme==null)
                {
                    return; // devices without a name are ignored
                }
                LogDump.i("BLE scanCallback name=<"+deviceNme);

                // The match is a case-sensitive contains, so "MY TESTER" is accepted but "Tester"
                // is not, a stricter test than the classic name filter.
                if (
                    deviceNme.contains("TESTER")) // only BLE devices named "TESTER" are accepted
                {
                    // The same containsDevice check as the receiver keeps a device found by both
                    // classic and BLE scanning from appearing twice.
                    if(bluetoothDeviceAdapter.containsDevice(deviceExt)==false)
                    {
                        bluetoothDeviceAdapter.add(deviceExt);
                        LogDump.i("BLE device accepted: " + deviceExt.btDevice().getAddress() + " name=" + (deviceExt.btDevice().getName()));
                    }
                }
            }
            catch (Exception e)
            {
                LogDump.ex("scanCallback ex: ", e);
            }

        }

        // Batch results are never added to the list; their device names are only logged.
        @Override
        public void onBatchScanResults(List<ScanResult> results)
        {
            for(ScanResult result:results)
            {
                BluetoothDevice device = result.getDevice();
                LogDump.i("Not using Batch BLE device " + device.getName());
            }
        }

        @Override
        public void onScanFailed(int errorCode)
        {
            // A failed scan is only logged and leaves bluetoothLeScanner set, so the next
            // stopBleScan still calls stopScan on it.
            LogDump.e("ScanFailed e=" + errorCode);
        }
    };


    /**
     * Stops any running BLE scan first, so at most one scan using scanCallback is active; nothing
     * starts if bluetoothAdapter is null or returns no scanner.
     */
    private void startBleScan()
    {
        stopBleScan();

        try
        {
            if(bluetoothAdapter!=null)
            {
                bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
                // Android returns no scanner while Bluetooth is off, in which case this does
                // nothing and the STATE_ON broadcast starts the scan later.
                if (bluetoothLeScanner != null)
                {
                    bluetoothLeScanner.startScan(scanCallback);
                }
            }
        }
        catch (Exception e)
        {
            LogDump.ex("onStart BLE ", e);
        }
    }

    /**
     * Does nothing when no scanner is held, so it can be called repeatedly from stopAllScan and
     * startBleScan.
     */
    private void stopBleScan()
    {
        if(bluetoothLeScanner!=null)
        {
            LogDump.i("stopBleScan...");
            try
            {
                bluetoothLeScanner.stopScan(scanCallback);
            }
            catch (Exception e)
            {
                LogDump.ex("stopBleScan ex: ", e);
            }
            // Clearing the reference marks the scan as stopped even if stopScan threw, and makes
            // startBleScan fetch a fresh scanner.
            bluetoothLeScanner=null;
        }
    }
}
