/*
 * STAND-IN for an open FTDI USB device of the D2xx driver (see D2xxManager for how a stand-in tester
 * attaches). It moves bytes only: write goes to the tester's stream, getQueueStatus and read take
 * what the tester sent. The line settings (bit mode, baud rate, data format, flow control, DTR, RTS)
 * have no wire to act on; they succeed while the device is open.
 */
package com.ftdi.j2xx;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FT_Device {

	private final InputStream fromDevice;
	private final OutputStream toDevice;
	private volatile boolean open = true;

	FT_Device(InputStream fromDevice, OutputStream toDevice) {
		this.fromDevice = fromDevice;
		this.toDevice = toDevice;
	}

	public boolean isOpen() {
		return open;
	}

	public void close() {
		open = false;
	}

	public boolean setBitMode(byte mask, byte bitMode) {
		return open;
	}

	public boolean setBaudRate(int baudRate) {
		return open;
	}

	public boolean setDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
		return open;
	}

	public boolean setFlowControl(short flowControl, byte xon, byte xoff) {
		return open;
	}

	public boolean setDtr() {
		return open;
	}

	public boolean setRts() {
		return open;
	}

	/** Returns the number of bytes written, or -1. */
	public int write(byte[] data) {
		if (!open) {
			return -1;
		}
		try {
			toDevice.write(data);
			toDevice.flush();
			return data.length;
		} catch (IOException e) {
			return -1;
		}
	}

	/** Returns the number of bytes waiting to be read, or -1. */
	public int getQueueStatus() {
		if (!open) {
			return -1;
		}
		try {
			return fromDevice.available();
		} catch (IOException e) {
			return -1;
		}
	}

	/** Reads up to length bytes; returns the number read, or -1. */
	public int read(byte[] data, int length) {
		if (!open) {
			return -1;
		}
		int n = 0;
		try {
			while (n < length) {
				int rd = fromDevice.read(data, n, length - n);
				if (rd < 0) {
					break;
				}
				n += rd;
			}
		} catch (IOException e) {
			return n > 0 ? n : -1;
		}
		return n;
	}

	/** Bit 1 purges the receive side: the bytes waiting from the device are dropped. Nothing waits on the send side. */
	public boolean purge(byte flags) {
		if (!open) {
			return false;
		}
		if ((flags & 1) != 0) {
			try {
				int n = fromDevice.available();
				while (n > 0) {
					fromDevice.skip(n);
					n = fromDevice.available();
				}
			} catch (IOException e) {
				return false;
			}
		}
		return true;
	}
}
