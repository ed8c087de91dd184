package com.torbetia.utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * This class can be used to write messages to a logfile.  It is
 * unsynchronised, and as such probably ONLY useful when only
 * one program is writing to the same file.  It's also pretty slow,
 * as the file must be found, opened, seeked to the end, and the
 * string appended and the file closed every time a message is logged.
 */
public class LogFile
{
    /**
     * A reference to the file we're using.
     */
    private final File logfile;

    /**
     * The filename as a String.
     */
    private final String m_sFileName;

    /**
     * How many KB to allow for before we start a new
     * logfile.
     */
    private long   maxKb         = 2 * 1024;

    /**
     * What Date formatting should we use.
     */
    private int    dateFormat    = DATE | TIME | MS;

    /**
     * Whether or not we should log.
     */
    private boolean logging      = true;

    /**
     * Print out the Date.
     */
    private static final int DATE = 1;

    /**
     * Print out just the Time.
     */
    private static final int TIME = 2;

    /**
     * Print the MilliSeconds if possible.
     */
    private static final int MS   = 4;

    /**
     * Create a new LogFile object attached to a certain filesystem location.
     *
     * @param   sFileName   The filename (full path) for the file we're going to use to log messages.
     * @param   lnMaxKb     The maximum size in KB before the logfile is rolled over.
     */
    public LogFile(
        final String  sFileName,
        final long    lnMaxKb
        )
    {
        m_sFileName = sFileName;
        maxKb = lnMaxKb;
        logfile = new File(sFileName);
        // An empty file is created up front so that length() reads 0 on the first log. Any failure
        // here is ignored, and log() tries again later.
        if (!logfile.exists())
        {
            try
            {
                new FileWriter(logfile).close();
            }
            catch (Exception eStartupExceptionsCaught)
            {
                // Ignored.
            }
        }
    }

    /**
     * Set logging on or off.
     *
     * @param   bLogging    If <b>true</b>, we log.
     */
    public void setLogging(boolean bLogging)
    {
        logging = bLogging;
    }

    /**
     * Returns the logging status (used, for instance, to see whether to print debugging info).
     *
     * @return  <b>true</b> if we are logging ALL messages passed to <b>log()</b>.
     */
    public boolean getLogging()
    {
        return logging;
    }

    /**
     * Log a string to the log-file (or create it if it's missing).
     *
     * @param   str The String to log.
     */
    public void Log(String str)
    {
        log(str);
    }

    /**
     * Set the way we show times and dates, as a bitmask of
     * DATE (1), TIME (2) and MS (4).
     *
     * @param   nNewVal The date formatting value.
     */
    public void setDateStamp(int nNewVal)
    {
        // Any int is accepted, and bits other than 1, 2 and 4 have no effect. A value of 0 gives
        // no stamp at all.
        dateFormat = nNewVal;
    }

    /**
     * Log a string to the log-file (or create it if it's missing).
     *
     * @param   str The String to log.
     */
    public void log(String str)
    {
        if (logging)
        {
            // All failures are swallowed so that logging never throws into the caller. A message
            // that cannot be written is lost.
            try
            {
                str = prependDate(str);
                // maxKb is in kilobytes: the default 2 * 1024 rolls over once the file passes
                // 2,097,152 bytes. The check comes before the write, so a file can run one message
                // past the limit.
                if (logfile.length() > maxKb * 1024L)
                {
                    int nBackup = 2; // Because 1 is the next one to check for!
                    // Backups are numbered from .old1 upward and the first free number is taken.
                    // Existing backups are never overwritten, but a gap left by a deleted backup
                    // is filled before higher numbers.
                    File logfileOld = new File(m_sFileName + ".old1");
                    while (logfileOld.exists())
                    {
                        logfileOld = new File(m_sFileName + ".old" + nBackup);
                        nBackup++;
                    }
                    // logfile still names the original path after the rename, so the write below
                    // starts a fresh file. If renameTo fails, the message is appended to the
                    // oversized file.
                    logfile.renameTo(logfileOld);
                }
                // The file is opened, seeked to its end and closed on every call, even a failed
                // one, so no handle stays open between messages. writeBytes keeps only the low
                // eight bits of each char.
                final RandomAccessFile ralogfile = new RandomAccessFile(logfile, "rw");
                try
                {
                    ralogfile.seek(ralogfile.length());
                    ralogfile.writeBytes(str + "\r\n");
                }
                finally
                {
                    ralogfile.close();
                }
            }
            catch (FileNotFoundException fne)
            {
                try
                {
                    // This path is reached when the file cannot be opened for random access. A
                    // plain FileWriter is tried once, and it replaces any content already in the
                    // file.
                    final FileWriter fwriter = new FileWriter(m_sFileName);
                    try
                    {
                        fwriter.write(str + "\r\n");
                    }
                    finally
                    {
                        fwriter.close();
                    }
                }
                catch (Exception eFileSystemIdle)
                {
                }
            }
            catch (Exception eAllOtherProblemsReallyBolletticallyBad)
            {
            }
        }
    }

