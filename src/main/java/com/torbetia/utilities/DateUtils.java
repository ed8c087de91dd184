package com.torbetia.utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Utilities for formatting dates
 */
public class DateUtils
{
    /**
     * Date code used by interface to signify that a query should only return
     * the current day.
     */
    public static final String DATECODE_TODAY = "today";

    /**
     * Base of the number system we're using for storing our dates.
     */
    private static final int BASE = 10;

    /**
     * Formats the current time with the passed string.
     * @param format Format string to format the date with.
     * @return the formatted time / date string.
     */
    public static String formatNow( String format )
    {
        // Milliseconds are divided down to whole seconds, so the sub-second part is dropped before
        // formatting.
        return formatEpochSeconds(System.currentTimeMillis() / 1000, format);
    }

    /**
     * Formats the given number of <b>seconds</b> since epoch.
     * @param epochSeconds Total seconds since January 1, 1970.
     * @param format to use to format the date string.
     * @return the formatted time / date string.
     */
    public static String formatEpochSeconds( long epochSeconds, String format )
    {
        // A new SimpleDateFormat per call, because SimpleDateFormat instances are not thread-safe
        // and this method is static. The default locale and the JVM default time zone apply.
        return new SimpleDateFormat( format, Locale.getDefault() ).format( new Date( epochSeconds * 1000 ) );
    }

    /**
     * Formats the given number of <b>seconds</b> since epoch.
     * @param epochSeconds Total seconds since January 1, 1970.
     * @param format to use to format the date string.
     * @return the formatted time / date string.
     */
    public static String formatEpochSeconds( String epochSeconds, String format )
    {
        // Long.parseLong throws NumberFormatException for null, empty or non-numeric text.
        return formatEpochSeconds( Long.parseLong( epochSeconds ), format );
    }

    /**
     * Converts a date to total seconds since epoch.
     * @param date to be converted.
     * @return Total seconds since January 1, 1970.
     */
    public static String toEpochSeconds( Date date )
    {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime( date );

        // Integer division truncates toward zero, so 1999 ms gives "1" and -1500 ms gives "-1".
        return String.valueOf( calendar.getTimeInMillis() / 1000 );
    }

    /**
     * Generates a string for the current date (with or without the
     * time) using the given delimiter between the day, month and year fields.
     * <p/>
     * If the <i>bUKFormat</i> parameter is <b>true</b> then
     * the format of returned string will be of the form: <b><i>DD/MM/YYYY</i></b>.<br/>
     * If the <i>bUKFormat</i> parameter is <b>false</b> then
     * the format of returned string will be of the form: <b><i>MM/DD/YYYY</i></b>.<br/>
     * <p/><p/>
     * If the <i>bWithTime</i> parameter is <b>true</b> the returned string is the
     * <i>date</i> with - appended - the <i>time of day</i> in the form <b>HH24:MI</b>.
     * <p/><p/>
     * The years, months, days and time values always relate to the current day and time.<br/>
     *
     * @param sCode The code representing the date (ignored, the current date is always used)
     * @param sDelimiter        The delimiter between the day, month and year fields.
     * @param bUKFormat         whether to return the time in UK format.
     * @param bWithTime         whether to return the current time of day - appended - to the <i>date</i>
     *
     * @return a string for the current date.
     */
    public static String getDateString( String sCode, String sDelimiter, boolean bUKFormat, boolean bWithTime )
    {
        // sCode is ignored. -1 selects the current time, and the month is always numeric.
        return getDateString( -1, sDelimiter, bUKFormat, bWithTime, false );
    }

