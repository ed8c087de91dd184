package com.torbetia.aci.businessobjects;

import java.io.Serializable;

/**
 * <p>
 * Represents a profile, as used in Profiling. A profile stores similar information to a BaseAgent.
 * </p>
 * 
 */
public class Profile extends BaseAgent implements Serializable {
    
    private static final long serialVersionUID = 6311001480499722825L;

    /**
     * The named area related to this profile owner
     */
    private String namedArea = "";

    /**
     * The division of this profile
     */
    private int division;

    /**
     * Constructs a new profile object.
     */
    public Profile() {
        super();
    }

    /**
     * Constructs a new profile object with the specified profile ID.
     * 
     * @param sProfileID The ID of this agent.
     */
    public Profile(String sProfileID) {
        super(sProfileID);
    }

    /**
     * Sets the profile ID of this agent.
     * 
     * @param sProfileID The new profile ID of this agent.
     */
    public void setProfileID(String sProfileID) {
        // The profile ID is the BaseAgent UID, so this and setUID write the same value.
        setUID(sProfileID);
    }

    /**
     * Sets the named area of this agent and its profile.
     * 
     * @param sNamedArea The required named area. 'null' input ignored.
     */
    public void setNamedArea(String sNamedArea) {
        // Null is ignored, so namedArea is never null.
        if(sNamedArea != null) {
            this.namedArea = sNamedArea;
        }

    }

    /**
     * Sets this agent's division.
     * 
     * @param nDivision This agent's new division.
     */
    public void setDivision(int nDivision) {
        // The division has no range check, and it is 0 until set.
        division = nDivision;
    }

    /**
     * Gets the profile ID of this agent, that is how it is represented in the agent database.
     * 
     * @return The profile ID.
     */
    public String getProfileID() {
        return getUID();
    }

    /**
     * Gets the named area of this profile.
     * 
     * @return The named area. May be an empty string, but not null.
     */
    public String getNamedArea() {
        return this.namedArea;
    }

    /**
     * Retrieves this agent's division value.
     * 
     * @return This agent's division value.
     */
    public int getDivision() {
        return this.division;
    }

    public String getName() {
        // The name of a profile is its owner name, through getProfilename and getOwnername.
        return this.getProfilename();
    }

    public String getProfilename() {
        return this.getOwnername();
    }

    /**
     * Builds a text value of this agent.
     * 
     * @return The created text string of this agent.
     */
    public String toString() {
        StringBuffer sbAgent = new StringBuffer(70);
        sbAgent.append("ID:\t").append(getUID());
        // This line prints the owner name through getName.
        sbAgent.append("\nOwner:\t").append(getName());
        sbAgent.append("\nOwner ID:\t").append(getOwnerID());
        sbAgent.append("\nNamed Area:\t").append(getNamedArea());
        sbAgent.append("\nDivision:\t").append(getDivision()).append('\n');
        return sbAgent.toString();
    }
}
