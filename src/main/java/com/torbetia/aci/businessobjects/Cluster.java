/*
 * Holds one cluster: its title, score, a list of terms, three integer coordinates, a document
 * count and a list of ClusterDocument entries. Terms and documents start as empty linked lists and
 * grow through addTerm and addClusterDocument, or are replaced whole by the setters and the full
 * constructor.
 */
package com.torbetia.aci.businessobjects;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class Cluster
    implements Serializable
{
    private String title;
    private float score;
    private List terms = new LinkedList();
    private int xCoord;
    private int yCoord;
    private int zCoord;
    /**
     * Kept apart from the documents list; nothing in this class keeps it equal to that list's
     * size.
     */
    private int numDocs;
    private List documents = new LinkedList();

    public Cluster()
    {
    }

    /**
     * Stores the given lists themselves, not copies; a null list here makes a later addTerm or
     * addClusterDocument throw NullPointerException.
     */
    public Cluster(String title, float score, List terms, int xCoord, int yCoord, int zCoord, int numDocs, List documents)
    {
        this.title = title;
        this.score = score;
        this.terms = terms;
        this.xCoord = xCoord;
        this.yCoord = yCoord;
        this.zCoord = zCoord;
        this.numDocs = numDocs;
        this.documents = documents;
    }

    /**
     * Passes the other cluster's list references on, so both clusters share one terms list and one
     * documents list, and an add through either shows in both.
     */
    public Cluster(Cluster cluster)
    {
        this(cluster.getTitle(), cluster.getScore(), cluster.getTerms(), cluster.getXCoord(), cluster.getYCoord(), cluster.getZCoord(),
                cluster.getNumDocs(), cluster.getDocuments());
    }

    public void addTerm(String term)
    {
        this.terms.add(term);
    }

    public void addClusterDocument(ClusterDocument clusterDocument)
    {
        this.documents.add(clusterDocument);
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public List getTerms()
    {
        return terms;
    }

    public void setTerms(List terms)
    {
        this.terms = terms;
    }

    public int getXCoord()
    {
        return xCoord;
    }

    public void setXCoord(int xCoord)
    {
        this.xCoord = xCoord;
    }

    public int getYCoord()
    {
        return yCoord;
    }

    public void setYCoord(int yCoord)
    {
        this.yCoord = yCoord;
    }

    public List getDocuments()
    {
        return documents;
    }

    public void setDocuments(List documents)
    {
        this.documents = documents;
    }

    public float getScore()
    {
        return score;
    }

    public void setScore(float score)
    {
        this.score = score;
    }

    public int getNumDocs()
    {
        return numDocs;
    }

    public void setNumDocs(int numDocs)
    {
        this.numDocs = numDocs;
    }

    public int getZCoord()
    {
        return zCoord;
    }

    public void setZCoord(int zCoord)
    {
        this.zCoord = zCoord;
    }
}
