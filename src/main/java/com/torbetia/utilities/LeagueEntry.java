package com.torbetia.utilities;

import java.util.Locale;

/**
 * This class symbolises an entry in a League.
 */
public class LeagueEntry
{
    /**
     * The name used for this entry.
     */
    private final String name;

    /**
     * The score for this name.
     */
    private final int score;

    /**
     * A back-pointer to the League which owns this.
     */
    private final League league;

    /**
     * Create a new league item based on a String/int pair.
     *
     * @param   league  The league who's created us.
     * @param   sName   The name.
     * @param   nScore  The score as an int.
     */
    public LeagueEntry(
        final League  league,
        final String  sName,
        final int     nScore
        )
    {
        // An entry is a fixed snapshot. The league reference is kept so the spare-data comparison
        // can read values.
        this.league = league;
        name = sName;
        score = nScore;
    }

    /**
     * Read back our name.
     *
     * @return  The name for this entry.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Read back the score for this entry.
     *
     * @return  The score for this entry.
     */
    public int getScore()
    {
        return score;
    }

    /**
     * Compare the scores of this entry and another one; equal scores are
     * ordered by lower-cased name.
     *
     * @param   entry   The entry to compare us against.
     * <p>
     * @return  <b>0</b> if we are equal.
     * <br>    <b>1</b> if the other entry has a higher score than us.
     * <br>    <b>-1</b> if the other entry has a lower score than us.
     */
    public int compareTo(LeagueEntry entry)
    {
        // The difference is taken as other minus this, so the higher score sorts first. For
        // example, this 10 against other 7 gives -3, returned as -1. For scores a League stores,
        // which lie between 0 and maxScore, the subtraction stays within int range.
        int nRet = entry.getScore() - score;
        if (nRet == 0)
        {
            // Equal scores fall back to names compared ignoring case in the default locale, so
            // names that differ only in case compare equal.
            nRet =
                name.toLowerCase(Locale.getDefault()).
                compareTo(entry.getName().toLowerCase(Locale.getDefault()));
        }
        else
        {
            nRet = (nRet > 0 ? 1 : -1);
        }
        return nRet;
    }

    /**
     * Compare the scores of this entry and another one.
     *
     * @param   entry   The entry to compare us against.
     * <br>
     * @param   sSpareKeyName   The spare data key whose values are compared
     * (lower-cased) if scores are equal, before falling back to the names.
     * <p>
     * @return  <b>0</b> if we are equal.
     * <br>    <b>1</b> if the other entry has a higher score than us.
     * <br>    <b>-1</b> if the other entry has a lower score than us.
     */
    public int compareTo(
        final LeagueEntry   entry,
        final String        sSpareKeyName
        )
    {
        int nRet = entry.getScore() - score;
        if (nRet == 0)
        {
            // With equal scores, the spare values for the two names decide first, and the names
            // settle only a tie there.
            nRet = ((String)league.getSpareData(sSpareKeyName, name)).toLowerCase().compareTo(
                ((String)league.getSpareData(sSpareKeyName, entry.getName())).toLowerCase()
                );
            if (nRet == 0)
            {
                nRet =
                    name.toLowerCase(Locale.getDefault()).
                    compareTo(entry.getName().toLowerCase(Locale.getDefault()));
            }
        }
        else
        {
            nRet = (nRet > 0 ? 1 : -1);
        }
        return nRet;
    }
}
