/*
 * Declares a clustering client: string constants for action names and parameter names, and seven
 * operations that each take a raw Set of parameters and either return a typed result or throw
 * AciException. Interface fields are implicitly public, static and final and are inherited by
 * every implementing class, so implementations and their callers can share one spelling of each
 * name instead of retyping literals. The interface does not fix the element type of any Set, so
 * each implementation decides what it accepts. Results range from scheduled items and parsed job
 * or result objects to untyped lists and raw bytes.
 */
package com.torbetia.aci.services;

import com.torbetia.aci.businessobjects.ClusterJobs;
import com.torbetia.aci.businessobjects.ClusterResults;
import com.torbetia.aci.businessobjects.ScheduledItem;
import com.torbetia.aci.exceptions.AciException;

import java.util.List;
import java.util.Set;

public interface ClusteringFunctionality {

	// ACTION NAMES
    public static final String ACTION_CLUSTER_QUEUE                             = "ClusterQueue";
    public static final String ACTION_CLUSTER_CLUSTER                           = "ClusterCluster";
    public static final String ACTION_CLUSTER_SHOW_JOBS                         = "ClusterShowJobs";
    public static final String ACTION_CLUSTER_RESULTS                           = "ClusterResults";
    public static final String ACTION_CLUSTER_SNAPSHOT                          = "ClusterSnapshot";
    public static final String ACTION_CLUSTER_SERVE_2D_MAP                      = "ClusterServe2DMap";
    public static final String ACTION_SCHEDULE_DELETE                           = "ScheduleDelete";
    
    // PARAM NAMES
    public final static String PARAM_CLUSTER                                    = "Cluster";
    public final static String PARAM_BIND_LEVEL                                 = "BindLevel";
    public final static String PARAM_AND_CLUSTER                                = "AndCluster";
    public final static String PARAM_GAP                                        = "Gap";
    public final static String PARAM_MAX_TERMS                                  = "MaxTerms";
    /**
     * The job-name values here spell "Jobname" with a lowercase n, while FocusJobName and
     * RefineJobName further down use an uppercase N; the strings are used exactly as declared, so
     * compare against these constants rather than retyped literals.
     */
    public static final String PARAM_TARGET_JOB_NAME                            = "TargetJobname";
    public static final String PARAM_SOURCE_JOB_NAME                            = "SourceJobname";
    /**
     * A separate key from PARAM_SOURCE_JOB_NAME whose value differs only by the trailing 2, so the
     * two can appear side by side in one request.
     */
    public static final String PARAM_SOURCE_JOB_NAME_2                          = "SourceJobname2";
    public static final String PARAM_POSITIVE_TERMS                             = "PositiveTerms";
    public static final String PARAM_NEGATIVE_TERMS                             = "NegativeTerms";
    public static final String PARAM_POSITIVE_CLUSTERS                          = "PositiveClusters";
    public static final String PARAM_NEGATIVE_CLUSTERS                          = "NegativeClusters";
    public static final String PARAM_REPEAT                                     = "Repeat";
    public static final String PARAM_PERIOD                                     = "Period";
    public static final String PARAM_INTERVAL                                   = "Interval";
    public static final String PARAM_CYCLES                                     = "Cycles";
    public static final String PARAM_RETRIES                                    = "Retries";
    public static final String PARAM_RETRY_INTERVAL                             = "RetryInterval";
    public static final String PARAM_STARTING_SUGGEST_OVERRIDE_FACTOR           = "StartingSuggestOverrideFactor";
    public static final String PARAM_MAP_PALETTE                                = "MapPalette";
    public static final String PARAM_MAP_SIZE                                   = "MapSize";
    public static final String PARAM_DATABASES                                  = "Databases";
    public static final String PARAM_FIELDS                                     = "Fields";
    public static final String PARAM_RANK_SECTIONS                              = "RankSections";
    public static final String PARAM_SUMMARY_FIELD                              = "SummaryField";
    public static final String PARAM_START_DATE                                 = "StartDate";
    public static final String PARAM_START_TIME                                 = "StartTime";
    public static final String PARAM_END_DATE                                   = "EndDate";
    public static final String PARAM_SCHEDULE_ID                                = "ScheduleID";
    public static final String PARAM_DEPENDENCIES                               = "Dependencies";
    public static final String PARAM_DRE_QUERY                                  = "DREQuery";
    public static final String PARAM_XML_META                                   = "XMLMeta";
    public static final String PARAM_SEED_BIND_LEVEL                            = "SeedBindLevel"; 
    public static final String PARAM_SEED_SIZE                                  = "SeedSize"; 
    public static final String PARAM_START_DAYS									= "StartDays";
    public static final String PARAM_END_DAYS									= "EndDays";
    public static final String PARAM_NUM_CLUSTERS                               = "NumClusters";
    public static final String PARAM_NUM_RESULTS                                = "NumResults";

    public static final String PARAM_CLUSTER_3D                                 = "Cluster3D";
    public static final String PARAM_INCLUDE_TERMS                              = "IncludeTerms";
    public static final String PARAM_TIME_SPAN_SNAPSHOT                         = "TimeSpanSnapShot";
    public static final String PARAM_PROFILE                                    = "Profile";
    public static final String PARAM_WHATS_NEW                                    = "WhatsNew";
    public static final String PARAM_FOCUS_STRENGTH								= "FocusStrength";
    public static final String PARAM_FOCUS_JOB_NAME								= "FocusJobName";
    public static final String PARAM_REFINE_STRENGTH								= "RefineStrength";
    public static final String PARAM_REFINE_JOB_NAME								= "RefineJobName";
    /**
     * These fields are written "public final static" while most others are "public static final";
     * modifier order has no effect in Java, and every interface field is public, static and final
     * either way.
     */
    public final static String PARAM_PROFILE_SOURCE_JOB_NAME                            = "ProfileSourceJobname";
    public final static String PARAM_DO_MAPPING                                        	= "DoMapping";    
    public final static String PARAM_SECURITY_INFO                             			= "SecurityInfo";

    /**
     * Each operation receives the whole request as one untyped Set; the interface sets no rule on
     * duplicates or on which PARAM_ names must be present, so any such checks belong to the
     * implementation.
     */
    public ScheduledItem clusterCluster(Set params) throws AciException;

    public List clusterQueue(Set params) throws AciException;

    public ClusterResults clusterResults(Set params) throws AciException;

    /**
     * Unlike the other operations, this returns a byte array rather than a parsed business object,
     * so any decoding is left to the caller.
     */
    public byte[] clusterServe2DMap(Set params) throws AciException;

    public ClusterJobs clusterShowJobs(Set params) throws AciException;

    public ScheduledItem clusterSnapshot(Set params) throws AciException;

    /**
     * Returns an untyped List, as clusterQueue does; no element type is declared, so callers must
     * cast each entry.
     */
    public List scheduleDelete(Set params) throws AciException;
}
