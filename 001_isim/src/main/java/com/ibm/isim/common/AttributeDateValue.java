package com.ibm.isim.common;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * <p>Descrive a java.util.Date object. This class is extend from the java.util.Date class.</p>
 * <p>The comparing methods for this class defer from the java.util.Date class.</p>
 */
public class AttributeDateValue extends java.util.Date {
    private static final long serialVersionUID = -3530472659541470226L;

	/**
	 * <p>Constructor to instantiate this data type</p>
	 * @param originalDate The date object
	 */
    public AttributeDateValue(Date originalDate) {
        super(originalDate.getTime());
    }
    /**
     * <p>Constructor to instantiate this data type</p>
     * @param dateTimeData The date value as a time stamp.
     */
    public AttributeDateValue(long dateTimeData) {
        super(dateTimeData);
    }
    
    /**
     * Reads a generalized time string as GMT fields YYYY MM DD HH mm and optional ss. It needs
     * more than 11 characters, and anything after the fields it reads, such as "Z", is ignored.
     * Non-digit fields throw NumberFormatException.
     */
    private void setGeneralizedTimeStringData(String timeString, boolean ignoreSecond){
    	String yearStr, monthStr, dayStr, hourStr, minStr, secStr;
    	if (timeString == null || timeString.length() <= 11){
    		throw new IllegalArgumentException("Invalid generalized time string.");
    	}
    	
        // GMT here matches the GMT calendars the getters use, so toString gives back the parsed
        // fields in any default zone.
        Calendar calendar = Calendar.getInstance( TimeZone.getTimeZone("GMT"));
		
    	// set year
		yearStr = timeString.substring(0, 4);
		int intYear = Integer.parseInt(yearStr);
		calendar.set(Calendar.YEAR, intYear);

		// set month
		monthStr = timeString.substring(4, 6);
		int intMonth = Integer.parseInt(monthStr);
		// Calendar months are 0-based, so "12" becomes 11; a month of 00 falls back to January.
		if (intMonth > 0){
			calendar.set(Calendar.MONTH, intMonth - 1);
		}
		else {// Calendar month is 0 base.
			calendar.set(Calendar.MONTH, 0);
		}

		// dayStr
		dayStr = timeString.substring(6, 8);
		calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dayStr));

		// hourStr
		hourStr = timeString.substring(8, 10);
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourStr));

		// minuteStr
		minStr = timeString.substring(10, 12);
		calendar.set(Calendar.MINUTE, Integer.parseInt(minStr));

        // seconds
		calendar.set(Calendar.SECOND, 0);

		// millisecond 
		calendar.set(Calendar.MILLISECOND, 0);
		
        // Seconds are read only when ignoreSecond is false and there are at least 14 characters.
        // For "20041231235959Z" with ignoreSecond true the result is 23:59:00 GMT.
        if (ignoreSecond == false &&
			timeString.length() > 13){
			secStr = timeString.substring(12, 14);
			if (secStr != null && secStr.length() > 0){
				calendar.set(Calendar.SECOND, Integer.parseInt(secStr));
			}
		}
        setTime(calendar.getTime().getTime());
    }
    /**
     * <p>Constructor to instantiate this data type</p>
     * @param timeString The date value as a general time string. <br/>For example : "20041231235959Z"
     */
    public AttributeDateValue(String timeString) {
    	super();
    	
        // This form always drops the seconds.
        setGeneralizedTimeStringData(timeString, true);
        
    }
    
    /**
     * <p>Constructor to instantiate this data type</p>
     * @param timeString The date value as a general time string. <br/>For example : "20041231235959Z"
     */
    public AttributeDateValue(String timeString, boolean ignoreSecond) {
    	super();
        setGeneralizedTimeStringData(timeString, ignoreSecond);
    }
    /**
     * <p>Constructor to instantiate this data type</p>
     * @param year the year value. Ex: 2004
     * @param month the month value (Jan : 1, Feb : 2 ......)
     * @param day the day value. Ex: 31
     * @param hour the hour value. Ex: 23
     * @param minute the minute value. Ex: 59
     * @param second the second value. Ex: 59
     */
    public AttributeDateValue(int year, int month, int day, int hour, int minute, int second) {
        super();

		// This calendar uses GMT, like the string constructors and the getters, so the same field
		// values give the same instant.
		Calendar calendar = Calendar.getInstance( TimeZone.getTimeZone("GMT"));
		calendar.set(Calendar.YEAR, year);
		if (month > 0){
			calendar.set(Calendar.MONTH, month - 1);
		}
		else {// Calendar month is 0 base.
			calendar.set(Calendar.MONTH, 0);
		}

		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		calendar.set(Calendar.MILLISECOND, 0);
        setTime(calendar.getTime().getTime());
    }

    /**
     * <p>Check if the target date object is equal to the source date object</p>
     * <p>In this method, time stamp are not compared. Only the YYYYMMDDHHMMZ values are compared.</p>
     */
    public boolean equals(Object target) {
        // Equality compares only the minute-precision GMT string from toString, so two values
        // seconds apart in the same minute are equal here although their millisecond times differ.
        if (target instanceof AttributeDateValue) {
            return toString().equals(((AttributeDateValue)target).toString());
        }
        else {
            return false;
        }
    }

    /**
     * <p>Return the hash code for this attribute value</p>
     */
    public int hashCode() {
        // Built from the same string as equals, so equal values share a hash code.
        return toString().hashCode();
    }
    
    /**
     * <p>Return the string value of the date.</p>
     * <p>Return a string in the GMT generalized time form YYYYMMDDHHMMZ (without seconds)</p>
     */
    public String toString() {
        // Example: 2004-12-31 23:59:59 GMT gives "200412312359Z", with no seconds.
        String month = Integer.toString((getMonthNumber() + 1));

        return getYYYY() + make2Digit(month) +
               make2Digit(getDD()) + make2Digit(gethh()) +
               make2Digit(getmm()) + "Z";
    }
    /**
     * <p>Helper method</p>
     * @param field The field to format
     * @return Return a formatted string
     */
    private String make2Digit(String field) {
        String returnField = field.trim();

        // The length is checked before trimming.
        if (field.length() < 2) {
            returnField = "0" + returnField;
        }

        return returnField;
    }
    /**
     * <p>Helper method</p>
     * @return Return the hour number of this date value
     */
    private int getHourNumber() {
        // Each getter builds a new GMT calendar, so the fields are always read in GMT.
        Calendar cal = Calendar.getInstance( TimeZone.getTimeZone("GMT"));

        cal.setTime(this);

        return cal.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * <p>Helper method</p>
     * @return Return the minute number of this date value
     */
    private int getMinuteNumber() {
        Calendar cal = Calendar.getInstance( TimeZone.getTimeZone("GMT"));

        cal.setTime(this);

        return cal.get(Calendar.MINUTE);
    }

    /**
     * <p>Helper method</p>
     * @return Return the month number of this date value
     */
    private int getMonthNumber() {
        Calendar cal = Calendar.getInstance( TimeZone.getTimeZone("GMT"));

        cal.setTime(this);

        return cal.get(Calendar.MONTH);
    }

    /**
     * <p>Helper method</p>
     * @return Return the day number of this date value
     */
    private int getDayNumber() {
        Calendar cal = Calendar.getInstance( TimeZone.getTimeZone("GMT"));

        cal.setTime(this);

        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * <p>Helper method</p>
     * @return Return the year number of this date value
     */
    private int getYearNumber() {
        Calendar cal = Calendar.getInstance( TimeZone.getTimeZone("GMT"));

        cal.setTime(this);

        return cal.get(Calendar.YEAR);
    }

    /**
     * <p>Helper method</p>
     * @return Return the month value, such as "01" for January.
     */
    public String getMM() {
        // Calendar month is 0 base.
        String mmStr = Integer.toString(getMonthNumber() + 1);

        if (mmStr.length() == 1) {
            mmStr = "0" + mmStr;
        }

        return mmStr.trim();
    }

    /**
     * <p>Helper method</p>
     * @return Return the day value, such as "01"
     */
    public String getDD() {
        String ddStr = Integer.toString(getDayNumber());

        if (ddStr.length() == 1) {
            ddStr = "0" + ddStr;
        }

        return ddStr;
    }

    /**
     * <p>Helper method</p>
     * @return Return the year value as a 2 digits string, such as "04" for 2004
     */
    public String getYY() {
        String yyStr = Integer.toString(getYearNumber());

        // Keeps characters 2 and 3, so 2004 gives "04"; years of one or two digits are returned as
        // they are.
        if (yyStr.length() > 2) {
            yyStr = yyStr.substring(2, 4);
        }

        return yyStr.trim();
    }

    /**
     * <p>Helper method</p>
     * @return Return the year value as a 4 digits string, such as "2004"
     */
    public String getYYYY() {
        String yyStr = Integer.toString(getYearNumber());

        return yyStr.trim();
    }

    /**
     * <p>Helper method</p>
     * @return Return the hour value, such as "08" for 8am
     */
    public String gethh() {
        String hhStr = Integer.toString(getHourNumber());

        if (hhStr.length() == 1) {
            hhStr = "0" + hhStr;
        }

        return hhStr.trim();
    }
    /**
     * <p>Helper method</p>
     * @return Return the minute value, such as "57"
     */
    public String getmm() {
        String mmStr = Integer.toString(getMinuteNumber());

        if (mmStr.length() == 1) {
            mmStr = "0" + mmStr;
        }

        return mmStr.trim();
    }

}
