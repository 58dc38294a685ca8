/*
 * Maintains one shared connection to a tester device over Bluetooth Low Energy, a classic
 * Bluetooth RFCOMM socket or a USB adapter, and runs queued request/reply messages over it.
 * OpenConnectionAdapter builds the instance. Its constructor prepares the transport and starts a
 * ServerListenerThread, which completes the connect, sets the status to running and, for each
 * ConnectionAsyncMessage, sends its bytes, collects the reply and reports it through the message's
 * callbacks. BLE sends go out in 20-byte chunks paced by GATT write callbacks, while notifications
 * pile up in a shared buffer for reading. A lock-guarded status field tells the waiting and
 * command loops when to stop.
 */
package de.quavinex.bluetooth1st.bluetooth.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.activity.StartMenuActivity;
import de.quavinex.bluetooth1st.bluetooth.tester.TesterDevice;
import de.quavinex.bluetooth1st.util.Constants;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The BLE handles, latches and chunk state are static and shared, while the socket, the USB handle
 * and the listener thread belong to the instance. The static entry points only ever use the
 * instance held in thisConnectionAdapter, so callers should go through them rather than the
 * constructor.
 */
public class ConnectionAdapter {
    /**
     * Sends one byte array as a chain of BLE characteristic writes. BLE_sendBytes writes the first
     * chunk, and each successful write callback calls BLE_sendNextChunk for the next one, so
     * chunks leave strictly one after another. The sending thread only waits on sendBleLatch,
     * which is released when the last chunk is confirmed or a write fails.
     */
    public static
    class BLE_chunk {
        /**
         * Returns false without sending while an earlier message is still in flight, because the
         * buffer and offset fields are shared. Otherwise it claims the sender under
         * BLE_longMessage_lock and returns the result of the first chunk write. The array is kept
         * by reference until the last chunk goes out, so changes to it before then would be sent.
         */
        public static boolean BLE_sendBytes( byte[] txt ) {
            synchronized( BLE_longMessage_lock ) {
                if( BLE_longMessage_isSending==false ) {
                    BLE_longMessage_isSending = true;
                    BLE_longMessageToSend = txt;
                    BLE_longMessageOffset = 0;
                    // Calling into BLE_sendNextChunk while holding the lock works because Java
                    // monitors are reentrant and that method takes the same lock.
                    return( BLE_sendNextChunk() );
                } else {
                    LogDump.e( "another transmission pending" );
                }
            }
            return( false );
        }

