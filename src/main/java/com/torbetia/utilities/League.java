package com.torbetia.utilities;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is for generating precedence tables, such as displaying
 * a list of high-scores for a leader-board, although it can be used
 * for any other situation which requires precedence such as RPG level-up
 * lists, or ranked articles.
 */
public class League
{
    /**
     * Our index of entries.
     */
    private Hashtable m_ht = null;

    /**
     * Once we make a league table, the sorted list of entries is stored here.
     */
    public Vector m_vLeague = null;

    /**
     * A hashtable of spare data - includes an entry for all values added with
     * a hint to the same key.
     */
    private final Hashtable m_htSpares = new Hashtable();

    /**
     * The maximum score (defaults to unbounded unless set with setMaxScore).
     */
    private int maxScore = Integer.MAX_VALUE;

    /**
     * Create an empty String.String Hashtable.
     */
    public League()
    {
        m_ht = new Hashtable();
    }

    /**
     * Create a league backed by the given hashtable, or by an empty one if
     * it is null.
     */
    public League(Hashtable htIn)
    {
        // The given table is used as it stands, not copied, so adds show up in the caller's table
        // and the caller's changes show up here. Its keys must be Strings and its values Integers,
        // or the casts in makeLeagueTable and getScore fail.
        m_ht = (htIn == null ? new Hashtable() : htIn);
    }

    /**
     * Add a new entry, defaulting to a zero score if it doesn't exist
     * and then adding nScore to it (if it exists).
     *
     * @param   sName   The entry to create if necessary and update.
     * @param   nScore  The amount to add to the entry.
     * <br>
     * @return <b>true</b> if we incremented a value, <b>false</b> if we
     * just added a new value.
     */
    public boolean add(String sName, int nScore)
    {
        boolean returnValue;
        // A name not yet present starts from zero, so a first negative add stores 0 and still
        // returns false.
        final Integer NCurrentScore = (Integer)m_ht.get(sName);
        if (NCurrentScore == null)
        {
            int nNewScore = nScore;
            // add keeps every score it writes between 0 and maxScore. For example, with maxScore
            // 100, adding 30 to 90 stores 100, and subtracting 50 from 20 stores 0.
            nNewScore = Math.max(nNewScore, 0);
            nNewScore = Math.min(nNewScore, maxScore);
            m_ht.put(sName, new Integer(nNewScore));
            returnValue = false;
        }
        else
        {
            int nNewScore = NCurrentScore.intValue() + nScore;
            nNewScore = Math.max(nNewScore, 0);
            nNewScore = Math.min(nNewScore, maxScore);
            m_ht.put(sName, new Integer(nNewScore));
            returnValue = true;
        }
        return returnValue;
    }

    /**
     * Add a new entry, defaulting to a zero score if it doesn't exist
     * and then adding nScore to it (if it exists).
     *
     * @param   entry   The entry to add.
     * <br>
     * @return <b>true</b> if we incremented a value, <b>false</b> if we
     * just added a new value.
     */
    public boolean add(LeagueEntry entry)
    {
        return add(entry.getName(), entry.getScore());
    }

    /**
     * Subtract an entry, defaulting to a zero score if it doesn't exist
     * and then subtracting nScore from it.
     *
     * @param   entry   The entry to subtract.
     * <br>
     * @return <b>true</b> if we updated an existing value, <b>false</b> if we
     * just added a new value.
     */
    public boolean subtract(LeagueEntry entry)
    {
        return subtract(entry.getName(), entry.getScore());
    }

    /**
     * Subtract an entry, defaulting to a zero score if it doesn't exist
     * and then subtracting nScore from it.
     *
     * @param   sName   The entry to subtract from.
     * @param   nScore  The amount to subtract from the entry.
     * <br>
     * @return <b>true</b> if we updated an existing value, <b>false</b> if we
     * just added a new value.
     */
    public boolean subtract(
      final String  sName,
      final int     nScore
      )
    {
        // Subtraction is a negative add, so it shares the clamping at zero and creates a missing
        // name with a score of 0.
        return add(sName, -nScore);
    }

