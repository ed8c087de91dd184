package com.torbetia.aci.businessobjects;

import java.io.Serializable;
import java.util.Date;

/**
 * A clustering job put on the server's schedule: its id and when it starts.
 */
public class ScheduledItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private Date startTime;

    public ScheduledItem() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }
}
