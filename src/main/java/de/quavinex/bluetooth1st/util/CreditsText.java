/*
 * Builds an About page as HTML and shows it in a WebView. prepareCreditsHTML assembles the page
 * from string resources picked by the selected meter type, falling back to the app name when the
 * type is not valid. It writes the page into the app's private files folder and keeps that path in
 * the static outFilename. setCreditsAndVer then sets up the WebView of the given activity and
 * loads that file, so prepareCreditsHTML must run first in the same process. mailto: and tel:
 * links, and links that ask for a new window, are handed to outside apps through ACTION_VIEW
 * intents, and any other link loads in the same view.
 */
package de.quavinex.bluetooth1st.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;

import java.io.File;

public class CreditsText {

	static String outFilename = "";

	public static void prepareCreditsHTML(Context con) {
		// Masking with 0xFFFFFF drops the alpha byte so only RGB reaches the hex text; for
		// example, an opaque 0xFF6A1B9A gives 6a1b9a.
		String html = "<!DOCTYPE html><html>"
				+ "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
				+ "<style>body {  overflow:hidden;  width:100%;  -webkit-box-sizing: border-box;     -moz-box-sizing: border-box;          box-sizing: border-box;  white-space: nowrap;}</style>"
				+ "</head><body bgcolor=\"#" + Integer.toHexString(con.getResources().getColor(R.color.safetytest_violet) & 0xFFFFFF) + "\">"
				+ "<table border=\"0\" " + "cellpadding=\"0\" cellspacing=\"5\" width=\"100%\">" + "<tr><td border=\"1\"><br/>";

		if (SafetyTestApplication.isSelectedMeterTypeOK())
			html += "<b>" + con.getString(SafetyTestApplication.getCurrR_DscrDev()) + "</b><br/><br/>";
		else
			html += "<b>" + con.getString(R.string.app_name) + "</b><br/><br/>";

		html += con.getString(SafetyTestApplication.getCurrR_Credits_html_01()) + "<br/>";
		html += con.getString(SafetyTestApplication.getCurrR_Credits_html_02()) + "<br/>";
		html += con.getString(SafetyTestApplication.getCurrR_Credits_html_03()) + "<br/>";
		html += con.getString(SafetyTestApplication.getCurrR_Credits_html_04()) + "<br/>";
		html += con.getString(SafetyTestApplication.getCurrR_Credits_html_05()) + "<br/>";
		html += con.getString(SafetyTestApplication.getCurrR_Credits_html_06()) + "<br/>";
		html += con.getString(SafetyTestApplication.getCurrR_Credits_html_07()) + "<br/>";
		html += con.getString(SafetyTestApplication.getCurrR_Credits_html_08()) + "";

		if (SafetyTestApplication.isSelectedMeterTypeOK()) {
			html += "<br/><br/><a href=\"" + con.getString(SafetyTestApplication.getCurrR_Credits_html_www_lnk()) + "\" target=\"_blank\">"
					+ con.getString(SafetyTestApplication.getCurrR_Credits_html_www_txt()) + "</a>"
					+ "<br/><a href='tel:" + con.getString(SafetyTestApplication.getCurrR_Credits_html_tel_num()) + "'>Tel: "
					+ con.getString(SafetyTestApplication.getCurrR_Credits_html_tel_txt()) + "</a>"
					+ "<br/><a href=\"mailto:" + con.getString(SafetyTestApplication.getCurrR_Credits_html_email()) + "?"
					+ "subject=" + con.getString(R.string.credits_html_email01)
					+ "&body=" + con.getString(R.string.credits_html_email02) + " " + con.getString(SafetyTestApplication.getCurrR_DscrDev())
					+ "\">" + con.getString(R.string.credits_html_email03)
					+ "</a><br/><br/>";
			// The img src is a bare file name, so it resolves against the folder the page itself
			// is saved in, which is the same private files folder that picHtmlWidthFromFile reads
			// the logo from.
			html += "<img src=\"" + SafetyTestApplication.getCurrR_LOGOfilename() + "\" alt=\"logo\" " +
					"width=\""
					+ Util.picHtmlWidthFromFile(con, con.getFilesDir() + File.separator + SafetyTestApplication.getCurrR_LOGOfilename(), 200, 62)
					+ "px\"/>";
		}
		
		html += "<br/>";
		// &nbsp; is not collapsed, so together with white-space:nowrap this row is at least 63
		// spaces wide.
		for (int i = 0; i < 63; i++)
			html += "&nbsp;";
		
		html += "<br/>";
		html += "Ver. " + con.getString(R.string.version_string) + " 3.729";

		// The red banner appears only when the active limit equals the IER500 value of 5.
		if (SafetyTestApplication.IER_limit_ON_OFF() == Constants.IER_limit_ON_OFF_500)
			html += "<br/><div style=\"color:#FF0000\" align=\"center\"><b>Spec Limit IER=500</b></div>";
		html += "</td></tr></table></body></html>";
		html = Util.ConvertNationalCharsInHTML(html);
		// Any failure while opening or writing is logged and swallowed, so the caller keeps
		// running.
		try {
			outFilename = con.getFilesDir() + File.separator + Constants.CreditsHtmlFilename;
			// openFileOutput with MODE_PRIVATE overwrites an existing file, so each call replaces
			// the previous page instead of appending to it.
			Util.writeAsciiAsIbm850ToOutputStream(html, con.openFileOutput(Constants.CreditsHtmlFilename, Context.MODE_PRIVATE));
		} catch (Exception e) {
			LogDump.ex("CreditsText", e);
		}
	}

	public static void setCreditsAndVer(Activity act) {
		SizeAdjuster.adjustWebViewSize(act);
		WebView webview2 = (WebView) act.findViewById(R.id.menu_credits_info);
		webview2.getSettings().setDefaultTextEncodingName("UTF-8");
		webview2.getSettings().setBuiltInZoomControls(true);
		webview2.getSettings().setAllowContentAccess(true);
		webview2.getSettings().setAllowFileAccess(true);
		webview2.getSettings().setSupportMultipleWindows(true);
		// Links with target=_blank, such as the web link on the page, arrive here because multiple
		// windows are enabled. The URL comes from the hit test of the tapped element, and
		// returning false tells the WebView that no new window was created.
		webview2.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
				// called when a link wants to open a new window
				String data = view.getHitTestResult().getExtra(); // Here you have your URL inside data variable.
				Context context = view.getContext();
				// open the link in an outside app
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
				context.startActivity(browserIntent);

				return false;
			}
		});
		
		webview2.setWebViewClient(new myWebViewClient());
		webview2.loadUrl("file://" + outFilename);
		webview2.getSettings().setLoadWithOverviewMode(true);
		// The initial scale is given in percent, and together with overview mode and a wide
		// viewport it lets the page start zoomed out to its full width.
		webview2.setInitialScale(10);
		webview2.getSettings().setUseWideViewPort(true);
	}

	/**
	 * Returning true means the app handles each URL itself: mailto: and tel: go to outside apps,
	 * and any other URL is loaded into this same view by an explicit loadUrl.
	 */
	private static class myWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("mailto:") || url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				view.getContext().startActivity(intent);
			} else {
				// Stay within this webview and load the url
				view.loadUrl(url);
			}
			return true;
		}
	}
}
