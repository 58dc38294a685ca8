/*
 * Decides whether the selected tester's activation is still valid, and how close it is to ending,
 * from the validity-month field of its DevOptions and, for some devices, its calibration date.
 * CalculateCutoffDate builds a cutoff date. CheckCutoffDateActive turns the day distance between
 * today and that cutoff into a DeviceActivationStatus and a days-left count. Callers pick one of
 * two modes with bIgnoreFirstUsage, and each mode keeps its last log line in a shared static array
 * so repeated checks do not repeat log output. CheckDeviceActive runs the check for the device
 * currently selected in the application.
 */
package de.quavinex.bluetooth1st.bluetooth.tester;

import de.quavinex.bluetooth1st.activity.SafetyTestApplication;
import de.quavinex.bluetooth1st.util.LogDump;
import de.quavinex.bluetooth1st.util.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.DateUtils;

@SuppressWarnings("SpellCheckingInspection")
public class DevActivation {

    /**
     * NO_DEV means there is no usable device or no option bytes. NOT_ACTIVE means there is no
     * validity month or the cutoff is more than 30 days past. GRATIS_DAYS covers the 30 days after
     * the cutoff, ACTIVE_DAYS the 30 days before it, and OK anything earlier.
     */
    public enum DeviceActivationStatus {
        DETECT_DEVICE_STATUS_NO_DEV,
        DETECT_DEVICE_STATUS_NOT_ACTIVE,
        DETECT_DEVICE_STATUS_GRATIS_DAYS,
        DETECT_DEVICE_STATUS_ACTIVE_DAYS,
        DETECT_DEVICE_STATUS_OK
    }

    /**
     * daysLeft stays 0 for NO_DEV, NOT_ACTIVE and OK, and only counts down in the two warning
     * states.
     */
    public static class DeviceActiveInfo {
        private DeviceActivationStatus devDetStat;   //DETECT_DEVICE_STATUS_*
        private int daysLeft; //1...30

        public DeviceActiveInfo(DeviceActivationStatus devDetStat, int daysLeft) {
            this.devDetStat = devDetStat;
            this.daysLeft = daysLeft;
        }
        public DeviceActiveInfo() {
            this.devDetStat = DeviceActivationStatus.DETECT_DEVICE_STATUS_OK;
            this.daysLeft = 0;
        }
        public DeviceActivationStatus getDevDetStat() {
            return devDetStat;
        }
        public int getDaysLeft() {
            return daysLeft;
        }
        /**
         * Passes a device in its grace period after the cutoff as well.
         */
        public boolean isOK_or_GRATIS() {
            return devDetStat.equals(DeviceActivationStatus.DETECT_DEVICE_STATUS_OK)
                || devDetStat.equals(DeviceActivationStatus.DETECT_DEVICE_STATUS_ACTIVE_DAYS)
                || devDetStat.equals(DeviceActivationStatus.DETECT_DEVICE_STATUS_GRATIS_DAYS);
        }
        /**
         * Narrower than isOK_or_GRATIS: GRATIS_DAYS fails, so only a device not yet past its
         * cutoff passes.
         */
        public boolean isOK_EUP() {
            return devDetStat.equals(DeviceActivationStatus.DETECT_DEVICE_STATUS_OK)
                    || devDetStat.equals(DeviceActivationStatus.DETECT_DEVICE_STATUS_ACTIVE_DAYS);
        }
    }

    /**
     * Width in days of the grace window after the cutoff and of the warning window before it, as
     * used by CheckCutoffDateActive.
     */
    static final int WARNING_DAYS_GRATIS = 30;
    static final int WARNING_DAYS_ACIVATED = 30;
    public static final int VALID_MONTHS = 12; //valid for 12 months after calibration date
    public static final int VALID_MONTHS_SPEC_1YEAR = 1;
    public static final int VALID_MONTHS_INACTIVE_SPEC = 2;
    public static final int VALID_MONTHS_MIN_FROM_FIRST_USAGE = 2;

    //last logged message per mode, to avoid repeating the same log line
    public static String[] sCheckCutoffDateActiveLogged = {"", ""};

    /**
     * Values 0 and 0xff of the 8-bit field mean no validity and give null. Any other value moves
     * the Util base calendar forward by that many months; for example, 12 gives the base plus one
     * year.
     */
    public static Date CalculateCutoffDateFromValidityMonths(DevOptions devOptions) {
        int iMonth = Util.BYTE(devOptions.optionFieldValidityMonth.getValue());
        if ((iMonth != 0) && (iMonth != 0xff)) {
            Calendar expiredDate = Util.calendarBaseForValidityMonth();
            expiredDate.add(Calendar.MONTH, iMonth);
            return expiredDate.getTime();
        }
        return null;
    }

