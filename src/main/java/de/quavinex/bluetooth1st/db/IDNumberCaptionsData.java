package de.quavinex.bluetooth1st.db;

import de.quavinex.bluetooth1st.util.Util;

import java.util.Date;

/**
 * Representation of the mapping between new textual captions for identifying measuring instruments and the table columns (e.g. "User1 [Raum]"...)
 */
public class IDNumberCaptionsData {

    //table tblIDNumberCaptions
    private String sName;                   //[Name], name of the column that gets the new caption ("User1", "User2", ...)
    /**
     * Kept as text like the other numeric fields and parsed to an integer only where it is needed.
     */
    private String sOrder;                  //[Order], the order in which the captions appear
    private String sNewOrder;               //[NewOrder], changed order
    private String sColumnNo;               //[ColumnNo], corresponding column number
    private String sNewCaption;             //[NewCaption], new caption to show
    /**
     * Read through getIntFromString with a default of 0, so a negative value also counts as
     * hidden.
     */
    private String sHide;                   //[Hide], if a non-zero number is found, this column is not active (hidden)
    private String sProtocolNumber;         //[ProtocolNumber], protocol number
    private String sMandatory;              //[Mandatory], mandatory flag
    private String sExport;                 //[Export], export flag
    /**
     * The only field that may be null: a fresh instance has no time stamp until one is set.
     */
    private Date dTimeStamp;                //[TimeStamp], time stamp of the last change

    /**
     * Constructor of class {@link IDNumberCaptionsData}
     */
    public IDNumberCaptionsData() {
        sName = "";
        // Numeric fields start as "0" so that they parse to 0. Hide "0" keeps the column visible.
        sOrder = "0";
        sNewOrder = "0";
        sColumnNo = "0";
        // An empty caption makes the entry inactive in
        // IDNumberCaptionsDataSource.getFoundIDNumberCaptionsActive, whatever Hide holds.
        sNewCaption = "";
        sHide = "0";
        sProtocolNumber = "0";
        sMandatory = "0";
        sExport = "0";
        dTimeStamp = null;
    }

    /**
     * Constructor: create an instance of class {@link IDNumberCaptionsData} and copy the pattern instance content into the new instance
     * @param newpattern_inst instance of class {@link IDNumberCaptionsData} to be cloned into the new instance
     */
    public IDNumberCaptionsData(IDNumberCaptionsData newpattern_inst) {
        // Defaults are set first, so a null pattern yields a default instance instead of null
        // fields.
        this();
        copy(newpattern_inst);
    }

    /**
     * A null pattern leaves this instance unchanged. The Date object is shared with the pattern,
     * not duplicated, so changing it affects both instances.
     */
    public void copy(IDNumberCaptionsData newpattern_inst) {
        if (null != newpattern_inst) {
            sName = newpattern_inst.sName;
            sOrder = newpattern_inst.sOrder;
            sNewOrder = newpattern_inst.sNewOrder;
            sColumnNo = newpattern_inst.sColumnNo;
            sNewCaption = newpattern_inst.sNewCaption;
            sHide = newpattern_inst.sHide;
            sProtocolNumber = newpattern_inst.sProtocolNumber;
            sMandatory = newpattern_inst.sMandatory;
            sExport = newpattern_inst.sExport;
            dTimeStamp = newpattern_inst.dTimeStamp;
        }
    }

    public String getName() { return sName; }
    public void setName(String sName) {
        // Each setter cuts the value to its column limit from IDNumberCaptionsDataSource: Name and
        // NewCaption to 50 characters, the other text fields to the default of 255.
        this.sName = Util.StringFixTextLength(sName, IDNumberCaptionsDataSource.TextLimitByType(IDNumberCaptionsDataSource.columnType.Name));
    }

    public String getOrder() { return sOrder; }
    public void setOrder(String sOrder) {
        this.sOrder = Util.StringFixTextLength(sOrder, IDNumberCaptionsDataSource.TextLimitByType(IDNumberCaptionsDataSource.columnType.Order));
    }

    public String getNewOrder() { return sNewOrder; }
    public void setNewOrder(String sNewOrder) {
        this.sNewOrder = Util.StringFixTextLength(sNewOrder, IDNumberCaptionsDataSource.TextLimitByType(IDNumberCaptionsDataSource.columnType.NewOrder));
    }

    public String getColumnNo() { return sColumnNo; }
    public void setColumnNo(String sColumnNo) {
        this.sColumnNo = Util.StringFixTextLength(sColumnNo, IDNumberCaptionsDataSource.TextLimitByType(IDNumberCaptionsDataSource.columnType.ColumnNo));
    }

    public String getNewCaption() { return sNewCaption; }
    public void setNewCaption(String sNewCaption) {
        this.sNewCaption = Util.StringFixTextLength(sNewCaption, IDNumberCaptionsDataSource.TextLimitByType(IDNumberCaptionsDataSource.columnType.NewCaption));
    }

    public String getHide() { return sHide; }
    public void setHide(String sHide) {
        this.sHide = Util.StringFixTextLength(sHide, IDNumberCaptionsDataSource.TextLimitByType(IDNumberCaptionsDataSource.columnType.Hide));
    }

    public String getProtocolNumber() { return sProtocolNumber; }
    public void setProtocolNumber(String sProtocolNumber) {
        this.sProtocolNumber = Util.StringFixTextLength(sProtocolNumber, IDNumberCaptionsDataSource.TextLimitByType(IDNumberCaptionsDataSource.columnType.ProtocolNumber));
    }

    public String getMandatory() { return sMandatory; }
    public void setMandatory(String sMandatory) {
        this.sMandatory = Util.StringFixTextLength(sMandatory, IDNumberCaptionsDataSource.TextLimitByType(IDNumberCaptionsDataSource.columnType.Mandatory));
    }

    public String getExport() { return sExport; }
    public void setExport(String sExport) {
        this.sExport = Util.StringFixTextLength(sExport, IDNumberCaptionsDataSource.TextLimitByType(IDNumberCaptionsDataSource.columnType.Export));
    }

    public String getTimeStamp(Util.FormatDateTimeMode dateTimeMode) {
        return Util.formatDateTime(dTimeStamp, dateTimeMode);
    }
    /**
     * No length limit applies here. The passed Date is kept by reference.
     */
    public void setTimeStamp(Date dTimeStamp) { this.dTimeStamp = dTimeStamp; }

}
