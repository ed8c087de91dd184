package com.torbetia.aci.businessobjects;

import com.torbetia.utilities.StringUtils;

import java.io.Serializable;

/**
 * A lean class to group returned information about a particular database
 * into a single cohesive data structure.
 */
public class DatabaseDetails implements Serializable {

    private static final long serialVersionUID = -2122019007858601184L;


    /** The name of the database */
    private String name;

    /** The number of parent documents (not sections) in the database */
    private long documents;

    /** The number of sections in the database */
    private long sections;

    /** Whether the database is internal to the Autonomy engine */
    private boolean internal;

    /** Whether the database is read only */
    private boolean readonly;



    /**
     * Simple constructor for beans.  Do nothing, except init members.
     */
    public DatabaseDetails() {
        // A bean made this way has an empty name, which the named constructor and setName never
        // allow.
        name = "";
        documents = 0;
        sections = 0;
        internal = false;
        readonly = false;
    }


    /**
     * Database with the given attributes.  Negative counts are stored as 0.
     *
     * @param name        Database name
     * @param documents   Number of documents
     * @param sections    Number of sections
     * @param internal    Database is internal
     * @param readonly    Database is readonly
     *
     * @throws IllegalArgumentException If the name is null or empty
     */
    public DatabaseDetails(String name, long documents, long sections,
                        boolean internal, boolean readonly)
    {
        // Names that StringUtils.strValid rejects throw before any field is set.
        if (!StringUtils.strValid(name)) {
            throw new IllegalArgumentException("Name must not be null");
        }

        this.name = name;
        // Negative counts are clamped to 0, so -5 documents is stored as 0.
        this.documents = (documents >= 0) ? documents : 0;
        this.sections = (sections >= 0) ? sections : 0;
        this.internal = internal;
        this.readonly = readonly;
    }




    /**
     * Get the name of the database
     * @return The name of the database
     */
    public String getName() {
        return name;
    }

    /**
     * Get the number of parent documents (not sections) in the database
     * @return The number of parent documents
     */
    public long getDocuments() {
        return documents;
    }

    /**
     * Get the number of sections in the database
     * @return The number of sections
     */
    public long getSections() {
        return sections;
    }

    /**
     * Indicates if the database is internal to the Autonomy engine
     * @return true If internal
     */
    public boolean isInternal() {
        return internal;
    }

    /**
     * Indicates if the database is read only
     * @return true If read only
     */
    public boolean isReadonly() {
        return readonly;
    }


    /**
     * Set the name of the database
     * @param name The name of the database
     */
    public void setName(String name) {
        // Unlike the constructor, an invalid name is ignored quietly and the old name kept.
        if (StringUtils.strValid(name)) {
            this.name = name;
        }
    }

    /**
     * Set the number of documents (not sections)
     * @param documents The number of documents in the database
     */
    public void setDocuments(long documents) {
        // A negative count is ignored, not clamped: setDocuments(-1) after setDocuments(10) leaves
        // 10.
        if (documents >= 0) {
            this.documents = documents;
        }
    }

    /**
     * Set the number of sections in the database
     * @param sections The number of sections in the database
     */
    public void setSections(long sections) {
        // Same rule as setDocuments: a negative value leaves the previous count.
        if (sections >= 0) {
            this.sections = sections;
        }
    }

    /**
     * Indicate if the database is internal
     * @param internal true if the database is internal
     */
    public void setInternal(boolean internal) {
        this.internal = internal;
    }

    /**
     * Indicate if the database is read only
     * @param readonly true if the database is read only
     */
    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }


    /**
     * Produces a nice textual representation of this database.
     * @return A string representation of this database
     */
    public String toString() {
        StringBuffer sbReturn = new StringBuffer(256);
        // Flags follow the counts only when set. For example, "news" with 120 documents and 340
        // sections, internal but not read only, gives "news,120,340, internal".
        sbReturn.append(getName()).append(',').append(getDocuments()).append(',').append(getSections());
        if (isInternal()) {
            sbReturn.append(", internal");
        }
        if (isReadonly()) {
            sbReturn.append(", readonly");
        }
        return sbReturn.toString();
    }
}