    /**
     * No validity month gives null even when a calibration date exists. For devices that Util
     * reports as calibrated before the end of the auto-validity month, calibration date plus
     * VALID_MONTHS replaces the validity-month cutoff when it is later. The exception is
     * bIgnoreFirstUsage false with valid option bytes and a raw COMFORT, EUP or MAX version field:
     * that keeps the validity-month date.
     */
    public static Date CalculateCutoffDate(DevOptions devOptions, boolean bIgnoreFirstUsage) {
        Date cutoffDate = CalculateCutoffDateFromValidityMonths(devOptions);
        if (cutoffDate == null) {
            return null;
        }

        //devices calibrated before the end of auto validity use the later of
        //the validity-month cutoff and the calibration-based cutoff
        if (Util.isSelectedDeviceCalibratedBeforeEndOfAutoValidityMonth()) {
            if (!bIgnoreFirstUsage && devOptions != null && devOptions.isOptionBytesValid()) {
                long lVert = devOptions.optionFieldTestMasterSoftwareVersion.getValue();
                if ( lVert == DevOptions.OptionTestMasterSoftwareVersion_OTMSV_COMFORT
                  || lVert == DevOptions.OptionTestMasterSoftwareVersion_OTMSV_EUP
                  || lVert == DevOptions.OptionTestMasterSoftwareVersion_OTMSV_MAX
                    ) {
                    //comfort/EUP/MAX devices keep the validity-month cutoff
                    return cutoffDate;
                }
            }

            //calculate alternative cutoff
            Calendar endOfAutoCutoffDate = CalculateCutoffFromCalibration();
            if (endOfAutoCutoffDate != null) {
                Date eoacutDate = endOfAutoCutoffDate.getTime();
                if (cutoffDate == null || eoacutDate.getTime() > cutoffDate.getTime()) {
                    cutoffDate = eoacutDate;
                }
            }
        }

        return cutoffDate;
    }

    //when shall we show the (end of auto) cutoff date to the user?
    public static Date CalculateCutoffDateToDisplay(DevOptions devOptions) {
        long lVert = devOptions.getTestMasterSoftwareVersion();
        // The mode depends on the effective version from getTestMasterSoftwareVersion, which
        // itself runs both activation checks.
        if ( lVert == DevOptions.OptionTestMasterSoftwareVersion_OTMSV_COMFORT
          || lVert == DevOptions.OptionTestMasterSoftwareVersion_OTMSV_EUP
          || lVert == DevOptions.OptionTestMasterSoftwareVersion_OTMSV_MAX
        ) {
            return CalculateCutoffDate(devOptions, false);  //for showing the user the expired date, call this with "false"
        }
        return CalculateCutoffDate(devOptions, true);  //for showing the user the expired date, call this with "true"
    }

