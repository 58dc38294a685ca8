/*
 * Builds and edits the customer settings list. populateListFromDB loads the last used customer
 * number and its stored record, then creates one CustomerSettingItem per CustomerSettingType and
 * keeps each item in both the adapter list and itemsByType. getView draws a row for each item, and
 * setListener attaches a click handler that opens either a text-entry dialog or a single-choice
 * country dialog. Both dialogs write the new value back into the same item objects and call
 * notifyDataSetChanged to redraw. getResult and getResultItem hand those items to the caller, so
 * populateListFromDB must run first, because itemsByType starts empty.
 */
package de.quavinex.bluetooth1st.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.FullScreenActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.db.ApplianceDataSource;
import de.quavinex.bluetooth1st.db.CustomerData;
import de.quavinex.bluetooth1st.db.CustomerDataSource;
import de.quavinex.bluetooth1st.db.DefaultRepository;
import de.quavinex.bluetooth1st.enumerate.CustomerSettingItemType;
import de.quavinex.bluetooth1st.enumerate.CustomerSettingType;
import de.quavinex.bluetooth1st.list_items.CustomerSettingItem;
import de.quavinex.bluetooth1st.list_items.UIItemsDimensions;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.Constants;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.SizeAdjuster;
import de.quavinex.bluetooth1st.util.Util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CustomerSettingsListAdapter extends ArrayAdapter<CustomerSettingItem> {

	/**
	 * Hosting activity, used for inflating rows, looking up the top-panel info text and running
	 * the alert wrapper dialogs.
	 */
	private FullScreenActivity activity;

	/**
	 * Layout passed to the superclass only; each row picks its real layout in getItemViewResource.
	 */
	private static final int viewResourceId = R.layout.appliance_settings_list_item_text;
	/**
	 * View id given to the EditText that each text dialog creates.
	 */
	private static final int TEXT_ID = 0;

	/**
	 * One entry per CustomerSettingType, filled by populateListFromDB; a later put for the same
	 * type replaces the earlier item.
	 */
	private Map<CustomerSettingType, CustomerSettingItem> itemsByType = new HashMap<CustomerSettingType, CustomerSettingItem>();

	/**
	 * Shared source of the row height applied in getView.
	 */
	private static final UIItemsDimensions dim = SafetyTestApplication
			.getUiItemsDimensions();

	public CustomerSettingsListAdapter(FullScreenActivity activity) {
		super(activity, viewResourceId);
		this.activity = activity;
	}

	/**
	 * Returns the loaded CustomerData, or null when the last customer number is empty, the data
	 * source fails to open or no record matches. In each of those cases every field except the
	 * country starts as an empty string.
	 */
	public CustomerData populateListFromDB() {

		String cn = SafetyTestApplication.getLastCustomerNumber();
		CustomerDataSource dscust = null;
		CustomerData cd = null;
		// With an empty number the database is never opened and cd stays null.
		if (cn.length() > 0) {
			dscust = new CustomerDataSource(activity,
					DefaultRepository.getInstance(activity));
			if (dscust.open()) {
				cd = dscust.getFoundCustomerData(cn, null);
				dscust.close();
			}
		}

		// The number stays editable unless a customer record exists and at least one appliance is
		// stored under that number. If the appliance source fails to open, the flag keeps its true
		// value.
		boolean allowIDEdit = true;
		if (cd != null) {
			// check if a appliance exist
			ApplianceDataSource dsdev = new ApplianceDataSource(activity,
					DefaultRepository.getInstance(activity));
			if (dsdev.open()) {
				if (dsdev.getFoundApplianceData(cn, null) != null)
					allowIDEdit = false;
				else
					allowIDEdit = true;
				dsdev.close();
			}
		} else
			allowIDEdit = true; // no customer exist

		CustomerSettingItem csi;

		// Rows appear in the declaration order of the enum, with exactly one item per constant.
		for (CustomerSettingType type : CustomerSettingType.values()) {
			csi = new CustomerSettingItem();

			csi.setStringValue("");
			csi.setType(type);
			// This 100-character limit remains only for constants that reach the default branch;
			// every named case overwrites it.
			csi.setTextLimit(100);

			switch (type) {
			case NUMBER:
				String key = cn;
				csi.setStringValue(key);
				int tl = CustomerDataSource.TextLimitByType(CustomerDataSource.columnType.CustomerNumber);
				csi.setTextLimit(tl);

				// The chosen item type is stored on the shared enum constant itself, and getView,
				// setListener, getItemViewType and openDialogTEXTDLG all read it back through
				// type.getType().
				if (allowIDEdit) {
					// number can still be edited
					type.setType(CustomerSettingItemType.TEXTDLG);
				} else {
					// appliances exist for this number, keep it fixed
					type.setType(CustomerSettingItemType.TEXT_DISABLED);
				}
				break;
			case NAME:
				if (cd != null)
					csi.setStringValue(cd.getCustomerName());
				csi.setTextLimit(CustomerDataSource.TextLimitByType(CustomerDataSource.columnType.CustomerName));
				break;
			case CONTACT:
				if (cd != null)
					csi.setStringValue(cd.getContact());
				csi.setTextLimit(CustomerDataSource.TextLimitByType(CustomerDataSource.columnType.Contact));
				break;
			case STREET:
				if (cd != null)
					csi.setStringValue(cd.getStreet());
				csi.setTextLimit(CustomerDataSource.TextLimitByType(CustomerDataSource.columnType.Street));
				break;
			case ZIP:
				if (cd != null)
					csi.setStringValue(cd.getZIP());
				csi.setTextLimit(CustomerDataSource.TextLimitByType(CustomerDataSource.columnType.ZIP));
				break;
			case CITY:
				if (cd != null)
					csi.setStringValue(cd.getCity());
				csi.setTextLimit(CustomerDataSource.TextLimitByType(CustomerDataSource.columnType.City));
				break;
			case COUNTRY:
				String cc = "";
				// When the stored country is empty, or no list entry contains it, index 8 of
				// Constants.countryList is shown.
				int ic = 8; // default entry of the country list
				if (cd != null)
					cc = cd.getCountry();

				if (cc.length() > 0) {
					int i = 0;
					// Substring match that stops at the first hit: if the stored text occurs
					// inside entries 3 and 5, index 3 wins.
					for (String ctr : Constants.countryList) {
						if (ctr.contains(cc)) {
							ic = i;
							break;
						}
						i++;
					}
				}
				csi.setStringValue(Constants.countryList[ic]);
				csi.setTextLimit(CustomerDataSource.TextLimitByType(CustomerDataSource.columnType.Country));
				break;
			case TEL:
				if (cd != null)
					csi.setStringValue(cd.getTel());
				csi.setTextLimit(CustomerDataSource.TextLimitByType(CustomerDataSource.columnType.Tel));
				break;
			case FAX:
				if (cd != null)
					csi.setStringValue(cd.getFax());
				csi.setTextLimit(CustomerDataSource.TextLimitByType(CustomerDataSource.columnType.Fax));
				break;
			case EMAIL:
				if (cd != null)
					csi.setStringValue(cd.getEmail());
				csi.setTextLimit(CustomerDataSource.TextLimitByType(CustomerDataSource.columnType.Email));
				break;
			case REMARK:
				if (cd != null)
					csi.setStringValue(cd.getRemark());
				csi.setTextLimit(CustomerDataSource.TextLimitByType(CustomerDataSource.columnType.Remark));
				break;
			default:
				break;
			}

			// Each item goes into the adapter list for display and into itemsByType for lookup by
			// type.
			add(csi);

			itemsByType.put(type, csi);
		}
		return cd;
	}

	/**
	 * Builds a new map keyed by each item's own type, so it holds as many entries as itemsByType.
	 * The items are the same objects the dialogs edited, not copies.
	 */
	public Map<Serializable, CustomerSettingItem> getResult() {
		Map<Serializable, CustomerSettingItem> res = new HashMap<Serializable, CustomerSettingItem>();

		for (CustomerSettingItem csi : itemsByType.values()) {
			res.put(csi.getType(), csi);
		}
		return res;
	}

	/**
	 * Returns null before populateListFromDB has run.
	 */
	public CustomerSettingItem getResultItem(CustomerSettingType cst) {
		return itemsByType.get(cst);
	}

	/**
	 * Shows the help text of the clicked setting in the activity's top panel.
	 */
	private void changeInfoText(CustomerSettingItem item) {
		TextView info = (TextView) activity
				.findViewById(R.id.customer_settings_top_panel_info);
		info.setText(item.getType().getInfoStringResource());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final CustomerSettingItem item = getItem(position);
		final CustomerSettingType type = item.getType();
		final CustomerSettingItemType viewType = type.getType();

		// Each row is inflated fresh and convertView is ignored, so a row never keeps a layout
		// that belongs to a different item type.
		int resource = getItemViewResource(position);

		View view = activity.getLayoutInflater().inflate(resource, parent,
				false);

		// changing row height for appliance settings menu
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Every row gets the fixed settings height from the shared dimensions.
		params.height = dim.getSettingsAplicationItemHeigth();
		view.setLayoutParams(params);

		setListener(view, item, position);

		ImageView img = (ImageView) view.findViewById(R.id.setting_type_icon);

		// When customer editing is globally disabled, every row shows the empty icon whatever its
		// type.
		if (SafetyTestApplication.isCustomerEditingDisabledTAS()) {
			img.setImageResource(R.drawable.appliance_settings_icon_empty);
		} else {
			switch (viewType) {
			case TEXTDLG:
				img.setImageResource(R.drawable.appliance_settings_icon_text_field);
				break;
			case TEXT_DISABLED:
				img.setImageResource(R.drawable.appliance_settings_icon_empty);
				break;
			case LIST:
				img.setImageResource(R.drawable.appliance_settings_icon_list);
				break;
			default:
				break;
			}
		}

		SizeAdjuster.adjustTextSize(activity, view,
				R.id.list_item_description_name, 40);
		ImageView img2 = (ImageView) view
				.findViewById(R.id.list_item_description_image);
		TextView txt1 = (TextView) view
				.findViewById(R.id.list_item_description_name);
		// A type with an icon text shows that text in place of the description image.
		if (type.getIconTextResource() != null) {
			img2.setVisibility(View.INVISIBLE); // replace by text
			txt1.setText(activity.getString(type.getIconTextResource()));
			txt1.setVisibility(View.VISIBLE);
		}

		// setting value
		if (viewType == CustomerSettingItemType.TEXTDLG
				|| viewType == CustomerSettingItemType.TEXT_DISABLED) {
			// Text-dialog rows, both editable and fixed, show the item's current value.
			SizeAdjuster.adjustTextSize(activity, view,
					R.id.list_item_description_value, 40);
			TextView txt2 = (TextView) view
					.findViewById(R.id.list_item_description_value);
			txt2.setText(item.getStringValueSafe());

			ImageView img3 = (ImageView) view
					.findViewById(R.id.setting_type_icon);

		} else {
			SizeAdjuster.adjustTextSize(activity, view,
					R.id.list_item_description_value, 40);
			TextView txt2 = (TextView) view
					.findViewById(R.id.list_item_description_value);
			// Among the remaining rows, only the country row gets its value text.
			if (type == CustomerSettingType.COUNTRY)
				txt2.setText(item.getStringValueSafe());
		}

		return view;
	}

	// set listeners according to setting type
	private void setListener(View view, final CustomerSettingItem item,
			final int position) {

		// When editing is globally disabled, the row is disabled and gets no click listener.
		if (SafetyTestApplication.isCustomerEditingDisabledTAS()) {
			view.setEnabled(false);
		} else {
			switch (item.getType()) {
			// The country row opens the list dialog, then updates the info text and refreshes the
			// list.
			case COUNTRY:
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openCountryDialog(item);
						changeInfoText(item);
						notifyDataSetChanged();
					}
				});
				break;
			default:
				// Rows fixed by populateListFromDB get no listener, so tapping them does nothing.
				if (item.getType().getType() == CustomerSettingItemType.TEXT_DISABLED)
					break;
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						changeInfoText(item);

						// The dialog is posted to the main thread's queue, so it opens only after
						// this click handler has returned.
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							public void run() {
								// close keyboard
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Drops focus from any field that still has it and hides
										// the soft keyboard before the dialog is shown.
										View currentFocus = activity
												.getCurrentFocus();
										// close keyboard if a view was focused
										if (currentFocus != null) {
											currentFocus.clearFocus();
											InputMethodManager imm = (InputMethodManager) activity
													.getSystemService(activity.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(
													currentFocus
															.getWindowToken(),
													0);
										}

										// Runs last, after the keyboard has been hidden.
										openDialogTEXTDLG(item);
									}
								});
							}
						});

					}
				});
				break;
			}
		}
	}

	/**
	 * Shows an edit dialog prefilled with the item's value. On OK the trimmed input from
	 * Util.getFixInputText replaces the value, but only when it differs from the original.
	 */
	private void openDialogTEXTDLG(final CustomerSettingItem item) {
		// Second guard for fixed rows, because setListener skips them only when the row is drawn.
		if (item.getType().getType() == CustomerSettingItemType.TEXT_DISABLED)
			return;

		AlertBuilderMod alt_bld = new AlertBuilderMod(activity);
		alt_bld.setTitle(activity.getString(item.getType()
				.getInfoStringResource()));
		final EditText input = new EditText(activity);

		input.setId(TEXT_ID);
		setInputFieldType(input, item.getType());
		// Captured once, so OK can compare against the value as it was when the dialog opened.
		final String originalVal = item.getStringValueSafe();
		input.append(originalVal);

		input.setSelectAllOnFocus(true); // select all text after activating
		input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		alt_bld.addView(input);

		alt_bld.setNegativeButton(activity.getString(R.string.strCANCEL),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogDump.i("[CANCEL]");
						activity.doAlertWrapperDialogDismiss();
					}
				});

		// The OK button starts with no listener; the real one is attached to the Button after the
		// dialog exists.
		alt_bld.setPositiveButton(activity.getText(R.string.strOK), null);

		// Forces the soft keyboard to stay visible while the input field has focus. It returns
		// early when no wrapper dialog or window is available yet.
		input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					AlertDialog dialog = activity.getAlertWrapperDialog();
					if (dialog == null || dialog.getWindow() == null)
						return;
					dialog.getWindow()
							.setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});

		// Every way of closing the dialog, whether OK, Cancel or back, hides the keyboard here.
		alt_bld.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				LogDump.i("DLG END");
				Util.hideKeyboard(activity);
			}
		});

		// The OK button can only be fetched after alertWrapperStart reports that the dialog was
		// started.
		if (activity.alertWrapperStart(alt_bld)) {
			final AlertDialog dialog = activity.getAlertWrapperDialog();
			if (dialog != null) {
				final Button btnOK = activity
						.getAlertWrapperButton(DialogInterface.BUTTON_POSITIVE);

				btnOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LogDump.i("[YES]");
						String sfixin = Util.getFixInputText(input);
						LogDump.i("input = <" + sfixin + ">");

						// Dismisses first, then stores the value; an unchanged value causes no
						// refresh.
						dialog.dismiss();

						if (!originalVal.equals(sfixin)) {
							item.setStringValue(sfixin);
							notifyDataSetChanged();
						}
					}
				});

				input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// The keyboard's Done action clicks OK through a posted call, so it goes
						// through the same compare-and-store path.
						if (actionId == EditorInfo.IME_ACTION_DONE) {

							Handler handler = new Handler(Looper
									.getMainLooper());
							handler.post(new Runnable() {
								public void run() {
									btnOK.callOnClick();
								}
							});
						}
						// Returning false lets the editor also run its default handling of the
						// action.
						return false;
					}
				});

			}
		}
	}

	/**
	 * Limits the field to the column's maximum length and picks a keyboard type per setting. Only
	 * the customer number gets an extra character filter.
	 */
	private void setInputFieldType(EditText input, CustomerSettingType type) {
		int maxLen = CustomerDataSource.getMaxLenByType(type
				.getCustomerDataSourceColumnType());

		InputFilter[] fltrs;
		if (type == CustomerSettingType.NUMBER) {
			// Allows only ASCII letters, digits and the punctuation listed in alwd.
			InputFilter filter = new InputFilter() {
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					String alwd = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890+-_|:.-";
					// reject the whole input if any char is not allowed
					for (int i = start; i < end; i++) {
						// One disallowed character rejects the whole inserted chunk, so pasting
						// "AB#1" inserts nothing instead of "AB1".
						if (!alwd.contains(Character.toString(source
								.charAt(i)))) {
							return "";
						}
					}
					return null; // keep original
				}
			};

			// The length filter runs before the character filter.
			fltrs = new InputFilter[] { new InputFilter.LengthFilter(maxLen),
					filter };
		} else {
			fltrs = new InputFilter[] { new InputFilter.LengthFilter(maxLen) };
		}

		input.setFilters(fltrs);
		// Phone keyboard for telephone and fax, email layout for email, postal layout for ZIP; all
		// other fields capitalise sentences.
		if (type == CustomerSettingType.TEL || type == CustomerSettingType.FAX) {
			input.setInputType(InputType.TYPE_CLASS_PHONE);
		} else if (type == CustomerSettingType.EMAIL) {
			input.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		} else if (type == CustomerSettingType.ZIP) {
			input.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
		} else {
			input.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		}
	}

	/**
	 * Shows the country list as single-choice items, with the current value preselected, and
	 * stores the tapped entry's text in the item.
	 */
	private void openCountryDialog(final CustomerSettingItem item) {
		String preselect = item.getStringValueSafe();
		// A one-element array so the listener can read the index from inside the anonymous class.
		final int checkedItems[] = { -1 };
		// Uses the same 8 that populateListFromDB uses as its default country index.
		checkedItems[0] = Util.findInxInList(preselect, Constants.countryList, 8,
				false); // preselect
		AlertBuilderMod userInput = new AlertBuilderMod(activity);
		userInput.setSingleChoiceItems(Constants.countryList, checkedItems[0],
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AlertDialog aldlg = (AlertDialog) dialog;
						LogDump.i("[SEL]="
								+ aldlg.getListView().getAdapter().getItem(which));

						// Out-of-range positions are ignored, so the dialog stays open without a
						// change.
						if (which >= 0 && which < Constants.countryList.length) {
							item.setStringValue(Constants.countryList[which]);
							notifyDataSetChanged();
							dialog.dismiss();
						}
					}
				});
		userInput.setTitle(R.string.customer_settings_country);
		activity.alertWrapperStart(userInput);
	}

	/**
	 * Returns 0 for list rows, 2 for fixed text rows and 1 for all others. Every value must stay
	 * below getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		CustomerSettingItem item = getItem(position);
		switch (item.getType().getType()) {
		case LIST:
			return 0;
		case TEXT_DISABLED:
			return 2;
		default:
			return 1;
		}
	}

	/**
	 * Must match the three distinct values that getItemViewType returns.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Editable and fixed dialog rows share one layout but count as different view types.
	 */
	public int getItemViewResource(int position) {
		CustomerSettingItem item = getItem(position);
		switch (item.getType().getType()) {
		case LIST:
			return R.layout.appliance_settings_list_item_text;
		case TEXTDLG:
		case TEXT_DISABLED:
			return R.layout.appliance_settings_list_item_textdlg;
		default:
			return R.layout.appliance_settings_list_item_textfield;
		}
	}
}
