/*
 * Holds one document within a cluster: its title, reference, summary, an integer score and a map
 * of field names to values, which starts as an empty HashMap.
 */
package com.torbetia.aci.businessobjects;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ClusterDocument
    implements Serializable
{
    private static final long serialVersionUID = 7917461741976847853L;

    private String title;
    private String reference;
    private String summary;
    private int score;
    private Map fields = new HashMap();

    public ClusterDocument()
    {
    }

    /**
     * Keeps the given map itself, so later addField calls write into the caller's map.
     */
    public ClusterDocument(String title, String reference, String summary, int score, Map fields)
    {
        this.title = title;
        this.reference = reference;
        this.summary = summary;
        this.score = score;
        this.fields = fields;
    }

    /**
     * The copy and the original share one fields map, so a field added to either shows in both.
     */
    public ClusterDocument(ClusterDocument clusterDocument)
    {
        this(clusterDocument.getTitle(), clusterDocument.getReference(), clusterDocument.getSummary(), clusterDocument.getScore(), clusterDocument.getFields());
    }

    /**
     * A repeated name replaces the earlier value, as HashMap.put does, so each field name keeps
     * only one value.
     */
    public void addField(String name, String value)
    {
        this.fields.put(name, value);
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getReference()
    {
        return reference;
    }

    public void setReference(String reference)
    {
        this.reference = reference;
    }

    public int getScore()
    {
        return score;
    }

    public void setScore(int score)
    {
        this.score = score;
    }

    public Map getFields()
    {
        return fields;
    }

    public void setFields(Map fields)
    {
        this.fields = fields;
    }

    public String getSummary()
    {
        return summary;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }
}
