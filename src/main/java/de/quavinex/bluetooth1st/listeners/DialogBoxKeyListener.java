/*
 * A one-method callback interface whose implementers supply onDialogBackPressed, which takes no
 * arguments.
 */
package de.quavinex.bluetooth1st.listeners;

public interface DialogBoxKeyListener {
	public void onDialogBackPressed();
}