    /**
     * Formats a number by padding it out to ensure a specific number
     * of digits.  Currently does nothing except 2 -> zero-fill a
     * one-digit number to 2 digits, and 3 -> zero-fill a 1- or 2-digit
     * number to three digits.
     *
     * @param   nNumber         The number to pad.
     * @param   nNumberOfDigits The number of digits to pad to.
     * @return  The padded number as a String.
     */
    protected String format(int nNumber, int nNumberOfDigits)
    {
        // Only widths 2 and 3 pad; any other width returns the plain digits. For example,
        // format(7, 2) gives "07", format(7, 3) gives "007" and format(42, 3) gives "042".
        String sReturn = "" + nNumber;
        switch (nNumberOfDigits)
        {
            case 2 :
                if (nNumber < 10)
                {
                    sReturn = "0" + nNumber;
                }
                break;
            case 3 :
                if (nNumber < 10)
                {
                    sReturn = "00" + nNumber;
                }
                else if (nNumber < 100)
                {
                    sReturn = "0" + nNumber;
                }
                break;
            default :
                sReturn = "" + nNumber;
        }
        return sReturn;
    }

    /**
     * Convert a Calendar month in number form to a String.
     *
     * @param   nMonth  The number.
     * @return  The name.
     */
    protected String getMonth(int nMonth)
    {
        String sReturn = "";
        // Calendar months count from 0, so 0 is JAN and 11 is DEC. Any other value gives an empty
        // string.
        switch (nMonth)
        {
            case 0 :
                sReturn = "JAN";
                break;
            case 1 :
                sReturn = "FEB";
                break;
            case 2 :
                sReturn = "MAR";
                break;
            case 3 :
                sReturn = "APR";
                break;
            case 4 :
                sReturn = "MAY";
                break;
            case 5 :
                sReturn = "JUN";
                break;
            case 6 :
                sReturn = "JUL";
                break;
            case 7 :
                sReturn = "AUG";
                break;
            case 8 :
                sReturn = "SEP";
                break;
            case 9 :
                sReturn = "OCT";
                break;
            case 10 :
                sReturn = "NOV";
                break;
            case 11 :
                sReturn = "DEC";
                break;
            default :
                sReturn = "";
        }
        return sReturn;
    }

    /**
     * A function to take a given String and prepend the chosen date, time
     * and millisecond stamps, e.g. "(05 OCT) 17:02:00 [639ms]\t".
     *
     * @param   str The String to prepend a datestamp to.
     */
    private String prependDate(String str)
    {
        String sDate = "";
        String sTime = "";
        String sMS   = "";
        // The calendar is read once, so the date, time and milliseconds all describe the same
        // instant.
        GregorianCalendar cal = (GregorianCalendar)Calendar.getInstance();
        // dateFormat is a bitmask. For example, 3 gives the date and time without milliseconds.
        if ((dateFormat & DATE) > 0)
        {
            sDate = "(" + format(cal.get(GregorianCalendar.DAY_OF_MONTH), 2) +
                " " + getMonth(cal.get(GregorianCalendar.MONTH)) +
                ") ";
        }

        if ((dateFormat & TIME) > 0)
        {
            sTime =
                format(cal.get(GregorianCalendar.HOUR_OF_DAY), 2) +
                ":" + format(cal.get(GregorianCalendar.MINUTE), 2) +
                ":" + format(cal.get(GregorianCalendar.SECOND), 2) +
                " ";
        }

        if ((dateFormat & MS) > 0)
        {
            sMS = "[" + format(cal.get(GregorianCalendar.MILLISECOND), 3) +
                "ms]\t";
        }
        String sReturn = "";
        StringBuffer sbuffer = new StringBuffer(1024);
        sbuffer.append(sDate).append(sTime).append(sMS).append(str);
        sReturn = sbuffer.toString();

        return sReturn;
    }

    /**
     * Log a Stack Trace by collapsing the resultant
     * output into a single String.
     *
     * @param   thrw    The Throwable object to log.
     */
    public void logThrowable (Throwable thrw)
    {
        try
        {
            final ByteArrayOutputStream baos =
                new ByteArrayOutputStream(1024);
            final PrintWriter pwriter = new PrintWriter(baos);
            thrw.printStackTrace(pwriter);
            // Closing the writer flushes it into the byte buffer; without this, toString can
            // return an incomplete trace.
            pwriter.close();
            // The whole trace is logged as one message, so it gets a single stamp and rollover
            // cannot split it across files.
            log(
                "*******Stack Trace Follows:********\r\n\r\n"
                + baos.toString()
                + "\r\n"
                );
            baos.close();
        }
        catch (Exception eWhatIsThisAnyWay)
        {
            // Ignore any errors in trying to handle an error.
        }
    }
}