    /**
      * Get the score associated with a particular entry.
      *
      * @param  sName   The name to look for.
      * @return The score, or <b>-1</b> if it's not currently present.
      */
    public int getScore(
      final String  sName
      )
    {
        final Integer NRet = (Integer)m_ht.get(sName);
        // add never stores a score below zero, so -1 cannot be mistaken for a real score.
        return (NRet == null ? -1 : NRet.intValue());
    }

    /**
     * Set the maximum score for entries in this league.
     *
     * @param   nMaxScore   New value to set for maximum score for entries in
     * this league.
     */
    public void setMaxScore(
        int nMaxScore
        )
    {
        // Zero or negative limits are ignored. Lowering the limit does not trim scores already
        // stored; each one is clamped only on its next add or subtract for that name.
        if ( nMaxScore > 0 )
        {
            maxScore = nMaxScore;
        }
    }

    /**
     * Make a league table out of our entries.
     *
     * @return   A vector of LeagueEntry objects.
     */
    public Vector makeLeagueTable()
    {
        return makeLeagueTable(null);
    }

    /**
     * Make a league table out of our entries.
     *
     * @param  sSpareKey  The spare data key to use to make a more detailed sort.
     * @return  A vector of LeagueEntry objects.
     */
    public Vector makeLeagueTable(String sSpareKey)
    {
        // Entries are snapshots of the current scores, and later adds do not change them, so the
        // table must be rebuilt to show new scores.
        final Enumeration eAll = m_ht.keys();
        final Vector vRet = new Vector();
        if (eAll != null)
        {
            while (eAll.hasMoreElements())
            {
                final String sThisElt = (String)eAll.nextElement();
                final Integer NScore = (Integer)m_ht.get(sThisElt);
                LeagueEntry entry = new LeagueEntry(this, sThisElt, NScore.intValue());
                vRet.addElement(entry);
            }
            // Sorting also caches the result in m_vLeague, even when there are no entries.
            sortEntries(vRet, sSpareKey);
        }
        return vRet;
    }

    /**
     * Sort an array of entries.
     *
     * @param  vLeague  The Vector to sort (i.e. it becomes m_vLeague).
     * @param  sSpareKey  The spare data key to use to make a more detailed sort.
     */
    private void sortEntries(Vector vLeague, String sSpareKey)
    {
        if (vLeague != null)
        {
            sortBetween(vLeague, 0, vLeague.size(), sSpareKey);
            m_vLeague = vLeague;
        }
    }

    /**
     * Sort elements of a vector between start and end, inclusive of start,
     * but exclusive of end (basically, we're assuming that the start number is
     * valid and never go any further)!
     *
     * @param  vLeague  The Vector to sort.
     * @param  top      The start of the sub-vector to sort.
     * @param  bottom   The end (exclusive) of the sub-vector to sort.
     * @param  sSpareKey  The spare data key to use to make a more detailed sort.
     */
    protected void sortBetween(
        final Vector    vLeague,
        final int       top,
        final int       bottom,
        final String    sSpareKey
        )
    {
        // This is a three-way quicksort. After the loop, [top, above) holds entries that sort
        // before the pivot, [above, below) those equal to it and [below, bottom) those after it.
        // compareTo is negative for a higher score, so the table runs from the highest score down.
        final int size = bottom - top;
        if (size > 1)
        {
            int above = top;
            int middle = top + 1;
            int below = bottom;
            // The pivot index is drawn from top to bottom - 1. For example, with top 4 and bottom
            // 10 it falls in 4 to 9.
            final int rand =
                (int)(Math.floor(Math.random() * size + top));
            final LeagueEntry split = (LeagueEntry)vLeague.elementAt(rand);
            // The pivot is parked at top, which is also where above starts. The first smaller
            // entry therefore swaps it forward, and it always stays inside the equal block.
            vLeague.setElementAt(vLeague.elementAt(top), rand);
            vLeague.setElementAt(split, top);
            LeagueEntry temp = null;
            while (middle != below)
            {
                temp = (LeagueEntry)vLeague.elementAt(middle);
                int comparison =
                    (sSpareKey == null)
                    ? temp.compareTo(split)
                    : temp.compareTo(split, sSpareKey);
                if (comparison < 0)
                {
                    vLeague.setElementAt(vLeague.elementAt(above), middle);
                    vLeague.setElementAt(temp, above);
                    // Both cursors advance, because the entry moved into middle comes from the
                    // equal block and has already been examined.
                    above++;
                    middle++;
                }
                else if (comparison == 0)
                {
                    middle++;
                }
                else
                {
                    // middle is not advanced here, because the entry swapped in from below has not
                    // been compared yet.
                    below--;
                    vLeague.setElementAt(vLeague.elementAt(below), middle);
                    vLeague.setElementAt(temp, below);
                }
            }
            // The equal block is not sorted again and always holds the pivot, so each call works
            // on a strictly smaller range and the recursion ends.
            sortBetween(vLeague, top, above, sSpareKey);
            sortBetween(vLeague, below, bottom, sSpareKey);
        }
    }

