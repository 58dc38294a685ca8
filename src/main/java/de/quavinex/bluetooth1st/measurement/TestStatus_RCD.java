package de.quavinex.bluetooth1st.measurement;

/**
 * Class to memorize the states of RCD measurements
 */
public class TestStatus_RCD {

	
	/** status of RCD test: **/
	public enum testStatusVal {
		notStarted, // gerät wurde erkannt, aber test wurde nicht bearbeitet
		msgWait, // test in Warteschlange
		msgToSwitchON, // Fehlermeldung erscheint aufzufordernd Gerät einzuschalten 
		msgPending, // test läuft, Anzeige Warte-Dialog
		msgMeasuring, // test läuft
		msgNotSwitchedON, // erkannt, dass Gerät nicht eingeschaltet wurde
		testF, // test fehlgeschlagen
		testOK, // test erfolgreich
		pressedRESET, // RESET für gerät wurde gedrückt
		errRCD // ein weitere Fehler (Bluetooth-Fehler...)
	}

	/**
	 * Every new status object starts as notStarted.
	 */
	private testStatusVal testStatus= testStatusVal.notStarted;
	public testStatusVal getStatus () { return testStatus; }
	public boolean isStatus (testStatusVal val) { return testStatus==val; }
	public void setStatus (testStatusVal val) { testStatus= val; }
	
	private boolean testPrevOK= true; 
	public boolean isPrevOK () { return testPrevOK; }  // für den Vorgänge: test wg Netzschalter
	/**
	 * Sticky AND. Once any status passed in is not testOK, isPrevOK stays false. For example,
	 * testOK then testF then testOK ends as false.
	 */
	public void setPrevOK (testStatusVal statusPrev) { if (testPrevOK) testPrevOK= statusPrev==testStatusVal.testOK ;  }  // für den Vorgänge: test wg Netzschalter

}
