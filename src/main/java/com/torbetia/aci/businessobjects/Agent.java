/*
 * Holds an agent schedule's settings as a mutable serializable bean: text settings, flags, limits,
 * a field map and two lists, one of training documents and one of database names. Many setters
 * ignore null or negative input and keep the earlier value, while addTrainingDoc and addDatabase
 * throw on bad arguments and skip entries already held. The list getters return copies. toString
 * builds a tab-separated report from the getters, so it shows exactly what they return.
 */
package com.torbetia.aci.businessobjects;

import com.torbetia.utilities.NoCaseHashMap;
import com.torbetia.utilities.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A class that represents an Agent, more correctly an agent <em>schedule</em>: its training,
 * databases, fields and result settings. A more detailed view of the content of an Agent can be
 * created by calling the Agent's <tt>toString()</tt> method.
 */
public class Agent extends BaseAgent implements Serializable {

	private static final long serialVersionUID = -3291793504049621697L;
	
	public static final String CREATIONDATE_FIELD_NAME = "created";
		
	/**
	 * Starting values kept until setThreshold or setNumResults receives zero or more.
	 */
	public static final int DEFAULT_THRESHOLD = 40;
	public static final int DEFAULT_NUM_RESULTS = 6;
	
	private String training = "";
	private String languageType = "";

	/**
	 * Field name to value; getAgentFieldValue treats any stored value that StringUtils.strValid
	 * rejects as absent and returns its default instead.
	 */
	private final NoCaseHashMap agentFields = new NoCaseHashMap();

	/**
	 * addTrainingDoc only adds ResultDocument objects, but setTrainingDocs copies in whatever
	 * elements the given List holds.
	 */
	private final ArrayList trainingDocs = new ArrayList();

	/**
	 * Database names; addDatabase keeps them unique, but setDatabases copies a list as it is,
	 * duplicates included.
	 */
	private final ArrayList databases = new ArrayList();
	
	// Age of results expressed in number of days.
	private int maxAgeOfResults;
	
	private int threshold = DEFAULT_THRESHOLD;
	private int numResults = DEFAULT_NUM_RESULTS;
	
	private boolean sharedCopy;
	private boolean retrained;
	private boolean trainedFromDoc;

	private boolean shownInCommunity;
	private boolean emailing;
	private boolean alerting;
	
	public Agent() {
		
	}
	
	public Agent(String UID) {
		super(UID);
	}
	
	/**
	 * The agent ID or UID of this agent
	 * @param sAID
	 */
	public void setAgentID(String sAID) {
		// Goes through setUID, so a null ID is ignored and the current UID stays.
		this.setUID(sAID);
	}
	
	/**
	 * The agent's name
	 * @param sAgentname
	 */
	public void setAgentname(String sAgentname) {
		// Goes through BaseAgent.setName, which ignores null.
		this.setName(sAgentname);
	}
	
	public void setTraining(String sTrainingText){
		if(sTrainingText != null)
			this.training = sTrainingText;
	}
	
	public void setLanguageType(String sLanguageType){
		if(sLanguageType != null)
			this.languageType = sLanguageType;
	}
	
	public void setAgentFields(Map fieldMap){
		if(fieldMap != null){
			// Clearing first makes this a full replacement: fields absent from fieldMap are
			// dropped.
			clearAgentFields();
			agentFields.putAll(fieldMap);
		}
	}
	
	public void setAgentField(String sFieldname, String sFieldValue){
		if(sFieldname != null){
			agentFields.put(sFieldname, sFieldValue);
		}
	}

	public void removeAgentField(String sFieldname){
		if(sFieldname != null){
			agentFields.remove(sFieldname);
		}
	}

	public void clearAgentFields(){
		agentFields.clear();
	}
	
	public void setTrainingDocs(List trainingDocsList){
		if(trainingDocsList != null){
			// Clearing first makes this a full replacement of the list; a null list leaves the
			// current documents in place.
			clearTrainingDocs();
			trainingDocs.addAll(trainingDocsList);
		}
	}

