/*
 * Holds one queued action aimed at a named target job, with its id, status, due time and two
 * counters (cycles and repeat), as a serializable bean. The status text is usually one of the
 * public string constants, while the fields are read and changed through plain getters and
 * setters.
 */
package com.torbetia.aci.businessobjects;

import java.io.Serializable;
import java.util.Date;

public class QueueItem implements Serializable {

    private static final long serialVersionUID = -346220425572041949L;

    /**
     * These values are only a convention: the constructor and setStatus store any string,
     * including null, without checking it against this set.
     */
    public static final String QUEUED = "Queued";
    public static final String IN_PROGRESS = "In Progress";
    public static final String FAILED_RETRYING = "Failed (retrying)";
    public static final String FAILED = "Failed";
    public static final String NO_RESULTS_RETRYING = "No results (retrying)";
    public static final String NO_RESULTS = "No results";
    public static final String UNKNOWN = "Unknown";

    private int id;
    private String action;
    private String targetJobName;
    private String status;
    private Date due;
    private int cycles;
    private int repeat;

    /**
     * Leaves id, cycles and repeat at zero and every object field null until the setters are
     * called.
     */
    public QueueItem() {

    }

    public QueueItem(int id, String action, String targetJobName, String status, Date due, int cycles, int repeat) {
        this.id = id;
        this.action = action;
        this.targetJobName = targetJobName;
        this.status = status;
        this.due = due;
        this.cycles = cycles;
        this.repeat = repeat;
    }

    /**
     * Copies field by field through the getters; the due Date is the same object, so mutating it
     * in one item also changes the other, and a null argument throws NullPointerException.
     */
    public QueueItem(QueueItem queueItem) {
        this(queueItem.getId(), queueItem.getAction(), queueItem.getTargetJobName(), queueItem.getStatus(),
                queueItem.getDue(), queueItem.getCycles(), queueItem.getRepeat());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTargetJobName() {
        return targetJobName;
    }

    public void setTargetJobName(String targetJobName) {
        this.targetJobName = targetJobName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getDue() {
        return due;
    }

    public void setDue(Date due) {
        this.due = due;
    }

    public int getCycles() {
        return cycles;
    }

    public void setCycles(int cycles) {
        this.cycles = cycles;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

}
