package de.quavinex.bluetooth1st.bluetooth.tester;

/**
 * A tester found on USB: its index in the FTDI device list and the description the chip reports.
 * Two entries are equal when both index and description match.
 */
public class FtdiUsbDevice {

	private final int index;
	private final String name;

	public FtdiUsbDevice(int index, String description) {
		this.index = index;
		this.name = description;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		FtdiUsbDevice other = (FtdiUsbDevice) obj;
		return index == other.index && (name == null ? other.name == null : name.equals(other.name));
	}

	@Override
	public int hashCode() {
		return 31 * index + (name == null ? 0 : name.hashCode());
	}
}