        /**
         * Called once by BLE_sendBytes and then by onCharacteristicWrite on the GATT callback
         * thread after each confirmed write. It returns false only when the GATT handle or
         * characteristic is gone or the stack refuses the write. In both cases it clears the
         * sending flag so a later message can start. Finishing the whole message returns true.
         */
        public static boolean BLE_sendNextChunk() {
            boolean finish = false;
            // An offset equal to the length means every chunk was confirmed, so this call only
            // finishes up. With an empty array the very first call lands there, returning true and
            // releasing the latch without any write.
            if( BLE_longMessageOffset < BLE_longMessageToSend.length ) {
                // These handles are cleared by disconnectBLE or by a service discovery that found
                // nothing; without this check the write below would dereference null.
                if( bluetoothGatt == null || bluetoothGattCharacteristicReadWrite == null ) {
                    synchronized( BLE_longMessage_lock ) {
                        BLE_longMessage_isSending = false;
                        return( false );
                    }
                }

                // Single chunk...
                int sendLen = BLE_longMessageToSend.length - BLE_longMessageOffset;
                // The chunk is the rest of the message, capped at BLE_longMessageChunkSize. For a
                // 45-byte message the three calls send 20, 20 and 5 bytes, and the offset goes 0,
                // 20, 40, 45, after which the fourth call takes the finish branch.
                if( sendLen > BLE_longMessageChunkSize )
                    sendLen = BLE_longMessageChunkSize;
                byte[] chunkOrg = Arrays.copyOfRange( BLE_longMessageToSend, BLE_longMessageOffset, BLE_longMessageOffset + sendLen );

                // Builds a log copy of the chunk. The bytes are decoded as UTF-8, and each byte at
                // or below 32 goes through String.format instead of using the decoded char; with
                // signed Java bytes this also covers every byte from 0x80 up. The loop stops at
                // the shorter of byte count and char count, since multi-byte UTF-8 decodes to
                // fewer chars.
                String s = new String( chunkOrg, Charset.forName("UTF-8") );
                String out = "";
                for( int i=0; i < chunkOrg.length && i < s.length(); i++ ) {
                    if( chunkOrg[i] <= 32 )
                        out += String.format( "", chunkOrg[i] );
                    else
                        out += s.charAt( i );
                }
                LogDump.i( "sendNextChunk sending chunk <" + out + ">" );

                // The offset is advanced before the write is issued, because the write callback
                // runs on another thread and can call this method again for the next chunk.
                BLE_longMessageOffset += sendLen;
                bluetoothGattCharacteristicReadWrite.setValue( chunkOrg );
                if( !bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristicReadWrite) ) {
                    // refused: no write callback follows
                    synchronized( BLE_longMessage_lock ) {
                        BLE_longMessage_isSending = false;
                        return( false );
                    }
                }
            } else {
                finish = true;
            }
            if( finish ) {
                // Long message complete
                synchronized( BLE_longMessage_lock ) {
                    BLE_longMessage_isSending = false;
                }
                // Releases the listener thread waiting after BLE_sendBytes; the null check covers
                // a send started without a latch.
                if( sendBleLatch != null )
                    sendBleLatch.countDown();
            }
            return( true );
        }
    };

    /**
     * Milliseconds the listener thread waits for the transport to report connected.
     * OpenConnectionAdapter waits this plus 2000 ms for the listener's verdict, so the listener
     * gives up first.
     */
    private static final int CONNECTION_TIMEOUT_OPENING = 20000;
    /**
     * Milliseconds disconnect keeps polling for the listener thread to finish after interrupting
     * it.
     */
    private static final int CONNECTION_TIMEOUT_CLOSING = 10000;
    /**
     * Bytes per BLE write. The field is final, so the MTU reported to onMtuChanged does not change
     * it.
     */
    private static final int BLE_longMessageChunkSize   = 20;

    /**
     * Life cycle of a connection. initiate_connect sets connecting. The transport sets connected:
     * service discovery for BLE, the connect thread otherwise. The listener thread sets running
     * when its command loop starts. Disconnected, error and stopped are end states that make the
     * listener's waits and OpenConnectionAdapter give up.
     */
    private enum ConnectionStatus {
        CONNSTAT_disconnected,
        CONNSTAT_connecting,
        CONNSTAT_connected,
        CONNSTAT_running,
        CONNSTAT_stopped,
        CONNSTAT_error,
    };

    /**
     * Guards connectionStatus, which is written by callers, the listener thread, the connect
     * thread and GATT callbacks; every write in this class takes this lock.
     */
    private static final Object lockConnectionStatus = new Object();

    /**
     * Activity registered by InitConnectionAdapter and used as the Context of new adapters. While
     * it is null, OpenConnectionAdapter fails and CloseConnectionAdapter does nothing.
     */
    static StartMenuActivity myActivity = null;
    /**
     * The one live adapter used by all static entry points; CloseConnectionAdapter resets it to
     * null.
     */
    static ConnectionAdapter thisConnectionAdapter = null;

    /**
     * Set when a ServerListenerThread starts its work and cleared at its end. A second listener
     * that sees it set returns at once, and disconnect's wait loop watches it.
     */
    private static boolean threadForlistenerThreadIsRunning;

    /**
     * Shared GATT state for the BLE transport. Being static, it outlives any one adapter until
     * disconnectBLE or a new service discovery replaces it.
     */
    private static BluetoothGatt bluetoothGatt = null;
    private static BluetoothGattCharacteristic bluetoothGattCharacteristicReadWrite = null;

    /**
     * The listener thread replaces these latches per command, and GATT callback threads count them
     * down, hence volatile. readBleLatch wakes the reader on the first notification; sendBleLatch
     * wakes it when a chunked send ends.
     */
    private static volatile CountDownLatch readBleLatch = null;
    private static volatile CountDownLatch sendBleLatch = null;
    /**
     * Notification bytes not yet taken by the reader. onCharacteristicChanged appends to it, while
     * the read loop and purgeInput swap in a new empty array.
     */
    private static       byte[] dataBleTmp = new byte[0];

    /**
     * Longest wait in milliseconds for a BLE notification during one pass of the read loop.
     */
    private static final int BLE_lockTimeoutMs = 2000;
    /**
     * Serializes the start and end of a chunked BLE send. BLE_longMessage_isSending stays true
     * from the first chunk until the last is confirmed or any write fails or is refused.
     */
    private static final Object BLE_longMessage_lock = new Object();
    private static boolean BLE_longMessage_isSending = false;
    private static byte[]  BLE_longMessageToSend;
    private static int     BLE_longMessageOffset;

    static int test_IdiffERR = 0;

    private Context context = null;
    private TesterDevice device = null;
    private BluetoothSocket bluetoothSocket = null;
    /**
     * Open handle from the D2xx library when the USB transport is used; null for Bluetooth.
     */
    private FT_Device ftDevice = null;

    private ConnectionStatus connectionStatus = ConnectionStatus.CONNSTAT_disconnected; // - Synchronized by lockConnectionStatus
    /**
     * Thread running listenerThreadClassObj. Both are null when initiate_connect failed and after
     * disconnect.
     */
    private Thread threadForlistenerThread = null;
    private ServerListenerThread listenerThreadClassObj;
    /**
     * Re-entry guard for CloseConnectionAdapter, true only while that method is tearing this
     * adapter down.
     */
    private boolean inDisconection = false;

    /**
     * Construction already starts the connection. initiate_connect either sets the status to
     * connecting and launches the listener or sets error, and OpenConnectionAdapter checks which
     * one happened right afterwards.
     */
    public ConnectionAdapter( Context context, TesterDevice SafetyTestDevice ) {
        super();
        LogDump.d( "ConnectionAdapter()" );
        this.context = context;
        this.device = SafetyTestDevice;
        initiate_connect();

        test_IdiffERR = 0;
    }

    //-----------------------------------
    //---------- Static functions -------
    public static void InitConnectionAdapter( StartMenuActivity activity ) {
        myActivity = activity;
    }

    /**
     * Closes any open connection first, because CloseConnectionAdapter does nothing once
     * myActivity is null.
     */
    public static void DismissConnectionAdapter() {
        ConnectionAdapter.CloseConnectionAdapter();
        myActivity = null;
    }

    /**
     * Only a connection still in connecting is switched to error. That ends the listener thread's
     * connect wait and then OpenConnectionAdapter's wait. A running or finished connection is left
     * alone.
     */
    public static void AbortConnection() {
        synchronized( lockConnectionStatus ) {
            if ( thisConnectionAdapter != null && thisConnectionAdapter.connectionStatus == ConnectionStatus.CONNSTAT_connecting ) {
                LogDump.i( "OpenConnectionAdapter AbortConnection" );
                thisConnectionAdapter.connectionStatus = ConnectionStatus.CONNSTAT_error;
            }
        }
    }

    /**
     * Blocks the calling thread for up to CONNECTION_TIMEOUT_OPENING plus 2000 ms, which would
     * stall the UI if called on the main thread. Returns true when an adapter reaches running,
     * reusing one that already runs. Any other outcome closes the adapter and returns false.
     */
    public static boolean OpenConnectionAdapter() {
        LogDump.i( "OpenConnectionAdapter()" );
        if( myActivity == null ) {
            LogDump.e( "OpenConnectionAdapter err myActivity = null" );
            return( false );
        }


        if( thisConnectionAdapter != null && thisConnectionAdapter.connectionStatus == ConnectionStatus.CONNSTAT_running ) {
            LogDump.i( "OpenConnectionAdapter done - already connected" );
            return( true );
        }

        // An adapter that exists but is not running (still connecting, stopped or failed) is torn
        // down, so a fresh one is built for the currently selected tester device.
        if( thisConnectionAdapter != null ) {
            LogDump.i( "OpenConnectionAdapter done - not running - closing before new openinig" );
            CloseConnectionAdapter();
        }

        TesterDevice device = SafetyTestApplication.getTesterDevice();
        if( device == null ) {
            LogDump.d( "OpenConnectionAdapter err no TesterDevice" );
            return( false );
        }
        LogDump.i( "OpenConnectionAdapter(" + device.getName() + ")" );
        
        try {
            if( thisConnectionAdapter == null ) {
                LogDump.i( "OpenConnectionAdapter connect new" );
                thisConnectionAdapter = new ConnectionAdapter( myActivity, device );
                // Step 1 - thread for connecting
                ConnectionStatus cStat;
                synchronized( lockConnectionStatus ) {
                    cStat = thisConnectionAdapter.connectionStatus;
                }
                // The constructor ran initiate_connect synchronously, so any status but connecting
                // means transport setup failed and no listener thread was started.
                if( cStat != ConnectionStatus.CONNSTAT_connecting ) {
                    LogDump.d( "OpenConnectionAdapter err cannot connect 1 cStat=" + cStat );
                    CloseConnectionAdapter();
                    return( false );
                }
            }
        } catch( Exception e ) {
            LogDump.ex( "OpenConnectionAdapter err", e );
            CloseConnectionAdapter();
            return( false );
        }

        // Step 2 - thread for receiving
        LogDump.d( "OpenConnectionAdapter wait for connecting in ServerListenerThread thisConnectionAdapter.connectionStatus=" + ( thisConnectionAdapter == null ? "null" : thisConnectionAdapter.connectionStatus ) );
        try {
            long startTime = System.currentTimeMillis();
            boolean finished = false;
            // Polls every 100 ms until the status reaches running or an end state. For example,
            // when the listener's 20000 ms connect wait ends in error, this loop exits on its next
            // poll, well before its own 22000 ms limit.
            while( !finished ) {
                if( System.currentTimeMillis() - startTime > CONNECTION_TIMEOUT_OPENING + 2000 ) {
                    LogDump.d( "OpenConnectionAdapter thisConnectionAdapter=" + thisConnectionAdapter + " stop wait for connecting - time exceeded, stat = " + thisConnectionAdapter.connectionStatus );
                    break;
                }
                synchronized( lockConnectionStatus  ) {
                    // The adapter can vanish during this wait, because the listener thread calls
                    // CloseConnectionAdapter when its loop stops on its own.
                    if( thisConnectionAdapter == null ) {
                        LogDump.d( "OpenConnectionAdapter err cannot connect 1 thisConnectionAdapter=null" );
                        break;
                    }
                    finished = thisConnectionAdapter.connectionStatus == ConnectionStatus.CONNSTAT_disconnected ||
                                thisConnectionAdapter.connectionStatus==ConnectionStatus.CONNSTAT_error ||
                                thisConnectionAdapter.connectionStatus==ConnectionStatus.CONNSTAT_stopped ||
                                thisConnectionAdapter.connectionStatus==ConnectionStatus.CONNSTAT_running;
                    if( finished ) {
                        LogDump.d( "OpenConnectionAdapter stop wait for connecting in ServerListenerThread thisConnectionAdapter.connectionStatus=" + thisConnectionAdapter.connectionStatus );
                        break;
                    }
                }
                Thread.sleep( 100 );
            }
        } catch( Exception e ) {
            if( thisConnectionAdapter == null )
                LogDump.ex( "OpenConnectionAdapter err cannot connect thisConnectionAdapter=null", e );
            else
                LogDump.ex( "OpenConnectionAdapter err cannot connect connectionStatus=" + thisConnectionAdapter.connectionStatus, e );
        }
        // A timeout leaves the status at connecting or connected, which falls into the failure
        // branch and closes the adapter.
        if( thisConnectionAdapter != null && thisConnectionAdapter.connectionStatus == ConnectionStatus.CONNSTAT_running ) {
            LogDump.i( "OpenConnectionAdapter done" );
            return( true );
        } else {
            if( thisConnectionAdapter == null ) {
                LogDump.d( "OpenConnectionAdapter err cannot connect 2 thisConnectionAdapter=null" );
            } else {
                LogDump.d( "OpenConnectionAdapter err cannot connect 2 connectionStatus=" + thisConnectionAdapter.connectionStatus );
            }
            CloseConnectionAdapter();
            return( false );
        }
    }

    /**
     * Tears down the current adapter. disconnect closes the transports and waits for the listener,
     * then the status is forced to disconnected and the static reference is dropped. The
     * inDisconection flag turns nested calls during that teardown into no-ops. Exceptions from
     * disconnect are swallowed, so a failing disconnect still clears the reference.
     */
    public static void CloseConnectionAdapter() {
        LogDump.i( "CloseConnectionAdapter()" );
        if( myActivity == null ) {
            LogDump.i( "CloseConnectionAdapter ignored - myActivity = null" );
            return;
        }
        if( thisConnectionAdapter == null ) {
            LogDump.i( "CloseConnectionAdapter ignored - thisConnectionAdapter = null" );
            return;
        }
        if( thisConnectionAdapter.inDisconection ) {
            LogDump.i( "CloseConnectionAdapter ignored - already in disconnection" );
            return;
        }
        thisConnectionAdapter.inDisconection = true;
        try {
            if( thisConnectionAdapter != null ) {
                LogDump.i( "CloseConnectionAdapter disconnect" );
                thisConnectionAdapter.disconnect();
            }
        } catch( Exception e ) {
        }
        // Set here as well because disconnect's exceptions are swallowed; whatever happened inside
        // it, the final state is disconnected.
        synchronized( lockConnectionStatus ) {
            thisConnectionAdapter.connectionStatus = ConnectionStatus.CONNSTAT_disconnected;
        }
        if( thisConnectionAdapter != null )
            thisConnectionAdapter.inDisconection = false;
        thisConnectionAdapter = null;
        LogDump.i( "CloseConnectionAdapter done" );
    }

    /**
     * Messages are silently dropped unless the connection is running. Running implies that the
     * listener object exists, so the instance method below has a queue to add to.
     */
    public static void AddMessageToSendQueue( ConnectionAsyncMessage msg ) {
        if( IsConnected() ) {
            thisConnectionAdapter.addMessageToSendQueue( msg );
        }
    }

    /**
     * True only when a tester device is selected, an activity is registered and the adapter's
     * status is running; connecting or connected do not count.
     */
    public static boolean IsConnected() {
        synchronized( lockConnectionStatus ) {
            if( SafetyTestApplication.getTesterDevice() != null && myActivity != null && thisConnectionAdapter != null && thisConnectionAdapter.getConnectionStatus() == ConnectionStatus.CONNSTAT_running ) {
                return( true );
            } else {
                return( false );
            }
        }
    }

    //-----------------------------------
    //-------- Connection rooutine ------
    private void initiate_connect(){
        // Chooses the transport from the tester device: a Bluetooth device goes to BLE or classic
        // according to its isBLE flag, otherwise an attached USB device is used; with neither,
        // openSuccess stays false. Success only means the transport is prepared. The classic
        // socket is not connected yet and BLE connects asynchronously, so the listener thread
        // finishes the job. Failure sets error and shows a toast.
        LogDump.i( "ConnectionAdapter initiate_connect()" );
        boolean openSuccess = false;

        // Step 1: Do initial connection setup
        synchronized( lockConnectionStatus ) {
            connectionStatus = ConnectionStatus.CONNSTAT_connecting;
        }

        if( device.getBluetoothDeviceExt() != null ) {
            if( device.getBluetoothDeviceExt().isBLE() ) {
                if( initiateBLE() ) {
                    openSuccess = true;
                }
            } else {
                if( initiateBT() ) {
                    openSuccess = true;
                }
            }
        } else if( device.getFtdiUsbDevice() != null ) {
            if( initiateUSB() ) {
                openSuccess = true;
            }
        }
        if( openSuccess ) {
            // Step 2: Start receiving thread
            LogDump.i( "ConnectionAdapter connecting thread start" );
            // The listener thread is started only after a transport was prepared, so
            // listenerThreadClassObj is non-null whenever the status can later become running.
            listenerThreadClassObj   = new ServerListenerThread();
            threadForlistenerThread  =  new Thread( listenerThreadClassObj, "ConnectionAdapter_ServerListener" );
            threadForlistenerThread.start();
        } else {
            String deviceName = context.getString( R.string.error_during_connection );
            // Error in connection
            LogDump.e( "ConnectionAdapter initiate err " + deviceName );
            synchronized( lockConnectionStatus ) {
                connectionStatus = ConnectionStatus.CONNSTAT_error;
            }
            listenerThreadClassObj = null;
            threadForlistenerThread = null;
            Util.makeLogToast( context, deviceName, 0 ).show();
        }
        LogDump.d( "end ConnectionAdapter initiate_connect()" );
    }


    /**
     * Opens the USB device at the index stored in the tester device and configures it. Returns
     * true only if it opened and every setting step succeeded; a failed setting closes the device
     * and resets ftDevice to null.
     */
    private boolean initiateUSB() {
        boolean connected = false;
        int idx = device.getFtdiUsbDevice().getIndex();
        LogDump.i( "ConnectionAdapter initiateUSB() inx=" + idx );
        try {
            D2xxManager ftD2xx = D2xxManager.getInstance( context );
            int devCount = 0;
            devCount = ftD2xx.createDeviceInfoList( context );
            LogDump.i( "ConnectionAdapter initiateUSB device count: " + devCount );
            // Indices count from zero, so index 1 needs at least two listed devices.
            if( devCount <= idx ) {
                LogDump.e( "ConnectionAdapter initiateUSB err device count less than index" );
            } else {
                ftDevice = ftD2xx.openByIndex( context, idx );
                if( ftDevice == null ) {
                    LogDump.e( "ConnectionAdapter initiateUSB ERR open==null" );
                } else if( !ftDevice.isOpen() ) {
                    LogDump.e( "ConnectionAdapter initiateUSB ERR not open (permissions?)" );
                } else {
                    connected = true;
                    // Each configuration call below runs only while all earlier ones succeeded.
                    // The first failure skips the rest, and the device is then closed.
                    boolean success = ftDevice.setBitMode( (byte) 0, (byte) 0 );

                    if( success ) {
                        // 19200 baud by default; the presence of SpecConnUSB9600.txt in the
                        // application directory switches to 9600.
                        int baudRate = 19200;
                        if( new File( Util.getApplicationDirectoryPath( "" ), "SpecConnUSB9600.txt" ).exists() )
                            baudRate = 9600;
                        success = ftDevice.setBaudRate( baudRate );
                    }
                    if( success ) {
                        success = ftDevice.setDataCharacteristics( (byte) 8, (byte) 0, (byte) 0 );
                    }
                    if( success ) {
                        success = ftDevice.setFlowControl( (short) 0, (byte) 0, (byte) 0 );
                    }
                    if( success ) {
                        success = ftDevice.setDtr();
                    }
                    if( success ) {
                        success = ftDevice.setRts();
                    }
                    if( !success ) {
                        ftDevice.close();
                        ftDevice = null;
                        connected = false;
                        LogDump.e( "ConnectionAdapter initiateUSB ERR settings" );
                    }
                }
            }
        } catch( D2xxManager.D2xxException e ) {
            connected = false;
            LogDump.ex( "ConnectionAdapter initiateUSB ERR", e );
        }

        return( connected );
    }

    /**
     * Closes any GATT connection left from before, because bluetoothGatt is static and may still
     * hold an earlier link. It then starts an asynchronous connect; the status only becomes
     * connected later, in onServicesDiscovered.
     */
    private boolean initiateBLE(){
        LogDump.i( "ConnectionAdapter initiateBT BLE" );
        disconnectBLE();
        BluetoothDevice remoteDevice = device.getBluetoothDeviceExt().btDevice();
        return startConnectToDeviceBLE( remoteDevice );
    }
    
    /**
     * Only creates an RFCOMM socket for the UUID in Constants.UUID_BT_SPP; the blocking connect()
     * happens later on the listener's connect thread. Any exception leaves bluetoothSocket null
     * and returns false.
     */
    private boolean initiateBT(){
        LogDump.i( "ConnectionAdapter initiateBT Classic" );
        try{
            // Create a BluetoothSocket using to connect with the specified device
            UUID uuid = UUID.fromString( Constants.UUID_BT_SPP );
            bluetoothSocket = device.getBluetoothDeviceExt().btDevice().createRfcommSocketToServiceRecord( uuid );
            if( bluetoothSocket == null ) {
                LogDump.e( "ConnectionAdapter initiateBT err no socket" );
                return( false );
            }
        }catch( Exception ex ) {
            ex.printStackTrace();
            bluetoothSocket = null;
            return( false );
        }
        return( true );
    }

    /**
     * Marks the adapter disconnected before closing anything, so the listener's loops, which test
     * for running, stop at their next check; a second call sees disconnected and returns at once.
     * Then all three transports are closed, whichever one is in use, and the listener thread is
     * flagged, interrupted and waited for.
     */
    public void disconnect() {
        LogDump.i( "ConnectionAdapter disconnect()" );
        synchronized( lockConnectionStatus ) {
            if( connectionStatus == ConnectionStatus.CONNSTAT_disconnected ) {
                LogDump.i( "ConnectionAdapter disconnected already" );
                LogDump.d( "\"end ConnectionAdapter disconnect()" );
                return;
            }
            connectionStatus = ConnectionStatus.CONNSTAT_disconnected;
        }


        // Close connection
        disconnectBLE();
        closeBluetoothSocket();
        closeFtDeviceSocket();

        // Close listener thread ServerListenerThread
        if( listenerThreadClassObj != null ) {
            try {
                LogDump.d( "ConnectionAdapter disconnect -> listenerThreadClassObj.disconnectFlag.set(true)" );
                // disconnectFlag ends the current reply wait and makes addMessageToSendQueue
                // refuse new messages.
                listenerThreadClassObj.disconnectFlag.set( true );
                LogDump.d( "ConnectionAdapter disconnect -> threadForlistenerThread.interrupt()" );
                Thread listenerThread = threadForlistenerThread;
                if( listenerThread != null && listenerThread.isAlive() ) {
                    threadForlistenerThread.interrupt();
                    threadForlistenerThread = null;
                }
                LogDump.d( "ConnectionAdapter disconnect wait for threadForlistenerThread to close" );

                // Polls every 200 ms while both the thread reference and the static running flag
                // are set, stopping after CONNECTION_TIMEOUT_CLOSING. An interrupt of this waiting
                // thread is ignored, so the wait goes on.
                boolean stopNow = false;
                long startTime = System.currentTimeMillis();
                while( threadForlistenerThread != null && threadForlistenerThreadIsRunning && !stopNow ) {
                    if( System.currentTimeMillis() - startTime < CONNECTION_TIMEOUT_CLOSING ) { // Wait max 10 sec for interrupt
                        try {
                            LogDump.d( "ConnectionAdapter disconnect wait for threadForlistenerThread to close ......." );
                            Thread.sleep( 200 );
                        } catch( InterruptedException e ) {
                        }
                    } else {
                        stopNow = true;
                    }
                }
            } catch( Exception e ) {
                e.printStackTrace();
            }
            LogDump.d( "ConnectionAdapter disconnect wait for threadForlistenerThread to close END" );
            try {
                Thread listenerThread = threadForlistenerThread;
                // A thread still alive here is only logged; the fields are cleared anyway, so that
                // thread is no longer reachable from this adapter.
                if( listenerThread != null && listenerThread.isAlive() ) {
                    LogDump.e( "ConnectionAdapter disconnect force threadForlistenerThread err not closed" );
                }
            } catch( Exception e ) {
                e.printStackTrace();
            }
        }
        listenerThreadClassObj = null;
        threadForlistenerThread = null;
        LogDump.i( "end ConnectionAdapter disconnect" );
    }

    public ConnectionStatus getConnectionStatus()  {
        synchronized( lockConnectionStatus ) {
            return( connectionStatus );
        }
    }

    //-----------------------------------------
    //----------BLE functions------------------

    private void disconnectBLE() {
        // Disconnects and closes the shared GATT handle. The finally block clears it even when
        // either call throws, so the next BLE connect starts from null.
        LogDump.i( "disconnectBLE()" );
        if( bluetoothGatt != null ) {
            try { bluetoothGatt.disconnect(); bluetoothGatt.close(); }
            catch( Exception e ) { LogDump.ex( "disconnectBLE err", e ); }
            finally { bluetoothGatt = null; }
        }
    }


    /**
     * Creates the GATT callback and calls connectGatt through reflection, passing a transport
     * value read from the TRANSPORT_LE field. Returns true as soon as a GATT handle exists; the
     * link itself comes up later through the callbacks. Any failure sets status error and returns
     * false.
     */
    private boolean startConnectToDeviceBLE( BluetoothDevice btDevice ) {
        LogDump.i( "connectToDeviceBLE..." );
        try {
                // These callbacks run on a Bluetooth binder thread, not on the listener thread, so
                // every status change in them takes lockConnectionStatus.
                BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
                    @Override
                    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                        LogDump.i( "BluetoothGattCallback status=" + status + " newState=" + newState );
                        try {
                            // Service discovery is started only for the GATT handle this adapter
                            // holds; a connect event from any other handle is logged and ignored.
                            if (newState == BluetoothProfile.STATE_CONNECTED) {
                                int gattHashCode = bluetoothGatt.getDevice().getBluetoothClass().hashCode();
                                if (bluetoothGatt != null && gatt.equals(bluetoothGatt)){
                                    LogDump.i("Connected to the GATT server, discover services");
                                    bluetoothGatt.discoverServices();
                                }else{
                                    LogDump.i("Ignoring connected to the GATT server clientIf=" + gattHashCode);
                                }
                            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                                LogDump.i("Disconnected from the GATT server");
                                synchronized( lockConnectionStatus ) {
                                    connectionStatus = ConnectionStatus.CONNSTAT_disconnected;
                                }
                            }
                        } catch (Exception e) {
                            LogDump.ex("onConnectionStateChange err", e);
                        }
                    }

                    @Override
                    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                        if( status == BluetoothGatt.GATT_SUCCESS ) {
                            LogDump.i("onServicesDiscovered...");

                            UUID serviceUUID, characteristicUUID;
                            try {
                                serviceUUID = UUID.fromString( Constants.UUID_BLE_SERVICE );
                                characteristicUUID = UUID.fromString( Constants.UUID_BLE_CHARACTERISTIC );
                            } catch( Exception ex ) {
                                ex.printStackTrace();
                                return;
                            }

                            // Cleared first so that the null check after the lookup shows whether
                            // both the expected service and the expected characteristic were
                            // found.
                            bluetoothGattCharacteristicReadWrite = null;
                            BluetoothGattCharacteristic bluetoothGattCharacteristic;
                            BluetoothGattService bluetoothGattService = gatt.getService(serviceUUID);
                            if( bluetoothGattService != null ) {
                                bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(characteristicUUID);
                                if( bluetoothGattCharacteristic != null ) {
                                    // Notifications are enabled before the status becomes
                                    // connected, so replies to the first command already reach
                                    // onCharacteristicChanged.
                                    bluetoothGattCharacteristicReadWrite = bluetoothGattCharacteristic;
                                    // Enable notifications for the characteristic
                                    setCharacteristicNotification(bluetoothGattCharacteristic);
                                    LogDump.i("onServicesDiscovered OK");
                                    synchronized( lockConnectionStatus ) {
                                        // connected is the state the listener thread waits for;
                                        // the listener then switches it to running.
                                        connectionStatus = ConnectionStatus.CONNSTAT_connected;
                                    }
                                    // The answer to this MTU request arrives in onMtuChanged,
                                    // which only logs it.
                                    try {
                            			// Request a higher MTU
                        	            gatt.requestMtu(200);
                                    } catch ( Exception ex ) {
                                		  LogDump.ex("onServicesDiscovered err requestMtu", ex);
                                	}  
                                }
                            }

                            if( bluetoothGattCharacteristicReadWrite == null ) {
                                LogDump.e("onServicesDiscovered err can't get bluetoothGattCharacteristic");
                                synchronized( lockConnectionStatus ) {
                                    connectionStatus = ConnectionStatus.CONNSTAT_error;
                                }
                            }
                        } else {
                            LogDump.e("Service discovery failed");
                            synchronized( lockConnectionStatus ) {
                                connectionStatus = ConnectionStatus.CONNSTAT_error;
                            }
                        }
                    }

                    // Turns on local notification delivery, then writes the enable value into the
                    // descriptor identified by Constants.UUID_BLE_DESCRIPTOR_CCC so the device
                    // starts notifying. A missing descriptor throws inside the try and is only
                    // printed.
                    private void setCharacteristicNotification(BluetoothGattCharacteristic characteristic) {
                        if( bluetoothGatt != null ){
                            bluetoothGatt.setCharacteristicNotification(characteristic, true);
                            try {
                                UUID descriptorUUID = UUID.fromString(Constants.UUID_BLE_DESCRIPTOR_CCC);
                                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUUID);
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                bluetoothGatt.writeDescriptor(descriptor);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                        // Only logs the value read; a failed read sets error, which ends the
                        // command loop.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            // Characteristic read success, handle the data
                            byte[] data = characteristic.getValue();
                            String s = new String(data, Charset.forName("UTF-8"));
                            String out = "";
                            for(int i=0; i < data.length && i < s.length(); i++) {
                                if( data[i] <= 32 )
                                    out += String.format("", data[i]);
                                else
                                    out += s.charAt( i );
                            }
                            LogDump.i("Characteristic read successfully <" + out + ">");
                        } else {
                            // Characteristic read failed
                            LogDump.e("Characteristic read failed");
                            synchronized( lockConnectionStatus ) {
                                connectionStatus = ConnectionStatus.CONNSTAT_error;
                            }
                        }
                    }

                    @Override
                    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                        super.onCharacteristicWrite(gatt, characteristic, status);
                        // Each confirmed write triggers the next chunk, so the chunk chain drives
                        // itself. A failure ends the send, marks the connection as failed and
                        // releases the waiting listener thread.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            LogDump.i("Characteristic write successfully");
                            BLE_chunk.BLE_sendNextChunk();
                        } else {
                            LogDump.e("Characteristic write failed");
                            synchronized( lockConnectionStatus ) {
                                connectionStatus = ConnectionStatus.CONNSTAT_error;
                            }
                            synchronized( BLE_longMessage_lock ) {
                                BLE_longMessage_isSending = false;
                            }
                            if( sendBleLatch != null )
                                sendBleLatch.countDown();
                        }
                    }

                    @Override
                    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                        // Each notification is appended rather than stored alone, because the
                        // reader may not have drained earlier ones; notifications of 20 and 7
                        // bytes before the next drain leave 27 bytes for one read pass.
                        byte[] data = characteristic.getValue();
                        String s = new String(data, Charset.forName("UTF-8"));
                        String out = "";
                        for(int i=0; i < data.length && i < s.length(); i++){
                            if( data[i] <= 32 )
                                out += String.format("", data[i]);
                            else                        
                                out += s.charAt(i);      
                        }
                        LogDump.i("onCharacteristicChanged received <" + out + ">");
                        synchronized( dataBleTmp ) {
                            if( dataBleTmp.length == 0 )
                                dataBleTmp = data;
                            else
                                dataBleTmp = Util.appendByteArray( dataBleTmp, data );
                        }
                        // Wakes the reader if it is blocked in its BLE wait.
                        if( readBleLatch != null )
                            readBleLatch.countDown();
                    } 

                    @Override
                        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
    		              // Only logs the result; no field depends on the negotiated MTU.
    		              LogDump.d("" + mtu + " Status: " + status);
            	          if (status == BluetoothGatt.GATT_SUCCESS) {
                	          LogDump.d("onMtuChanged: MTU changed successfully to: " + mtu);
            	          } else {
                	          LogDump.d("onMtuChanged: MTU change failed with status: " + status);
            	    	  }
    				}
                };

                try{
                    // connectGatt with a transport parameter and the TRANSPORT_LE constant are
                    // both looked up by reflection. If either lookup fails, the exception is
                    // logged, bluetoothGatt stays null and the error path below runs.
                    Method methodConnectGatt = btDevice.getClass().getDeclaredMethod("connectGatt", Context.class, boolean.class, BluetoothGattCallback.class, int.class);
                    int transport = btDevice.getClass().getDeclaredField("TRANSPORT_LE").getInt(null);
                    bluetoothGatt = (BluetoothGatt) methodConnectGatt.invoke( btDevice, context, false, gattCallback, transport);
                } catch (IllegalAccessException e) {
                    LogDump.ex( "connectToDeviceBLE ERR", e );
                } catch (InvocationTargetException e) {
                    LogDump.ex( "connectToDeviceBLE ERR", e );
                } catch (NoSuchMethodException e) {
                    LogDump.ex( "connectToDeviceBLE ERR", e );
                } catch (NoSuchFieldException e) {
                    LogDump.ex( "connectToDeviceBLE ERR", e );
                }
                if( bluetoothGatt != null ) {
                    LogDump.i( "connectToDeviceBLE OK clientIf=" + bluetoothGatt.getDevice().getBluetoothClass().hashCode() );
                    return( true );
                }
                LogDump.e( "connectToDeviceBLE err null" );

        } catch( Exception ex ) {
            LogDump.ex( "connectToDeviceBLE ERR", ex );
        }
        // Reached after any failure, including a null handle, so the caller sees both a false
        // result and status error.
        synchronized( lockConnectionStatus ) {
            connectionStatus = ConnectionStatus.CONNSTAT_error;
            return ( false );
        }
    }

    //-----------------------------------
    //--- Class for thread sending and reading data ---
    class ServerListenerThread implements Runnable{
        /**
         * Commands waiting for the listener. addMessageToSendQueue adds to it and the command loop
         * polls one at a time, so messages are served in the order they were added.
         */
        protected BlockingQueue<ConnectionAsyncMessage> messageStack;
        /**
         * Set by disconnect; it ends the reply wait and blocks new messages.
         */
        protected AtomicBoolean disconnectFlag;

        ServerListenerThread(){
            super();
            messageStack= new LinkedBlockingQueue<ConnectionAsyncMessage>();
            disconnectFlag = new AtomicBoolean( false );
        }

        /**
         * Tells whether the first n bytes hold a complete line. For the SE3 meter type any CR LF
         * after the first byte counts: "OK\r\nX" is complete, but "\r\nX" is not, because indexOf
         * returns 0. For other types the last two bytes must be CR and LF. Fewer than two bytes
         * never count as complete.
         */
        private boolean checkLastCrLf( byte[] b, int n ) {
            if( n < 2 )
                return( false );
            if( SafetyTestApplication.isConnectedMeterTypeSE3() ) {
                try { String s = new String( b, 0, n, "US-ASCII" ); return( s.indexOf( "\r\n" ) > 0 ? true : false ); }
                catch( Exception e ) { }
                return( false );
            } else if( b[ n - 1 ] == '\n' && b[ n - 2 ] == '\r' ) {
                return( true );
            } else {
                return( false );
            }
        }

        @Override
        public void run(){
            // Runs in three stages. It finishes the transport connect, waits up to
            // CONNECTION_TIMEOUT_OPENING for connected, then serves queued messages until the
            // status leaves running or an exception occurs. Whatever ends it, the cleanup at the
            // bottom resets the thread fields and, unless the status is already disconnected or
            // error, closes the adapter.
            LogDump.d( "ServerListenerThread run" );

            if( threadForlistenerThreadIsRunning ) {
                LogDump.e( "ServerListenerThread run twice err" );
                return; 
            }
            threadForlistenerThreadIsRunning = true;

            // A regular stop leaves this block by "break runLoop", every other end passes the error log below
            runLoop:
            try {
                // Conecting to device
                if( device.getBluetoothDeviceExt() != null ) {
                    String bcs;
                    try {
                        bcs = device.getBluetoothDeviceExt().btDevice().getBluetoothClass().toString();
                    } catch( SecurityException e ) {
                        bcs = "?" + e.getMessage();
                    }
                    LogDump.i( "ServerListenerThread run: Conecting to device:" + device.getName() + " class:" + bcs );
                } else {
                    LogDump.i( "ServerListenerThread run: Conecting to device:" + device.getName() + "" + device.getFtdiUsbDevice().getIndex() );
                }
                try {
                    // Device discovery is cancelled before connecting because a running scan slows
                    // Bluetooth connections; a missing adapter or permission is only logged.
                    BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
                    bt.cancelDiscovery();
                } catch( SecurityException e ) {
                    LogDump.i( "ServerListenerThread run: BluetoothAdapter security" + e );
                } catch( Exception e ) {
                    LogDump.i( "ServerListenerThread run: no BluetoothAdapter present" + e );
                }

                // connectThread
                Thread connectThread = null;
                // BLE connects through its GATT callbacks, so only classic and USB get a connect
                // thread. For classic, the blocking socket connect() runs there so this thread can
                // keep timing it. USB is already open and is marked connected at once.
                if( device.getBluetoothDeviceExt() == null || (!device.getBluetoothDeviceExt().isBLE()) ){
                    // USB / Classic
                    LogDump.i( "ServerListenerThread run: connecting" );
                    connectThread = new Thread( new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if( bluetoothSocket != null ) {
                                    bluetoothSocket.connect();
                                    synchronized( lockConnectionStatus  ) {
                                        connectionStatus = ConnectionStatus.CONNSTAT_connected;
                                    }
                                } else if( ftDevice != null ) {
                                    synchronized( lockConnectionStatus  ) {
                                        connectionStatus = ConnectionStatus.CONNSTAT_connected;
                                    }
                                }
                            } catch( SecurityException e ) {
                                LogDump.ex( "ServerListenerThread run: security err", e );
                                synchronized( lockConnectionStatus  ) {
                                    connectionStatus = ConnectionStatus.CONNSTAT_error;
                                }
                            } catch( Exception e ) {
                                LogDump.ex( "ServerListenerThread run: connecting err", e );
                                synchronized( lockConnectionStatus  ) {
                                    connectionStatus = ConnectionStatus.CONNSTAT_error;
                                }
                            }
                        }
                    });
                    connectThread.start();
                }

                // Wait for connection
                LogDump.i( "ServerListenerThread run: waiting for connected..." );
                long startTime = System.currentTimeMillis();
                // Polls every 200 ms. Any status other than connecting ends the wait early, for
                // example connected from the connect thread or error from AbortConnection.
                while( System.currentTimeMillis() - startTime < CONNECTION_TIMEOUT_OPENING ) {
                    synchronized( lockConnectionStatus  ) {
                        if( connectionStatus != ConnectionStatus.CONNSTAT_connecting ) {
                            break;
                        }
                    }
                    Thread.sleep( 200 );
                }
                ConnectionStatus cStat;
                synchronized( lockConnectionStatus  ) {
                    cStat = connectionStatus;
                }
                // Anything but connected, including a timeout still at connecting, becomes error
                // and the connect thread is interrupted; this thread then falls through to the
                // cleanup.
                if( cStat != ConnectionStatus.CONNSTAT_connected ) {
                    synchronized( lockConnectionStatus  ) {
                        connectionStatus = ConnectionStatus.CONNSTAT_error;
                    }
                    LogDump.w( "ServerListenerThread run: not connected err - interrupting thread" );
                    if( connectThread != null ) {
                        connectThread.interrupt();
                    }
                } else {
                    synchronized( lockConnectionStatus  ) {
                        connectionStatus = ConnectionStatus.CONNSTAT_running;
                    }
                    LogDump.i( "ServerListenerThread run: connected OK" );

                    LogDump.i( "ServerListenerThread run: start of cmd-loop" );
                    long lastTime = System.currentTimeMillis();

                    while( true ) {
                        try {
                            byte[] buffer = new byte[ 24566 ];
                            byte[] bufRdHl = new byte[ buffer.length ];

                            // Keeps roughly 110 ms between commands. If 30 ms passed since
                            // lastTime, it sleeps 80 ms; after 105 ms the remaining 5 ms is under
                            // the 10 ms floor and no sleep happens.
                            long extSleep = 110 - ( System.currentTimeMillis() - lastTime );
                            if( extSleep >= 10 )
                                Thread.sleep( extSleep );
                            lastTime = System.currentTimeMillis();

                            ConnectionAsyncMessage msg = null;
                            LogDump.d( "ServerListenerThread run: wait for cmd" );
                            int sleepCount = 0;
                            // Waits in 50 ms steps for a queued message and leaves with msg null
                            // when the status stops being running.
                            while( true ) {
                                synchronized( lockConnectionStatus ) {
                                    if( connectionStatus != ConnectionStatus.CONNSTAT_running ) {
                                        LogDump.i( "ServerListenerThread run reading not connected stat=" + connectionStatus );
                                        break;
                                    }
                                }
                                if( ( msg = messageStack.poll() ) != null )
                                    break;

                                // Keep-alive for classic Bluetooth only. After 2000 ms without
                                // traffic the socket state is checked: a dropped socket throws and
                                // ends the loop, otherwise a keep-alive write is flushed and the
                                // idle timer restarts. sleepCount only limits the log line to once
                                // per wait.
                                if( bluetoothSocket != null && IsConnected() && SafetyTestApplication.isConnectedMeterTypeOK() ) {
                                    if( System.currentTimeMillis() - lastTime > 2000 ) {
                                        if( !bluetoothSocket.isConnected() ) {
                                            LogDump.d( "ServerListenerThread run: err - bluetoothSocket disconnected" );
                                            throw new Exception( "ServerListenerThread run: check connection broken " );
                                        }

                                        if( SafetyTestApplication.isConnectedMeterTypeSE3() ) {
                                            if( sleepCount == 0 ) {
                                                LogDump.SPEC_DEBUG_DUMP_NO_REPEAT( "ServerListenerThread run: keep connection by sending XON 0x11" );
                                                sleepCount++;
                                            }
                                            // Keep connection by sending XON
                                            bluetoothSocket.getOutputStream().write( new byte[] { (byte) 0x11 } );
                                        } else {
                                            if( sleepCount == 0 ) {
                                                LogDump.SPEC_DEBUG_DUMP_NO_REPEAT( "ServerListenerThread run: keep connection by sending CrLf" );
                                                sleepCount++;
                                            }
                                            bluetoothSocket.getOutputStream().write( new byte[] {} );
                                        }
                                        bluetoothSocket.getOutputStream().flush();
                                        lastTime = System.currentTimeMillis();
                                    }
                                }
                                Thread.sleep( 50 );
                            }
                            if( msg == null ) {
                                LogDump.d( "ServerListenerThread run: break - no CONNSTAT_running" );
                                break runLoop;
                            }
                            byte[] outg = msg.getMessage();
                            int rdTimeout = msg.getTimeout();
                            boolean chkCrLf = msg.getCheckCrLf();
                            LogDump.d( "ServerListenerThread run: timeout=" + rdTimeout + "" + chkCrLf );
                            // Old input is purged only before a send, so a read-only message (null
                            // bytes) can still pick up data that arrived earlier.
                            if( outg != null ) {
                                purgeInput();
                            }
                            synchronized( lockConnectionStatus ) {
                                if( connectionStatus != ConnectionStatus.CONNSTAT_running ) {
                                    LogDump.i( "ServerListenerThread run reading not connected 2" );
                                    break runLoop;
                                }
                            }

                            // Send command
                            String cmds = "";
                            // A null message only listens; SE3 devices first get an XON byte over
                            // the socket or USB link.
                            if( outg == null ) {
                                LogDump.i( "ServerListenerThread run: cmd reading-only" );
                                // Reading only, no command is sent
                                if( SafetyTestApplication.isConnectedMeterTypeSE3() ) {
                                    if( bluetoothSocket != null ) {
                                        // Keep connection by sending XON
                                        bluetoothSocket.getOutputStream().write( new byte[] { 17 /*XON*/} );
                                        bluetoothSocket.getOutputStream().flush();
                                    } else if( ftDevice != null ) {
                                        ftDevice.write( new byte[] { (byte) 17 } );
                                    }
                                }
                            } else {
                                try { cmds = new String( outg, "US-ASCII" ); } catch( Exception e ) { }
                                // Commands matching these markers are exempt from the ERR handling
                                // below. For the others, the one compared command is skipped after
                                // the device answered ERR, and any other command clears the ERR
                                // flag.
                                boolean ignoreErrState = cmds.contains( "BTN" ) || cmds.contains( "" ) || cmds.contains( "" );
                                boolean skipThisCmd = false;
                                if( !ignoreErrState ) {
                                    if( cmds.equals( "" ) ) {
                                        if( SafetyTestApplication.getWasIdiffERR() != 0 ) {
                                            LogDump.i( "ServerListenerThread run: cmd skipped, dev answered before 'ERR'" );
                                            skipThisCmd = true;
                                        }
                                    } else {
                                        SafetyTestApplication.setWasIdiffERR( 0 );
                                    }
                                }
                                // With an emulation mode on, the outgoing bytes may be replaced by
                                // a fixed command. cmds keeps the queued text, so the reply
                                // handling below still matches on the original command.
                                if( SafetyTestApplication.getEmul_1ST_to_SE3() && !cmds.contains( "" ) ) {
                                    outg = Util.getStringasASCIIbytes( "" );
                                    LogDump.i( "ServerListenerThread Emul_1ST_to_SE3 MESSAGE REM instead of " + cmds );
                                } else if( SafetyTestApplication.getEmul_1ST_to_1LR() && cmds.contains( "" ) ) {
                                    outg = Util.getStringasASCIIbytes( "" );
                                    LogDump.i( "ServerListenerThread Emul_1ST_to_1LR MESSAGE RSL instead of " + cmds );
                                }

                                String cmdDebug = Util.makeMsgDebug( outg );
                                // A skipped command sends nothing but still goes through the read
                                // phase below with the message's timeout.
                                if( !skipThisCmd ) {
                                    LogDump.i( "ServerListenerThread run: OUT MESSAGE: " + cmdDebug + ", timeout=" + rdTimeout );

                                    // BLE takes precedence when its GATT handle and characteristic
                                    // exist, then the classic socket, then USB.
                                    if( bluetoothGatt != null && bluetoothGattCharacteristicReadWrite != null ){
                                        // BLE
                                        sendBleLatch = new CountDownLatch( 1 );
                                        if( !BLE_chunk.BLE_sendBytes( outg ) ) {
                                            synchronized( lockConnectionStatus ) {
                                                connectionStatus = ConnectionStatus.CONNSTAT_error;
                                                LogDump.i( "ServerListenerThread err cannot send bytes BLE" );
                                            }
                                        }
                                        try {
                                            sendBleLatch.await( 1000, TimeUnit.MILLISECONDS );
                                        } catch ( InterruptedException e ) {
                                            LogDump.ex( "BLE bluetoothGatt write timeout", e );
                                        }
                                    } else if( bluetoothSocket != null ){
                                        // Classic
                                        bluetoothSocket.getOutputStream().write( outg );
                                        bluetoothSocket.getOutputStream().flush();
                                    } else if( ftDevice != null ) {
                                        ftDevice.write( outg );
                                    } else {
                                        LogDump.e( "ServerListenerThread run: no socked opened" );
                                    }
                                }
                            }

                            // Reading respond
                            int n = 0;
                            int offset = 0;
                            boolean messageReceived = false;
                            lastTime = System.currentTimeMillis();
                            synchronized( lockConnectionStatus ) {
                                if( connectionStatus != ConnectionStatus.CONNSTAT_running ) {
                                    LogDump.i( "ServerListenerThread run reading not connected 3" );
                                    break runLoop;
                                }
                            }
                            // One latch per command: the first notification releases it and later
                            // awaits return at once, so BLE reading then polls without blocking.
                            readBleLatch = new CountDownLatch(1);
                            try {
                                long startTime0 = System.currentTimeMillis();
                                boolean done = false;
                                // Reads until one of these happens: the message's timeout runs
                                // out, a CR LF end arrives when the message asks for one, a
                                // disconnect is flagged, or, for SE3 without CR LF checking, an
                                // empty pass follows data. offset counts the bytes collected so
                                // far in buffer.
                                while( !done && System.currentTimeMillis() - startTime0 < rdTimeout ) {
                                    if( disconnectFlag.get() ) {
                                        break;
                                    }
                                    synchronized( lockConnectionStatus ) {
                                        if( connectionStatus != ConnectionStatus.CONNSTAT_running ) {
                                            LogDump.i( "ServerListenerThread run reading not connected 4" );
                                            break;
                                        }
                                    }
                                    // Checking before reading means a complete line already in the
                                    // buffer ends the loop without waiting for more.
                                    if( chkCrLf && checkLastCrLf( buffer, offset ) ) {
                                        done = true;
                                        messageReceived = true;
                                        LogDump.d( "ServerListenerThread run reading: packet received" );
                                        continue;
                                    }
                                    n = 0;
                                    if( bluetoothGatt != null && bluetoothGattCharacteristicReadWrite != null ) {
                                        n = 0;
                                        try {
                                            readBleLatch.await( BLE_lockTimeoutMs, TimeUnit.MILLISECONDS );
                                        } catch ( InterruptedException ex) {
                                            LogDump.ex("BLE bluetoothGatt read timeout", ex);
                                        }
                                        synchronized( dataBleTmp ) {
                                            // Copies at most the free space of buffer, then
                                            // empties dataBleTmp in either case.
                                            if( dataBleTmp.length > 0 && buffer.length - offset > 0 ) {
                                                n = dataBleTmp.length <= buffer.length - offset ? dataBleTmp.length : buffer.length - offset;
                                                System.arraycopy( dataBleTmp, 0, buffer, offset, n );
                                                dataBleTmp = new byte[0];
                                                lastTime = System.currentTimeMillis();
                                            }
                                        }
                                    } else if( bluetoothSocket != null ) {
                                        // Classic
                                        if( ( cmds.contains( "" ) || cmds.contains( "" ) ) &&
                                            ( SafetyTestApplication.getEmul_1ST_to_SE3() || SafetyTestApplication.getEmul_1ST_to_MHT() || SafetyTestApplication.getEmul_1ST_to_3HD() ) ) {
                                            // wait more for slow devices
                                            Thread.sleep( 100 );
                                        }
                                        // available() keeps the read from blocking, and n is
                                        // capped to the free space; with 30 bytes pending and 10
                                        // bytes free, 10 are read.
                                        n = bluetoothSocket.getInputStream().available();
                                        if( n > 0 ) {
                                            if( n > buffer.length - offset ) {
                                                n = buffer.length - offset;
                                            }
                                            n = bluetoothSocket.getInputStream().read( buffer, offset, n );
                                            lastTime = System.currentTimeMillis();
                                            String s = "???";
                                            try { s = new String( buffer, 0, offset + n, "US-ASCII" ); } catch( UnsupportedEncodingException e ) {}
                                            // In an emulation mode the real reply is checked by
                                            // its header or by the sent command, and a fixed reply
                                            // may be built to take its place.
                                            byte[] forceZeroReply = null;
                                            if( SafetyTestApplication.getEmul_1ST_to_SE3() && offset + n >= 3 ) {
                                                if( Util.checkHeader( buffer, Util.getStringasASCIIbytes( "Safet" ) ) ) {
                                                    LogDump.i( "ServerListenerThread run reading: Emul_1ST_to_SE3 from org IDN=<" + s + ">" );
                                                    forceZeroReply = Util.appendByteArray( Util.appendByteArrayCP1250( Util.appendByteArray( null, 19 ), "" ), 17 );
                                                } else if( Util.checkHeader( buffer, Util.getStringasASCIIbytes( "REM" ) ) ) {
                                                    if( cmds.contains( "" ) || cmds.contains( "" ) || cmds.contains( "" ) ) {
                                                        LogDump.i( "ServerListenerThread run reading: Emul_1ST_to_SE3 response MES!/TAS!/NTZ!" );
                                                        forceZeroReply = Util.appendByteArray( Util.appendByteArrayCP1250( Util.appendByteArray( null, 19 ), "" ), 17 );
                                                    } else if( cmds.contains( "ISO!" ) ) {
                                                        LogDump.i( "ServerListenerThread run reading: Emul_1ST_to_SE3 response ISO!" );
                                                        forceZeroReply = Util.appendByteArray( Util.appendByteArrayCP1250( Util.appendByteArray( null, 19 ), "" ), 17 );
                                                    } else if( cmds.contains( "" ) ) {
                                                        LogDump.i( "ServerListenerThread run reading: Emul_1ST_to_SE3 response WER!" );
                                                        forceZeroReply = Util.appendByteArray( Util.appendByteArrayCP1250( Util.appendByteArray( null, 19 ), "" ), 17 );
                                                    } else {
                                                        LogDump.i( "ServerListenerThread run reading: Emul_1ST_to_SE3 response ERR" );
                                                        forceZeroReply = Util.appendByteArrayCP1250( null, "" );
                                                    }
                                                }
                                            } else if( SafetyTestApplication.getEmul_1ST_to_MHT() && cmds.contains( "" ) ) {
                                                LogDump.i( "ServerListenerThread run reading: emulating Safetytest MHT from org IDN=<" + s + ">" );
                                                forceZeroReply = Util.appendByteArrayCP1250( null, "" );
                                                for( int fb = 0; fb < 8; fb++ )
                                                    forceZeroReply = Util.appendByteArray( forceZeroReply, 255 );
                                                forceZeroReply = Util.appendByteArrayCP1250( forceZeroReply, "" );
                                            } else if( SafetyTestApplication.getEmul_1ST_to_TGO() && cmds.contains( "" ) ) {
                                                LogDump.i( "ServerListenerThread run reading: emulating TG omni 1 from org IDN=<" + s + ">" );
                                                forceZeroReply = Util.appendByteArrayCP1250( null, "Safetytest 1ST MB, SN T0100036, OPT " );
                                                for( int fb = 0; fb < 8; fb++ )
                                                    forceZeroReply = Util.appendByteArray( forceZeroReply, 255 );
                                                forceZeroReply = Util.appendByteArrayCP1250( forceZeroReply, "" );
                                            } else if( SafetyTestApplication.getEmul_1ST_to_CA4() && cmds.contains( "" ) ) {
                                                LogDump.i( "ServerListenerThread run reading: emulating C.A 6104 from org IDN=<" + s + ">" );
                                                forceZeroReply = Util.appendByteArrayCP1250( null, "" );
                                                for( int fb = 0; fb < 8; fb++ )
                                                    forceZeroReply = Util.appendByteArray( forceZeroReply, 255 );
                                                forceZeroReply = Util.appendByteArrayCP1250( forceZeroReply, "" );
                                            } else if( SafetyTestApplication.getEmul_1ST_to_CA8() && cmds.contains( "" ) ) {
                                                LogDump.i( "ServerListenerThread run reading: emulating C.A 6108 from org IDN=<" + s + ">" );
                                                forceZeroReply = Util.appendByteArrayCP1250( null, "" );
                                                for( int fb = 0; fb < 8; fb++ )
                                                    forceZeroReply = Util.appendByteArray( forceZeroReply, 0 );
                                                forceZeroReply = Util.appendByteArrayCP1250( forceZeroReply, "" );
                                            } else if( SafetyTestApplication.getEmul_1ST_to_MLP() && cmds.contains( "" ) ) {
                                                LogDump.i( "ServerListenerThread run reading: emulating MLP from org IDN=<" + s + ">" );
                                                byte[] b1 = Util.appendByteArrayCP1250( null, "METRALINE PAT, SN GLUA0113, OPT " );
                                                b1 = Util.appendByteArray( b1, new byte[] {} );
                                                forceZeroReply = Util.appendByteArrayCP1250( b1, "" );
                                            } else if( SafetyTestApplication.getEmul_1ST_to_HT7() && cmds.contains( "" ) ) {
                                                LogDump.i( "ServerListenerThread run reading: emulating HT7 from org IDN=<" + s + ">" );
                                                forceZeroReply = Util.appendByteArrayCP1250( null, "Safetytest, SN HTM00000, OPT " );
                                                for( int fb = 0; fb < 8; fb++ )
                                                    forceZeroReply = Util.appendByteArray( forceZeroReply, 255 );
                                                forceZeroReply = Util.appendByteArrayCP1250( forceZeroReply, "" );
                                            } else if( SafetyTestApplication.getEmul_1ST_to_TG2() && cmds.contains( "" ) ) {
                                                LogDump.i( "ServerListenerThread run reading: emulating TG basic 2 from org IDN=<" + s + ">" );
                                                forceZeroReply = Util.appendByteArrayCP1250( null, "" );
                                                for( int fb = 0; fb < 8; fb++ )
                                                    forceZeroReply = Util.appendByteArray( forceZeroReply, 255 );
                                                forceZeroReply = Util.appendByteArrayCP1250( forceZeroReply, "" );
                                                forceZeroReply = Util.appendByteArray( forceZeroReply, new byte[] {} );
                                            } else if( SafetyTestApplication.getEmul_1ST_to_OMS() && cmds.contains( "" ) ) {
                                                LogDump.i( "ServerListenerThread run reading: emulating OMS from org IDN=<" + s + ">" );
                                                forceZeroReply = Util.appendByteArrayCP1250( null, "" );
                                                for( int fb = 0; fb < 8; fb++ )
                                                    forceZeroReply = Util.appendByteArray( forceZeroReply, 255 );
                                                forceZeroReply = Util.appendByteArrayCP1250( forceZeroReply, "" );
                                            } else if( SafetyTestApplication.getEmul_1ST_to_3HD() && cmds.contains( "" ) ) {
                                                LogDump.i( "ServerListenerThread run reading: emulating Safetytest 3HD from org IDN=<" + s + ">" );
                                                forceZeroReply = Util.appendByteArrayCP1250( null, "Safetytest 1ST, SN X0100036, OPT " );
                                                // fbLen marks where the eight appended bytes start;
                                                // the third and fourth of them are then overwritten.
                                                int fbLen = forceZeroReply.length;
                                                for( int fb = 0; fb < 8; fb++ )
                                                    forceZeroReply = Util.appendByteArray( forceZeroReply, 255 );
                                                forceZeroReply[ fbLen + 3 ] = 0x30;
                                                forceZeroReply[ fbLen + 2 ] = (byte) 0xBF;
                                                forceZeroReply = Util.appendByteArrayCP1250( forceZeroReply, "" );
                                            } else if( SafetyTestApplication.getEmul_1ST_to_1LR() && cmds.contains( "" ) ) {
                                                LogDump.i( "ServerListenerThread run reading: emulating Safetytest 1LR from org IDN=<" + s + ">" );
                                                forceZeroReply = Util.appendByteArrayCP1250( null, "Safetytest 1LT R, SN UL100000, OPT " );
                                                for( int fb = 0; fb < 8; fb++ )
                                                    forceZeroReply = Util.appendByteArray( forceZeroReply, new byte[] {} );
                                                forceZeroReply = Util.appendByteArrayCP1250( forceZeroReply, "" );
                                            } else if( SafetyTestApplication.getEmul_1ST_to_1LR() && cmds.contains( "" ) ) {
                                                LogDump.i( "ServerListenerThread run reading: emulating Safetytest 1LR cmd RSR" );
                                                byte[] b1 = Util.appendByteArrayCP1250( null, "" );
                                                b1 = Util.appendByteArray( b1, new byte[] {} );
                                                forceZeroReply = Util.appendByteArrayCP1250( b1, "\r\n" );
                                            } else if( SafetyTestApplication.getEmul_1ST_to_3HD() && cmds.contains( "" ) ) {
                                                LogDump.i( "ServerListenerThread run reading: emulating Safetytest 3HD MNS (BluetoothMNS U1=231.1V, U2=232.2V, U3=233.3V, I1=1.123A, I2=1.234A, I3=1.345A, P2=251W, P3=282W, P1=313W, It=0.111mA, Id=0.222mA)" );
                                                byte[] b1 = Util.appendByteArrayCP1250( null, "" );
                                                b1 = Util.appendByteArray( b1, new byte[] {} );
                                                forceZeroReply = Util.appendByteArrayCP1250( b1, "\r\n" );
                                            }
                                            // A built reply replaces what was read: it is copied
                                            // from index 0, n becomes its length and offset
                                            // resets, so bytes collected earlier for this message
                                            // are overwritten.
                                            if( forceZeroReply != null && forceZeroReply.length > 0 ) {
                                                n = forceZeroReply.length;
                                                System.arraycopy( forceZeroReply, 0, buffer, 0, n );
                                                forceZeroReply = null;
                                                offset = 0;
                                            }
                                        }
                                    } else if( ftDevice != null ) {
                                        // USB
                                        n = ftDevice.getQueueStatus();
                                        LogDump.d( "ServerListenerThread run reading: USB n=" + n );
                                        if( n > 0 ) {
                                            int space = buffer.length - offset;
                                            if( n > space )
                                                n = space;
                                            int rd = ftDevice.read( bufRdHl, n );
                                            if( rd > 0 && rd <= n )
                                                System.arraycopy( bufRdHl, 0, buffer, offset, rd );
                                            lastTime = System.currentTimeMillis();
                                            n = rd;
                                        }
                                    }
                                    if( n > 0 ) {
                                        String sHex = "";
                                        for( int b = 0; b < n; b++ ) {
                                            sHex += String.format( "", buffer[ offset + b ] );
                                        }
                                        LogDump.i( "ServerListenerThread run reading: BLUETOOTH_READ org HEX n=" + n + " " + sHex );

                                        // Filtering applies to SE3 devices and to the command
                                        // checked here. For that command it is skipped unless the
                                        // collected text contains the GMN reply text.
                                        if( cmds.contains( "" ) || SafetyTestApplication.isConnectedMeterTypeSE3() ) {
                                            boolean skipFilter = false;
                                            if( cmds.contains( "" ) )
                                                skipFilter = true;
                                            if( skipFilter ) {
                                                String sOut = "";
                                                try { sOut = new String( buffer, 0, offset + n, "US-ASCII" ); } catch( UnsupportedEncodingException e ) { e.printStackTrace(); }
                                                if( sOut.toUpperCase().contains( "GMN;SECUTEST" ) )
                                                    skipFilter = false;
                                            }
                                            if( !skipFilter ) {
                                                // Drop XON/XOFF bytes; a "GMN;SECUTEST" reply is cut after its first CrLf
                                                int end = offset + n;
                                                String sFlt = "";
                                                try { sFlt = new String( buffer, 0, end, "US-ASCII" ); } catch( Exception e ) { }
                                                boolean isGmnReply = sFlt.toUpperCase().contains( "GMN;SECUTEST" );
                                                int offsOld = offset;
                                                int j = 0;
                                                byte lastHl = 0;
                                                boolean skipRest = false;
                                                for( int b = 0; b < end; b++ ) {
                                                    byte bAct = buffer[ b ];
                                                    if( !skipRest && bAct != 0x11 && bAct != 0x13 ) {
                                                        if( isGmnReply && chkCrLf && lastHl == '\r' && bAct == '\n' ) {
                                                            skipRest = true;
                                                        }
                                                        bufRdHl[ j++ ] = bAct;
                                                        lastHl = bAct;
                                                    } else if( b < offset ) {
                                                        offsOld--;
                                                    } else {
                                                        n--;
                                                    }
                                                }
                                                // The new byte count is everything kept minus the
                                                // kept old bytes (4 - 2 = 2 in the example above),
                                                // so offset + n again equals the length of the
                                                // compacted data.
                                                n = j - offsOld;
                                                if( j > 0 )
                                                    System.arraycopy( bufRdHl, 0, buffer, 0, j );
                                                offset = offsOld;
                                            }
                                        }
                                    }

                                    if( n > 0 ) {
                                        // Without CR LF checking, any data counts as a reply; with
                                        // it, only a completed line found by checkLastCrLf sets
                                        // messageReceived.
                                        if( !chkCrLf )
                                            messageReceived = true;
                                        String sHL = LogDump.makeHexAsciLog( buffer, offset, n );
                                        offset = offset + n;
                                        LogDump.i( "ServerListenerThread run reading: BLUETOOTH_READ after corr n=" + n + " <" + sHL + ">" );
                                        // SE3 without CR LF checking pauses 100 ms after each
                                        // chunk so the next pass can see whether more arrives; an
                                        // empty pass after data then ends the read.
                                        if( SafetyTestApplication.isConnectedMeterTypeSE3() && !chkCrLf )
                                            Thread.sleep( 100 );
                                    } else {
                                        // Wait for more data
                                        if( SafetyTestApplication.isConnectedMeterTypeSE3() && !chkCrLf && offset > 0 ) {
                                            LogDump.i( "ServerListenerThread run reading: SE3 finished by n=0, offset=" + offset + "" + messageReceived );
                                            done = true;
                                        } else {
                                            Thread.sleep( 50 );
                                        }
                                    }
                                }
                                // There are three outcomes. No reply calls onMessageTimeout. A
                                // reply starting with ERR only sets the ERR flag, which can skip a
                                // later command, and does not call the message. Any other reply
                                // goes to onReplyMessage as a copy of exactly offset bytes. Data
                                // collected without messageReceived being set, such as an
                                // unfinished line, is not delivered.
                                lastTime = System.currentTimeMillis();

                                // reply
                                if( !messageReceived ) {
                                    LogDump.i( "ServerListenerThread run reading: timeout" );
                                    msg.onMessageTimeout();
                                } else if( offset >= 3 && buffer[ 0 ] == 'E' && buffer[ 1 ] == 'R' && buffer[ 2 ] == 'R' ) {
                                    SafetyTestApplication.setWasIdiffERR( 1 );
                                    LogDump.i( "ServerListenerThread run reading: dev answered 'ERR'" );
                                } else if( offset > 0 ) {
                                    byte[] respPacket = new byte[ offset ];
                                    System.arraycopy( buffer, 0, respPacket, 0, offset );
                                    if( !msg.onReplyMessage( respPacket, ConnectionAdapter.this ) ) {
                                        LogDump.d( "ServerListenerThread run reading: onReplyMessage=ERR" );
                                    } else {
                                        LogDump.d( "ServerListenerThread run reading: onReplyMessage=OK" );
                                    }
                                }
                                Arrays.fill( buffer, 0, offset, (byte) 0 );
                            } catch( Exception e ) {
                                // Any exception while sending or reading is rethrown, ending the
                                // command loop and with it the connection; no retry is made.
                                lastTime = System.currentTimeMillis();
                                LogDump.ex( "ServerListenerThread run reading: Exception bytesRead=" + n + " offset=" + offset, e );
                                throw new Exception( e );
                            }
                        } catch( Exception ex ) {
                            LogDump.w( "ServerListenerThread run: cmd-loop" + ex );
                            throw new Exception( ex );
                        }
                    }
                }
                threadForlistenerThread.interrupt();
                throw new InterruptedException();
            } catch( Exception ex0 ) {
                LogDump.w( "ServerListenerThread main run-thread:" + ex0 );
            }
            // Stop
            threadForlistenerThread  = null;
            // Cleared so that a later listener may run and disconnect's wait loop can end.
            threadForlistenerThreadIsRunning = false;

            LogDump.i( "ServerListenerThread run: after cmd-loop stopped, stat = " + connectionStatus );
            synchronized( lockConnectionStatus ) {
                LogDump.d( "ServerListenerThread run: this=" + this + " after cmd-loop stopped 2, stat = " + connectionStatus );
                // Only a stop this thread caused itself, with the status still connected or
                // running, closes the adapter; disconnect and failures have already set
                // disconnected or error and are left alone. Calling CloseConnectionAdapter while
                // holding lockConnectionStatus works because disconnect takes the same reentrant
                // lock on this thread.
                if( connectionStatus != ConnectionStatus.CONNSTAT_disconnected && connectionStatus != ConnectionStatus.CONNSTAT_error ) {
                    if( connectionStatus != ConnectionStatus.CONNSTAT_disconnected ) {
                        LogDump.i( "ServerListenerThread run: CloseConnection after cmd-loop stopped" );
                        connectionStatus = ConnectionStatus.CONNSTAT_stopped;
                        CloseConnectionAdapter();
                    } else {
                        LogDump.i( "ServerListenerThread run: set CONNSTAT_stopped after cmd-loop stopped" );
                        connectionStatus = ConnectionStatus.CONNSTAT_stopped;
                    }
                }
            }
            LogDump.d( "end ServerListenerThread run" );
        }
    }

    //----------------------------------
    //--- Adding message to stack queue ---
    public void addMessageToSendQueue( ConnectionAsyncMessage messageToAdd ) {
        // Needs a listener object, which exists only after a successful initiate_connect; the
        // static AddMessageToSendQueue ensures this by checking for running first. Messages
        // offered during a disconnect are dropped with a log line.
        LogDump.i( "ConnectionAdapter addMessageToSendQueue message=" + messageToAdd.getCmdText() );
        if( listenerThreadClassObj.disconnectFlag.get() ) {
            LogDump.e( "ConnectionAdapter The Adapter is disconnecting - no more message allowed" );
            return;
        }
        listenerThreadClassObj.messageStack.add( messageToAdd );
    }

    /**
     * Number of messages still waiting; it has the same precondition as addMessageToSendQueue.
     */
    public int queueSize() {
        return listenerThreadClassObj.messageStack.size();
    }

    /**
     * Drops stale input before a new command so an old reply is not taken for the new one. BLE
     * empties dataBleTmp, classic reads and discards whatever is available for at most 1000 ms,
     * and USB asks the library to purge. Errors are ignored.
     */
    void purgeInput() {
        byte[] buf = new byte[ 24566 ];
        try {
            if( bluetoothGatt != null && bluetoothGattCharacteristicReadWrite != null ) {
                synchronized( dataBleTmp ) {
                    if( dataBleTmp.length > 0 )
                        dataBleTmp = new byte[0]; // purge
                }
            } else if( bluetoothSocket != null ) {
                long startTime = System.currentTimeMillis();
                while( System.currentTimeMillis() - startTime < 1000 ) {
                    int n = bluetoothSocket.getInputStream().available();
                    if( n <= 0 )
                        break;
                    if( n > buf.length )
                        n = buf.length;
                    bluetoothSocket.getInputStream().read( buf, 0, n );
                }
            } else if( ftDevice != null ) {
                ftDevice.purge( (byte)3 );
            }
        } catch( Exception e ) {
        }
    }

    /**
     * Closes the input stream, the output stream and the socket each in its own try, so one
     * failing close does not skip the others; bluetoothSocket is cleared in finally. Closing the
     * socket also aborts a connect() blocked on it.
     */
    private void closeBluetoothSocket() {
        if( bluetoothSocket != null ) {
            try {
                LogDump.i( "ConnectionAdapter Disconnecting BT device: " + device.getBluetoothDeviceExt().btDevice().getAddress() );
                LogDump.d( "ConnectionAdapter Disconnecting BT device InputStream" );
                InputStream is = bluetoothSocket.getInputStream();
                if( is != null ) {
                    try
                    {
                        is.close();
                    }catch( Exception e ) {
                        e.printStackTrace();
                    }
                }
                LogDump.d( "ConnectionAdapter Disconnecting BT device OutputStream" );
                OutputStream os = bluetoothSocket.getOutputStream();
                if( os != null ) {
                    try
                    {
                        os.close();
                    }catch( Exception e ) {
                        e.printStackTrace();
                    }
                }
                LogDump.d( "ConnectionAdapter Disconnecting BT device close" );
                bluetoothSocket.close();
                LogDump.d( "ConnectionAdapter Disconnecting BT device after close" );
            } catch( Exception e ) {
                e.printStackTrace();
            } finally {
                bluetoothSocket = null;
            }
        }
    }

    /**
     * Closes the USB device if it is still open; the ftDevice field itself keeps its value.
     */
    private void closeFtDeviceSocket() {
        if( ftDevice != null ) {
            LogDump.i( "ConnectionAdapter Disconnecting USB device: " + device.getFtdiUsbDevice().getName() );
            try {
                if( ftDevice.isOpen() )
                    ftDevice.close();
            } catch( Exception e ) {
                e.printStackTrace();
            }
        }
    }
}
