/*
 * Gathers the outcome of a clustering request: total and returned cluster counts, a rank section
 * count, the dreIp string and drePort number, and the list of Cluster objects, which starts empty
 * and grows through addCluster.
 */
package com.torbetia.aci.businessobjects;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class ClusterResults
    implements Serializable
{
    private static final long serialVersionUID = -4208403483854599245L;

    private int totalClusters;
    private int numClusters;
    private int rankSections;
    private String dreIp;
    private int drePort;
    private List clusters = new LinkedList();

    public ClusterResults()
    {
    }

    /**
     * totalClusters is not a parameter here and stays 0 until setTotalClusters is called.
     */
    public ClusterResults(int numClusters, int rankSections, String dreIp, int drePort, List clusters)
    {
        this.numClusters = numClusters;
        this.rankSections = rankSections;
        this.dreIp = dreIp;
        this.drePort = drePort;
        this.clusters = clusters;
    }

    /**
     * Reads the other object's fields directly and passes its clusters list on, so both objects
     * share one list; totalClusters is not passed and is 0 in the copy.
     */
    public ClusterResults(ClusterResults clusterResults)
    {
        this(clusterResults.numClusters, clusterResults.rankSections, clusterResults.dreIp, clusterResults.drePort, clusterResults.clusters);
    }

    /**
     * Adds to whatever list is current, including one handed in by the constructor or setClusters;
     * a null list there makes this throw NullPointerException.
     */
    public void addCluster(Cluster cluster)
    {
        clusters.add(cluster);
    }

    public int getNumClusters()
    {
        return numClusters;
    }

    public void setNumClusters(int numClusters)
    {
        this.numClusters = numClusters;
    }

    public int getRankSections()
    {
        return rankSections;
    }

    public void setRankSections(int rankSections)
    {
        this.rankSections = rankSections;
    }

    public String getDreIp()
    {
        return dreIp;
    }

    public void setDreIp(String dreIp)
    {
        this.dreIp = dreIp;
    }

    public int getDrePort()
    {
        return drePort;
    }

    public void setDrePort(int drePort)
    {
        this.drePort = drePort;
    }

    public List getClusters()
    {
        return clusters;
    }

    public void setClusters(List clusters)
    {
        this.clusters = clusters;
    }

    public int getTotalClusters()
    {
        return totalClusters;
    }

    public void setTotalClusters(int totalClusters)
    {
        this.totalClusters = totalClusters;
    }
}
