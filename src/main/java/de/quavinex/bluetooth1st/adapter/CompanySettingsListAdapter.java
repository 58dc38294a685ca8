/*
 * Builds an editable list of company settings, one row per CompanySettingType, starting from the
 * single company record in the database. populateListFromDB must run first: it reads the record,
 * creates an item with a value and text limit for each type, adds it to the adapter and records it
 * in itemsByType. getView inflates a fresh row for each position and wires a click that opens a
 * country choice dialog for COUNTRY and a text input dialog for every other type. Both dialogs
 * write the new value into the same item objects and refresh the list. getResult and getResultItem
 * then read the edited values by type.
 */
package de.quavinex.bluetooth1st.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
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
import android.widget.ListView;
import android.widget.TextView;

import de.quavinex.bluetooth1st.R;
import de.quavinex.bluetooth1st.activity.FullScreenActivity;
import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.db.CompanyData;
import de.quavinex.bluetooth1st.db.CompanyDataSource;
import de.quavinex.bluetooth1st.db.DefaultRepository;
import de.quavinex.bluetooth1st.enumerate.CompanySettingItemType;
import de.quavinex.bluetooth1st.enumerate.CompanySettingType;
import de.quavinex.bluetooth1st.list_items.CompanySettingItem;
import de.quavinex.bluetooth1st.list_items.UIItemsDimensions;
import de.quavinex.bluetooth1st.util.AlertBuilderMod;
import de.quavinex.bluetooth1st.util.Constants;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.SizeAdjuster;
import de.quavinex.bluetooth1st.util.Util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CompanySettingsListAdapter extends ArrayAdapter<CompanySettingItem> {
    /**
     * View id given to the EditText in the text input dialog.
     */
    private static final int TEXT_ID = 0;
    /**
     * Passed only to the superclass. getView picks the real layout per row through
     * getItemViewResource.
     */
    private static final int viewResourceId = R.layout.appliance_settings_list_item_text;
    private static final UIItemsDimensions dim = SafetyTestApplication.getUiItemsDimensions();

    private FullScreenActivity activity;
    /**
     * Holds the same item objects as the adapter, so an edit made through a dialog appears both in
     * the rows and in getResult. Each call to populateListFromDB replaces the entry for each type
     * here but appends a further set of rows to the adapter.
     */
    private Map<CompanySettingType, CompanySettingItem> itemsByType = new HashMap<>();

    public CompanySettingsListAdapter(final FullScreenActivity activity) {
        super(activity, viewResourceId);
        this.activity = activity;
    }

    /**
     * Opens the data source, reads the record and closes it only when open() succeeds. If open
     * fails or there is no record, companyData stays null, every text field starts empty and
     * COUNTRY falls back to index 8. The record read, or null, is returned to the caller.
     */
    public CompanyData populateListFromDB() {
        CompanyDataSource companyDS = new CompanyDataSource(this.activity, DefaultRepository.getInstance(this.activity));
        CompanyData companyData = null;
        if(companyDS.open()) {
            companyData = companyDS.getCompanyData();
            companyDS.close();
        }
        for(CompanySettingType type : CompanySettingType.values()) {
            CompanySettingItem item = new CompanySettingItem();
            // These defaults, an empty value and a limit of 100, stay in effect for any type the
            // switch below does not handle.
            item.setStringValue("");
            item.setType(type);
            item.setTextLimit(100);


            switch (type) {
                case COMPANY: {
                    if(companyData != null)
                        item.setStringValue(companyData.getCompany());
                    item.setTextLimit(CompanyDataSource.TextLimitByType(CompanyDataSource.columnType.Company));
                    break;
                }
                case DEPARTMENT: {
                    if(companyData != null)
                        item.setStringValue(companyData.getDepartment());
                    item.setTextLimit(CompanyDataSource.TextLimitByType(CompanyDataSource.columnType.Department));
                    break;
                }
                case NAME: {
                    if(companyData != null)
                        item.setStringValue(companyData.getName());
                    item.setTextLimit(CompanyDataSource.TextLimitByType(CompanyDataSource.columnType.Name));
                    break;
                }
                case STREET: {
                    if(companyData != null)
                        item.setStringValue(companyData.getStreet());
                    item.setTextLimit(CompanyDataSource.TextLimitByType(CompanyDataSource.columnType.Street));
                    break;
                }
                case POSTALCODE: {
                    if(companyData != null)
                        item.setStringValue(companyData.getPostalCode());
                    item.setTextLimit(CompanyDataSource.TextLimitByType(CompanyDataSource.columnType.PostalCode));
                    break;
                }
                case CITY: {
                    if(companyData != null)
                        item.setStringValue(companyData.getCity());
                    item.setTextLimit(CompanyDataSource.TextLimitByType(CompanyDataSource.columnType.City));
                    break;
                }
                case COUNTRY: {
                    String savedCountry = "";
                    if(companyData != null)
                        savedCountry = companyData.getCountry();

                    // Falls back to the default country entry when nothing is stored or no match is found
                    int inx = 0;
                    // Finds the first country entry that contains the stored text as a substring.
                    // If the loop matches at position 3 it breaks with inx 3. With no match it
                    // ends with inx equal to the list length, which is then set to 8. An empty
                    // stored value also gives 8.
                    if(savedCountry.length() > 0) {
                        for (String country : Constants.countryList) {
                            if (country.contains(savedCountry)) {
                                break;
                            }
                            ++inx;
                        }
                        if(inx >= Constants.countryList.length)
                            inx = 8;
                    }
                    else
                        inx = 8;
                    item.setStringValue(Constants.countryList[inx]);
                    item.setTextLimit(CompanyDataSource.TextLimitByType(CompanyDataSource.columnType.Country));
                    break;
                }
                case TELEPHONENUMBER: {
                    if(companyData != null)
                        item.setStringValue(companyData.getTelephoneNumber());
                    item.setTextLimit(CompanyDataSource.TextLimitByType(CompanyDataSource.columnType.TelephoneNumber));
                    break;
                }
                case FAXNUMBER: {
                    if(companyData != null)
                        item.setStringValue(companyData.getFaxNumber());
                    item.setTextLimit(CompanyDataSource.TextLimitByType(CompanyDataSource.columnType.FaxNumber));
                    break;
                }
                case EMAIL: {
                    if(companyData != null)
                        item.setStringValue(companyData.getEmail());
                    item.setTextLimit(CompanyDataSource.TextLimitByType(CompanyDataSource.columnType.Email));
                    break;
                }
            }

            add(item);
            itemsByType.put(type, item);
        }

        return companyData;
    }

    /**
     * Builds a new map keyed by each item's type; the enum constants serve as the Serializable
     * keys. The values are the same item objects the adapter holds, not copies.
     */
    public Map<Serializable,CompanySettingItem> getResult() {
        Map<Serializable,CompanySettingItem> map = new HashMap<>();
        for(CompanySettingItem item : itemsByType.values()) {
            map.put(item.getType(), item);
        }
        return map;
    }

    /**
     * Returns null for a type that populateListFromDB has not yet added.
     */
    public CompanySettingItem getResultItem(final CompanySettingType type)
    {
        return itemsByType.get(type);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final CompanySettingItem item = getItem(position);

        final CompanySettingType type = item.getType();
        final CompanySettingItemType listType = type.getType();
        // convertView is ignored and every call inflates a new row. Listeners, icons and
        // visibility therefore never carry over from another position.
        final View rowView = activity.getLayoutInflater().inflate(getItemViewResource(position), parent, false);

        ViewGroup.LayoutParams lp = rowView.getLayoutParams();
        lp.height = dim.getSettingsAplicationItemHeigth();
        rowView.setLayoutParams(lp);

        // In test-and-smile mode this disables the row and attaches no click handler.
        setListener(rowView, item);

        ImageView typeIcon = (ImageView) rowView.findViewById(R.id.setting_type_icon);

        // Test-and-smile mode shows an empty icon in place of the text-field or list icon.
        if(SafetyTestApplication.isTestAndSmileMode())
        {
            typeIcon.setImageResource(R.drawable.appliance_settings_icon_empty);
        }
        else
        {
            switch (listType) {
                case TEXTDLG:
                    typeIcon.setImageResource(R.drawable.appliance_settings_icon_text_field);
                    break;

                case LIST:
                    typeIcon.setImageResource(R.drawable.appliance_settings_icon_list);
                    break;
            }
        }

        SizeAdjuster.adjustTextSize(activity, rowView, R.id.list_item_description_name, 40);
        ImageView listName = (ImageView) rowView.findViewById(R.id.list_item_description_image);
        TextView tvListName = (TextView) rowView.findViewById(R.id.list_item_description_name);

        // When a text resource exists, the label text replaces the image. Otherwise the layout's
        // default image and text are left as they are.
        if (type.getIconTextResource() != null) {
            listName.setVisibility(View.INVISIBLE);
            tvListName.setText(activity.getString(type.getIconTextResource()));
            tvListName.setVisibility(View.VISIBLE);
        }

        if (listType == CompanySettingItemType.TEXTDLG) {
            SizeAdjuster.adjustTextSize(activity, rowView, R.id.list_item_description_value, 40);
            ((TextView) rowView.findViewById(R.id.list_item_description_value)).setText(item.getStringValueSafe());
        } else {
            SizeAdjuster.adjustTextSize(activity, rowView, R.id.list_item_description_value, 40);
            TextView tv = (TextView) rowView.findViewById(R.id.list_item_description_value);
            // For LIST rows a value is written only for COUNTRY. Other list-type settings keep the
            // layout's text.
            if (type == CompanySettingType.COUNTRY) {
                tv.setText(item.getStringValueSafe());
            }
        }

        return rowView;
    }

    private void setListener(final View rowView, final CompanySettingItem item) {
        if(SafetyTestApplication.isTestAndSmileMode())
        {
            rowView.setEnabled(false);
            return;
        }

        switch (item.getType()) {
            case COUNTRY:
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openCountryDialog(item);
                        // This refresh runs right after the dialog is started. The value change
                        // itself is refreshed again by the choice handler in openCountryDialog.
                        notifyDataSetChanged();
                    }
                });
                break;

            default:
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Before the dialog opens, any focused view loses focus and the soft
                        // keyboard is hidden, so the keyboard from the list screen does not stay
                        // over the dialog.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final View focusView = activity.getCurrentFocus();
                                        if (focusView != null) {
                                            focusView.clearFocus();
                                            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(FullScreenActivity.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                                        }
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


    private void openCountryDialog(final CompanySettingItem item) {
        final int selected[] = new int[1];
        selected[0] = -1;
        // The initial check mark comes from Util.findInxInList with the current value, the country
        // list and 8, the same fallback index that populateListFromDB uses.
        selected[0] = Util.findInxInList(item.getStringValueSafe(), Constants.countryList,8, false);

        AlertBuilderMod ab = new AlertBuilderMod(activity);

        ab.setSingleChoiceItems(Constants.countryList, selected[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selInx) {
                AlertDialog ad = (AlertDialog) dialog;
                ListView lv = ad.getListView();
                LogDump.i("[SEL]=" + lv.getAdapter().getItem(selInx));

                // A valid index writes the country string into the item, refreshes the list and
                // closes the dialog, so a single tap finishes the choice.
                if (selInx >= 0 && selInx < Constants.countryList.length) {
                    String sValue = Constants.countryList[selInx];
                    item.setStringValue(sValue);
                    notifyDataSetChanged();
                    dialog.dismiss();
                }
            }
        });
        ab.setTitle(R.string.company_settings_country);
        activity.alertWrapperStart(ab);
    }

    /**
     * The title uses the type's text resource, so the type must have one; populateListFromDB gives
     * COUNTRY its own dialog instead. The input is prefilled with the current value, and the whole
     * text is selected on focus.
     */
    private void openDialogTEXTDLG(final CompanySettingItem item) {
        AlertBuilderMod ab = new AlertBuilderMod(activity);

        ab.setTitle(activity.getString(item.getType().getIconTextResource()));

        final EditText input = new EditText(activity);
        input.setId(TEXT_ID);
        setInputFieldType(input, item.getType());
        final String sDescr0 = item.getStringValueSafe();
        input.append(sDescr0);
        input.setSelectAllOnFocus(true);
        input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        ab.addView(input);

        ab.setNegativeButton(activity.getString(R.string.strCANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LogDump.i("[CANCEL]");
                activity.doAlertWrapperDialogDismiss();
            }
        });
        // No handler is given here. The real OK handler is placed on the button after the dialog
        // is shown. Because it replaces the button's own listener, the code decides when to
        // dismiss.
        ab.setPositiveButton(activity.getText(R.string.strOK), null);

        // When the input gains focus, the soft keyboard is forced visible for the dialog's window.
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if(focus) {
                    AlertDialog ad = activity.getAlertWrapperDialog();
                    if ((ad != null) && (ad.getWindow() != null)) {
                        ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            }
        });

        // Runs on every dismissal, from OK, Cancel or elsewhere, so the keyboard is always hidden
        // afterwards.
        ab.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                LogDump.i("DLG END");
                Util.hideKeyboard(activity);
            }
        });

        // OK and the keyboard Done action are wired only when the wrapper reports that the dialog
        // started and a dialog exists.
        if(activity.alertWrapperStart(ab)) {
            AlertDialog ad = activity.getAlertWrapperDialog();
            if(ad != null) {
                final AlertDialog dialog = ad;
                final Button btnOK = activity.getAlertWrapperButton(DialogInterface.BUTTON_POSITIVE);
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogDump.i("[YES]");

                        // The input is read through Util.getFixInputText. The item and list change
                        // only when the result differs from the starting text, so pressing OK on
                        // an unchanged value causes no refresh.
                        String sDescr = Util.getFixInputText(input);

                        dialog.dismiss();
                        if (!sDescr0.equals(sDescr)) {
                            item.setStringValue(sDescr);
                            notifyDataSetChanged();
                        }
                    }
                });
                input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Done on the keyboard triggers the same path as OK, posted to the main
                        // thread. Returning false lets the editor's default Done handling run as
                        // well.
                        if(actionId == EditorInfo.IME_ACTION_DONE) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    btnOK.callOnClick();
                                }
                            });
                        }
                        return false;
                    }
                });
            }
        }
    }

    private void setInputFieldType(final EditText input, final CompanySettingType type) {
        // The maximum length comes from the data source for the type's column, and the input
        // filter stops typing beyond it.
        int limitLen = CompanyDataSource.getMaxLenByType(type.getCompanyDataSourceColumnType());
        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(limitLen) });

        // The keyboard variant is chosen per field: phone for telephone and fax, email for EMAIL,
        // postal address for POSTALCODE, and word capitals for all other types.
        if(type == CompanySettingType.TELEPHONENUMBER || type == CompanySettingType.FAXNUMBER)
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_CLASS_PHONE);
        else if(type == CompanySettingType.EMAIL)
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        else if(type == CompanySettingType.POSTALCODE)
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        else
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    }

    /**
     * LIST returns 0, and TEXTDLG and any other type return 1. The values must stay below
     * getViewTypeCount(). getView never reuses convertView, so these types only sort rows into the
     * list's recycle pools.
     */
    @Override
    public int getItemViewType(final int position)
    {
        final CompanySettingItem item = getItem(position);
        final CompanySettingItemType itemType = item.getType().getType();

        switch(itemType)
        {
            default:
            case TEXTDLG:
                return 1;

            case LIST:
                return 0;
        }
    }

    /**
     * TEXTDLG and LIST map to their own layouts. Any other item type gets the text-field layout.
     */
    public int getItemViewResource(final int position)
    {
        final CompanySettingItem item = getItem(position);
        final CompanySettingItemType itemType = item.getType().getType();

        switch(itemType)
        {
            case TEXTDLG:
                return R.layout.appliance_settings_list_item_textdlg;

            case LIST:
                return R.layout.appliance_settings_list_item_text;

            default:
                return R.layout.appliance_settings_list_item_textfield;
        }
    }

    /* Returns the number of view types that getItemViewType(int) can return. */
    @Override
    public int getViewTypeCount()
    {
        // Matches the two values 0 and 1 that getItemViewType returns. A new return value there
        // needs a higher count here.
        return 2;
    }

}