    /**
     * The mode index into sCheckCutoffDateActiveLogged is 1 when bIgnoreFirstUsage is true and 0
     * otherwise. Each branch logs only when its message differs from the last one stored for that
     * mode.
     */
    public static DeviceActiveInfo CheckCutoffDateActive(DevOptions devOptions, boolean bIgnoreFirstUsage) {
        Date cutoffDate = CalculateCutoffDate(devOptions, bIgnoreFirstUsage);

        String sLogIgnoreFirstUsage = "";
        if (bIgnoreFirstUsage) {
            sLogIgnoreFirstUsage = " +calib";
        }

        if (cutoffDate == null) {
            String sLog = "CheckDA month=0" + sLogIgnoreFirstUsage;
            if (!sCheckCutoffDateActiveLogged[bIgnoreFirstUsage?1:0].equals(sLog)) {
                sCheckCutoffDateActiveLogged[bIgnoreFirstUsage?1:0] = sLog;
                LogDump.d(sLog);
            }
            return new DeviceActiveInfo(DeviceActivationStatus.DETECT_DEVICE_STATUS_NOT_ACTIVE, 0);
        }

        Date currDate = Util.getDateNow(true);                       //we check today.. day accurate (24h + dst issues)
        // Today truncated to midnight minus the cutoff. TimeUnit truncates toward zero, so part of
        // a day counts as nothing; a positive result means the cutoff has passed.
        long timeDiffInMillis = DateUtils.truncate(currDate, Calendar.DATE).getTime()  -  cutoffDate.getTime();
        int i_diffInDays = (int) TimeUnit.DAYS.convert(timeDiffInMillis,  TimeUnit.MILLISECONDS);

        // Example: 31 days past the cutoff returns NOT_ACTIVE with 0 days left.
        if (i_diffInDays > WARNING_DAYS_GRATIS) {
            //not active for more than 30 days
            String sLog = "CheckDA beyond gratis diffInDays=" + i_diffInDays + sLogIgnoreFirstUsage;
            if (!sCheckCutoffDateActiveLogged[bIgnoreFirstUsage?1:0].equals(sLog)) {
                sCheckCutoffDateActiveLogged[bIgnoreFirstUsage?1:0] = sLog;
                LogDump.d(sLog);
            }
            return new DeviceActiveInfo(DeviceActivationStatus.DETECT_DEVICE_STATUS_NOT_ACTIVE, 0);
        }

        if (i_diffInDays > 0) {
            //only giving a warning after cutoff date for a month
            String sLog = "CheckDA will exceed in " + i_diffInDays + " days" + sLogIgnoreFirstUsage;
            if (!sCheckCutoffDateActiveLogged[bIgnoreFirstUsage?1:0].equals(sLog)) {
                sCheckCutoffDateActiveLogged[bIgnoreFirstUsage?1:0] = sLog;
                LogDump.d(sLog);
            }
            // 1 day past the cutoff gives 30 days left, and 30 days past gives 1.
            return new DeviceActiveInfo(DeviceActivationStatus.DETECT_DEVICE_STATUS_GRATIS_DAYS, (WARNING_DAYS_GRATIS + 1 - i_diffInDays));
        }

        if (i_diffInDays > -(WARNING_DAYS_ACIVATED)) {
            //warning of expiring 30 days before cutoff date
            String sLog = "CheckDA near ACT in " + i_diffInDays + " days" + sLogIgnoreFirstUsage;
            if (!sCheckCutoffDateActiveLogged[bIgnoreFirstUsage?1:0].equals(sLog)) {
                sCheckCutoffDateActiveLogged[bIgnoreFirstUsage?1:0] = sLog;
                LogDump.d(sLog);
            }
            // A cutoff of today (0) gives 1 day left and -29 gives 30. At -30 and below the code
            // falls through to OK.
            return new DeviceActiveInfo(DeviceActivationStatus.DETECT_DEVICE_STATUS_ACTIVE_DAYS, (-i_diffInDays+1));
        }

        String sLog = "CheckDA OK " + i_diffInDays + " days" + sLogIgnoreFirstUsage;
        if (!sCheckCutoffDateActiveLogged[bIgnoreFirstUsage?1:0].equals(sLog)) {
            sCheckCutoffDateActiveLogged[bIgnoreFirstUsage?1:0] = sLog;
            LogDump.d(sLog);
        }
        return new DeviceActiveInfo(DeviceActivationStatus.DETECT_DEVICE_STATUS_OK, 0);
    }

    /**
     * Unlike CheckCutoffDateActive, the two NO_DEV cases here are logged on every call.
     */
    public static DeviceActiveInfo CheckDeviceActive(boolean bIgnoreFirstUsage) {
        if (!SafetyTestApplication.isSelectedMeterTypeOK()) {
            LogDump.d("CheckDA no sel device");
            return new DeviceActiveInfo(DeviceActivationStatus.DETECT_DEVICE_STATUS_NO_DEV, 0);
        }

        DevOptions devOptions = SafetyTestApplication.getSelectedDevOptions();
        if (!devOptions.isOptionBytesValid()) {
            LogDump.d("CheckDA no option-bytes");
            return new DeviceActiveInfo(DeviceActivationStatus.DETECT_DEVICE_STATUS_NO_DEV, 0);
        }

        return CheckCutoffDateActive(devOptions, bIgnoreFirstUsage);
    }

    /**
     * Reads the calibration date of the application's selected device, not of any DevOptions
     * passed in. Returns null without a date; otherwise returns Util.calculateValidityDate of that
     * date and VALID_MONTHS.
     */
    public static Calendar CalculateCutoffFromCalibration() {
        Calendar endOfValidDate = Calendar.getInstance();

        Date calibDate = SafetyTestApplication.getSelectedDeviceCalibrationDate();
        if (calibDate == null) {
            return null;
        }

        //calibration date + VALID_MONTHS
        endOfValidDate.setTime(calibDate);
        return Util.calculateValidityDate(endOfValidDate, DevActivation.VALID_MONTHS);
    }
}