	public void addTrainingDoc(ResultDocument doc){
		if(doc == null){
			throw new IllegalArgumentException("ResultDocument can't be null");
		}
		// contains uses equals, so a document equal to one already held is not added a second
		// time.
		if(!trainingDocs.contains(doc)) trainingDocs.add(doc);
	}

	public void removeTrainingDoc(ResultDocument doc){
		// Removes only the first equal entry; a document that is not held is ignored without
		// error.
		int nDocIdx = trainingDocs.indexOf(doc);
		if(nDocIdx != -1)
			trainingDocs.remove(nDocIdx);
	}

	public void clearTrainingDocs(){
		trainingDocs.clear();
	}

	public void setDatabases(List databaseList) {
		if(databaseList != null){
			clearDatabases();
			databases.addAll(databaseList);
		}
	}

	public void addDatabase(String sDatabasename){
		// Unlike most setters here, a rejected name throws instead of being silently ignored.
		if (!StringUtils.strValid(sDatabasename)){
			throw new IllegalArgumentException("Illegal database name");
		}
		if (!databases.contains(sDatabasename)) {
			
			databases.add(sDatabasename);
		}
	}

	public void removeDatabase(String sDatabasename){
		int nDBIdx = databases.indexOf(sDatabasename);
		if(nDBIdx != -1){
			databases.remove(nDBIdx);
		}
	}

	public void clearDatabases(){
		databases.clear();
	}

	/**
	 * Sets the maximum age of results expressed in number of days.
	 * @param nDays
	 */
	public void setMaxAgeOfResults(int nDays){
		// Stored without a check, so negative values are kept as well.
		this.maxAgeOfResults = nDays;
	}
	
	public void setThreshold(int nThreshold){
		// Negative values are ignored, so the previous threshold (40 by default) stays; zero is
		// accepted.
		if(nThreshold > -1)
			this.threshold = nThreshold;
	}

	public void setNumResults(int nNumResults){
		// Negative values are ignored; zero is accepted, so setNumResults(0) stores 0.
		if(nNumResults > -1)
			this.numResults = nNumResults;
	}
	
	public void setSharedCopy(boolean bShared){
		this.sharedCopy = bShared;
	}
	
	public void setRetrained(boolean bRetrained){
		this.retrained = bRetrained;
	}
	
	public void setTrainedFromDoc(boolean bTrainedFromDoc){
		this.trainedFromDoc = bTrainedFromDoc;
	}
	
	public void setShownInCommunity(boolean bShown){
		this.shownInCommunity = bShown;
	}

	public void setEmailing(boolean bEmailing){
		this.emailing = bEmailing;
	}
	
	public void setAlerting(boolean bAlerting){
		this.alerting = bAlerting;
	}
	
	public String getAgentname() {
		return getName();
	}
	
	public String getAgentID() {
		return getUID();
	}

	public String getTraining() {
		return training;
	}

	public String getLanguageType() {
		return languageType;
	}

	public HashMap getAgentFields(){
		return (HashMap)agentFields.clone();
	}
	
	public Set getAgentFieldNames(){
		return agentFields.keySet();
	}
	
	public String getAgentFieldValue(String sFieldname, String sDefaultValue){
		// Any stored value that StringUtils.strValid rejects is replaced by sDefaultValue before
		// it is returned.
		String sFieldValue = (String)agentFields.get(sFieldname);
		if(!StringUtils.strValid(sFieldValue)){
			sFieldValue = sDefaultValue;
		}
		return sFieldValue;
	}

	public String getAgentFieldValue(String sFieldname){
		// With a null default, rejected values come back as null.
		return getAgentFieldValue(sFieldname, null);
	}

	public ArrayList getTrainingDocs(){
		// ArrayList.clone is a shallow copy: adding to or removing from the result leaves this
		// agent unchanged, but the document objects are shared.
		return (ArrayList)this.trainingDocs.clone();
	}