    /**
     * Generates a string for the given current date (with or without the
     * time) using the given delimiter between the day, month and year fields.
     * <p/>
     * If the <i>bUKFormat</i> parameter is <b>true</b> then
     * the format of returned string will be of the form: <b><i>DD/MM/YYYY</i></b>.<br/>
     * If the <i>bUKFormat</i> parameter is <b>false</b> then
     * the format of returned string will be of the form: <b><i>MM/DD/YYYY</i></b>.<br/>
     * <p/><p/>
     * If the <i>bWithTime</i> parameter is <b>true</b> the returned string is the
     * <i>date</i> with - appended - the <i>time of day</i> in the form <b>HH24:MI</b>.
     *
     * @param lnEpochTime      Date time in ms since epoch
     * @param sDelimiter        The delimiter between the day, month and year fields.
     * @param bUKFormat         whether to return the time in UK format.
     * @param bWithTime         whether to return the current time of day - appended - to the <i>date</i>
     * @param bStringMonth      whether to return the month as an abbreviated string
     *
     * @return a string for the given current date.
     */
    public static String getDateString( long lnEpochTime,
                                        String sDelimiter,
                                        boolean bUKFormat,
                                        boolean bWithTime,
                                        boolean bStringMonth )
    {

        GregorianCalendar calendar = new GregorianCalendar();
        // -1 means "now", so an epoch time of exactly -1 ms formats as the current time instead.
        if( lnEpochTime != -1 )
        {
            calendar.setTime( new Date( lnEpochTime ) );
        }

        final int nDay = calendar.get( Calendar.DAY_OF_MONTH );
        // Single digits are padded to two, so 7 gives "07" and 12 stays "12".
        final String sDay = (nDay < BASE) ? ('0' + Integer.toString( nDay )) :
                            Integer.toString( nDay );
        final int nMonth = calendar.get( Calendar.MONTH ) + 1; // Add 1 since January has a value of 0
        // getMonth expects a zero-based month, hence nMonth - 1. March gives "03", or "Mar" when
        // bStringMonth is set.
        final String sMonth = bStringMonth ? getMonth( nMonth - 1 ) :
                             ( (nMonth < BASE) ? ('0' + Integer.toString( nMonth )) :
                               Integer.toString( nMonth ) );

        final StringBuffer buffer = new StringBuffer( 64 );
        // Day 7 of month 3 gives "07/03" in UK order and "03/07" otherwise, with "/" as the
        // delimiter.
        if( bUKFormat )
        {
            buffer.append( sDay ).append( sDelimiter ).append( sMonth );
        }
        else
        {
            buffer.append( sMonth ).append( sDelimiter ).append( sDay );
        }

        // The year is not padded, so a three-digit year stays three digits.
        buffer.append( sDelimiter ).append( calendar.get( Calendar.YEAR ) );

        if( bWithTime )
        {
            // Always a 24-hour clock: 9:05 pm appends " 21:05".
            final int nMinute = calendar.get( Calendar.MINUTE );
            final String sMinute = (nMinute < BASE) ? ('0' + Integer.toString( nMinute )) :
                                   Integer.toString( nMinute );
            final int nHour = calendar.get( Calendar.HOUR_OF_DAY );
            final String sHour = (nHour < BASE) ? ('0' + Integer.toString( nHour )) :
                                 Integer.toString( nHour );

            buffer.append( ' ' ).append( sHour ).append( ':' ).append( sMinute );
        }

        return buffer.toString();
    }

    /**
     * Convert an integer month value to the textual representation.
     *
     * @param nMonth The month as an integer with January being month zero.
     *
     * @return Abbreviated textual representation of the month.
     */
    private static String getMonth( int nMonth )
    {
        String sReturn;

        // Expects the zero-based Calendar.MONTH value. Anything outside 0 to 11 returns an empty
        // string.
        switch( nMonth )
        {
            case 0:
                sReturn = "Jan";
                break;

            case 1:
                sReturn = "Feb";
                break;

            case 2:
                sReturn = "Mar";
                break;

            case 3:
                sReturn = "Apr";
                break;

            case 4:
                sReturn = "May";
                break;

            case 5:
                sReturn = "Jun";
                break;

            case 6:
                sReturn = "Jul";
                break;

            case 7:
                sReturn = "Aug";
                break;

            case 8:
                sReturn = "Sep";
                break;

            case 9:
                sReturn = "Oct";
                break;

            case 10:
                sReturn = "Nov";
                break;

            case 11:
                sReturn = "Dec";
                break;

            default:
                sReturn = "";
                break;
        }

        return sReturn;
    }
}
