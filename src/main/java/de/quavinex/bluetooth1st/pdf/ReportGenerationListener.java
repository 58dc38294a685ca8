/*
 * Converts a report-template placeholder name into the text that replaces it.
 */
package de.quavinex.bluetooth1st.pdf;

public interface ReportGenerationListener {
	String transform(String placeholder);
}