    /**
     * Output our league.
     */
    public void display()
    {
        // The cached table is built only once. After further adds, call makeLeagueTable again, or
        // display shows the old order and scores.
        if (m_vLeague == null)
        {
            makeLeagueTable();
        }
        for (int i = 0; i < m_vLeague.size(); i++)
        {
            final LeagueEntry entry = (LeagueEntry)m_vLeague.elementAt(i);
            System.out.print(
                StringUtils.padWithZeros(String.valueOf(entry.getScore()), 3)
                + "  "
                + entry.getName()
                + " : "
                );

            // Include any spare data.

            Enumeration e = m_htSpares.keys();
            // One column is printed per spare key, in the spares table's own key order. A name
            // with no value under that key prints as (null).
            while (e.hasMoreElements())
            {
                final String sKey = (String)e.nextElement();
                final Hashtable htTmp = (Hashtable)m_htSpares.get(sKey);
                String sToPrint =
                    (htTmp.get(entry.getName()) == null
                     ? "(null)"
                     : htTmp.get(entry.getName()).toString());
                System.out.print(sToPrint + " , ");
            }

            System.out.println(".");
        }
    }

    /**
     * Return the internal hashtable so others can use columnar data.
     *
     * @return  Our internal hashtable.
     */
    public Hashtable getHashtable()
    {
        return m_ht;
    }

    /**
     * Add a spare value to the League.
     *
     * @param  sKey  The master key (for instance, a user's ID).
     * @param  sName The data name (say, "CourseName").
     * @param  oToAdd  The Object (String, say) to add.
     */
    public void addSpareData(
        final String  sKey,
        final String  sName,
        final Object  oToAdd
        )
    {
        // The inner table is stored under sKey and indexed by sName. display and LeagueEntry look
        // values up as [spare key][entry name].
        Hashtable htThisSpare = (Hashtable)m_htSpares.get(sKey);
        if (htThisSpare == null)
        {
            htThisSpare = new Hashtable();
        }
        htThisSpare.put(sName, oToAdd);
        // Putting the table back matters only when it was just created; otherwise this stores the
        // same table again.
        m_htSpares.put(sKey, htThisSpare);
    }

    /**
     * Returns the associated spare data as an Object.
     *
     * @param  sKey  The master key (for instance, a user's ID).
     * @param  sName The data name (say, "CourseName").
     * @return  The stored Object, or <b>null</b> if there is none.
     */
    public Object getSpareData(
        final String  sKey,
        final String  sName
        )
    {
        Hashtable htThisSpare = (Hashtable)m_htSpares.get(sKey);
        if (htThisSpare == null)
        {
            // The empty table is not stored, so a lookup under a missing key leaves m_htSpares
            // unchanged and returns null.
            htThisSpare = new Hashtable();
        }
        return (htThisSpare.get(sName));
    }
}
