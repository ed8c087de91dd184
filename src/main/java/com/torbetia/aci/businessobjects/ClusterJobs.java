/*
 * Records named snapshot jobs and cluster jobs, each as a map from job name to a list of run time
 * stamps; both maps keep names in the order they were first put.
 */
package com.torbetia.aci.businessobjects;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClusterJobs
    implements Serializable
{
    private static final long serialVersionUID = -1771517403990521594L;

    // Key of the Map is name, value is a List of time stamps of runs
    private Map snapshots = new LinkedHashMap();
    // Same as above
    private Map clusters = new LinkedHashMap();

    public ClusterJobs()
    {
    }

    public ClusterJobs(Map snapshots, Map clusters)
    {
        this.snapshots = snapshots;
        this.clusters = clusters;
    }

    /**
     * Shares both maps with the source rather than copying them.
     */
    public ClusterJobs(ClusterJobs clusterJobs)
    {
        this(clusterJobs.getSnapshots(), clusterJobs.getClusters());
    }

    /**
     * Putting an existing name replaces its list rather than extending it; the same holds for
     * addClusterJob.
     */
    public void addSnapshotJob(String name, List timeStamps)
    {
        snapshots.put(name, timeStamps);
    }

    public void addClusterJob(String name, List timeStamps)
    {
        clusters.put(name, timeStamps);
    }

    public Map getSnapshots()
    {
        return snapshots;
    }

    public void setSnapshots(Map snapshots)
    {
        this.snapshots = snapshots;
    }

    public Map getClusters()
    {
        return clusters;
    }

    public void setClusters(Map clusters)
    {
        this.clusters = clusters;
    }
}
