/*
 * Adds a name, an owner name and an owner ID to the UID from AciBusinessObject; all start as empty
 * strings and each setter ignores null, so these getters never return null.
 */
package com.torbetia.aci.businessobjects;

import java.io.Serializable;

public class BaseAgent extends AciBusinessObject implements Serializable {

	private static final long serialVersionUID = 5927529966747401475L;

	private String name = "";
	private String ownername = "";
	private String ownerID = "";
	
	public BaseAgent() {
		
	}
	
	public BaseAgent(String UID) {
		super(UID);
	}
	
	public void setName(String sAgentname){
		if(sAgentname != null)
			this.name = sAgentname;
	}
	
	public void setOwnerID(String sOwnerID){
		if(sOwnerID != null)
			this.ownerID = sOwnerID;
	}
	
	public void setOwnername(String sOwnername){
		if(sOwnername != null)
			this.ownername = sOwnername;
	}
	
	public String getName() {
		return name;
	}
	
	public String getOwnerID(){
		return ownerID;
	}
	
	public String getOwnername(){
		return ownername;
	}
}
