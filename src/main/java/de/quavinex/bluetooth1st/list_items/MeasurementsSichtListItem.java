/*
 * Holds the values shown for one list row: a set of integer ids, an enabled flag, an ok flag and a
 * question text. Each value has its own getter and setter pair, with no checks and no links
 * between fields. The constructor fills every field except the question text, which starts empty.
 */
package de.quavinex.bluetooth1st.list_items;

public class MeasurementsSichtListItem {
	/**
	 * All fields use wrapper types, so each can hold null; unboxing a null Boolean or Integer into
	 * a primitive throws NullPointerException.
	 */
	private Boolean isEnabled;
	private Integer idItem;
	private Integer idIcon;
	private Integer drIcon;
	private Integer idCheck;
	private Integer idDescr;
	private Integer idTxtDescr;
	private Integer idTxtInfo;

	private Boolean isOk;
	/**
	 * This is not a constructor argument. The constructor sets it to the empty string, so it is
	 * null only after setvisualQuestion(null).
	 */
	private String visualQuestion;


	// common
	public Integer getResItemId() {
		return idItem;
	}	
	public void setResItemId(Integer id) {
		this.idItem = id;
	}
	// icon
	public Integer getResIconId() {
		return idIcon;
	}	
	public void setResIconId(Integer id) {
		this.idIcon = id;
	}
	// icon
	public Integer getDrawableIconId() {
		return drIcon;
	}	
	public void setDrawableIconId(Integer id) {
		this.drIcon = id;
	}
	// check
	public Integer getResCheckId() {
		return idCheck;
	}	
	public void setResCheckId(Integer id) {
		this.idCheck = id;
	}
	// descr
	public Integer getResDescrId() {
		return idDescr;
	}	
	public void setResDescrId(Integer id) {
		this.idDescr = id;
	}
	// txtDescription
	public Integer getIdTxtDescr() {
		return idTxtDescr;
	}	
	public void setIdTxtDescr(Integer id) {
		this.idTxtDescr = id;
	}
	// txtInfo
	public Integer getIdTxtInfo() {
		return idTxtInfo;
	}	
	public void setIdTxtInfo(Integer id) {
		this.idTxtInfo = id;
	}
	// is OK
	public Boolean getIsOk() {
		return isOk;
	}	
	public void setIsOk(Boolean isOk) {
		this.isOk = isOk;
	}	
	// is Enabled
	public Boolean getIsEnabled() {
		return isEnabled;
	}	
	public void setIsEnabled(Boolean isEnabled) {
		this.isEnabled = isEnabled;
	}	
	// visualQuestion
	public String getvisualQuestion() {
		return visualQuestion;
	}	
	public void setvisualQuestion(String visualQuestion) {
		this.visualQuestion = visualQuestion;
	}	
	
	/**
	 * Argument order matters: seven Integers follow isEnabled in a row, so swapping two ids still
	 * compiles. isOk comes last.
	 */
	public MeasurementsSichtListItem (Boolean isEnabled, Integer idItem, Integer idIcon, Integer drIcon, Integer idCheck, Integer idDescr, Integer idTxtDescr, Integer idTxtInfo, Boolean isOk) {
		this.isEnabled = isEnabled;
		this.idItem = idItem;
		this.idIcon = idIcon;
		this.drIcon = drIcon;
		this.idCheck = idCheck;
		this.idDescr = idDescr;
		this.idTxtDescr = idTxtDescr;
		this.idTxtInfo = idTxtInfo;
		this.isOk= isOk;
		this.visualQuestion = "";
	}
}