	public ArrayList getDatabases() {
		// A shallow copy; since the names are immutable strings, changes to the result never reach
		// this agent.
		return (ArrayList)databases.clone();
	}

	public int getMaxAgeOfResults(){
		return this.maxAgeOfResults;
	}
	
	public int getThreshold(){
		return this.threshold;
	}
	
	public int getNumResults(){
		return this.numResults;
	}
	
	public boolean isSharedCopy(){
		return this.sharedCopy;
	}

	public boolean isRetrained(){
		return this.retrained;
	}

	public boolean isTrainedFromDoc(){
		// Computed from the training-document list: true as soon as it holds at least one
		// document.
		return !this.trainingDocs.isEmpty();
	}
	
	public boolean isShownInCommunity(){
		return this.shownInCommunity;
	}

	public boolean isEmailing(){
		return this.emailing;
	}

	public boolean isAlerting(){
		return this.alerting;
	}
	
	public String toString(){
			StringBuffer sbAgent = new StringBuffer(300);
				sbAgent.append("Name:\t").append(this.getAgentname());
				sbAgent.append("\nOwner:\t").append(this.getOwnername()).append('\n');
				// Agent ID is printed when either the name or the owner name is null or empty; for
				// example, name "X" with owner "" prints both Agent ID and Owner ID.
				if(getAgentname() == null || getAgentname().equals("") || getOwnername() == null || getOwnername().equals(""))//If name or owner name is not present the AgentID has to be displayed
					sbAgent.append("Agent ID:\t").append(this.getUID()).append('\n');
				if(getOwnername() == null || getOwnername().equals("")) //If ownername is not present the Owner ID has to be displayed
					sbAgent.append("Owner ID:\t").append(this.getOwnerID()).append('\n');

				sbAgent.append("Shown In Community:\t").append(this.isShownInCommunity()); //Shown in Community
				sbAgent.append("\nAlerting:\t").append(this.isAlerting());		//Alerting

				sbAgent.append("\nEmailing:\t").append(this.isEmailing());   //Emailing

				sbAgent.append("\nThreshold:\t").append(this.getThreshold()); //Threshold

				sbAgent.append("\nNumber of Results:\t").append(this.getNumResults()); //Number of results

				sbAgent.append("\nMax Age of Results:\t").append(this.getMaxAgeOfResults()); //MaxAge Of Results

				sbAgent.append("\nLanguage Type:\t").append(this.getLanguageType()).append('\n'); //Language Type


				Iterator itDatabases = getDatabases().iterator(); //Databases
				// The heading is written only when at least one database exists; the loop walks
				// the copy from getDatabases.
				if(itDatabases.hasNext()){
					sbAgent.append("Databases:\t\n");
					while(itDatabases.hasNext()){
						String database = (String)itDatabases.next();
						sbAgent.append('\t').append(database).append('\n');
					}
				}

				sbAgent.append("Training:\t").append(this.getTraining()); //Training

				sbAgent.append("\nRetrained:\t").append(this.isRetrained()).append('\n'); //Retrained


				Iterator itTrainingDocs = getTrainingDocs().iterator(); //Training docs
				if(itTrainingDocs.hasNext()){

					sbAgent.append("Training docs:\t\n");
					while(itTrainingDocs.hasNext())
					{ 
						// Each entry is cast to Document, so an element of another type placed
						// through setTrainingDocs throws ClassCastException here.
						Document doc = (Document)itTrainingDocs.next();
						sbAgent.append('\t').append(doc.getDocReference()).append('\n');
					} 
				}
				

				
				Iterator itFieldNames = getAgentFieldNames().iterator(); //Fields
				if(itFieldNames.hasNext())
				{ 
					sbAgent.append("Fields:\t\n");
					while(itFieldNames.hasNext()){
						String sFieldName = (String)itFieldNames.next();
						// The default "" prints a rejected value as an empty string instead of
						// null.
						sbAgent.append('\t').append(sFieldName).append(" = ").append(getAgentFieldValue(sFieldName, "")).append('\n');
					}
				}
		
		return sbAgent.toString();
	}
}
