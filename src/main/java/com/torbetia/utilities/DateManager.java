package com.torbetia.utilities;

import java.util.Calendar;

/**
 * Simple date handling utilities
 */
public class DateManager
{
    /**
     * Held by reference, so later changes to the caller's Calendar show up at the next cache
     * check.
     */
    private final Calendar c;
    
    private String m_sDay = null;
    private String m_sMonth = null;
    private String m_sYear = null;
    private int day = -1;
    private int month = -1;
    private int year = -1;


    /**
     * Create a date manager for the specified calendar object.
     *
     * @param cInput The date that we wish to operate on.
     */
    public DateManager( Calendar cInput )
    {
        c = cInput;
        checkCache();
    }

    /**
     * Refreshes the cached fields when the day, month or year differs from the cached one. The
     * initial -1 forces a fill from the constructor.
     */
    private void checkCache()
    {
        int nDay = c.get( Calendar.DAY_OF_MONTH );
        if ( day != nDay || month != c.get( Calendar.MONTH ) + 1 || year != c.get( Calendar.YEAR ) )
        {
            day = nDay;
            // Calendar.MONTH counts from 0, so January is stored as 1.
            month = c.get( Calendar.MONTH ) + 1;
            year = c.get( Calendar.YEAR );
            m_sDay = String.valueOf( day );
            m_sMonth = String.valueOf( month );
            m_sYear = String.valueOf( year );
        }
    }

    /**
     * Returns a string of the day value, padded with zeros
     * to the given number of digits.
     *
     * @param nLength number of digits to display.
     *
     * @return string of the day value.
     */
    public String getDay( int nLength )
    {
        checkCache();
        return StringUtils.padWithZeros( m_sDay, nLength );
    }

    /**
     * Returns a string of the month value, padded
     * with zeros to the given number of digits.
     *
     * @param nLength number of digits to display.
     *
     * @return string of the month value.
     */
    public String getMonth( int nLength )
    {
        checkCache();
        return StringUtils.padWithZeros( m_sMonth, nLength );
    }

    /**
     * Returns a string of the year value, padded
     * with zeros to the given number of digits.
     *
     * @param nLength number of digits to display.
     *
     * @return string of the year value.
     */
    public String getYear( int nLength )
    {
        checkCache();
        return StringUtils.padWithZeros( m_sYear, nLength );
    }

    public int getDay()
    {
        checkCache();
        return day;
    }

    public int getMonth()
    {
        checkCache();
        return month;
    }

    public int getYear()
    {
        checkCache();
        return year;
    }
}
