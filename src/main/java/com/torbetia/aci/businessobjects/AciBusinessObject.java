/*
 * Base serializable holder of a UID string: it starts empty, the one-argument constructor throws
 * when StringUtils.strValid rejects its input, and setUID ignores null.
 */
package com.torbetia.aci.businessobjects;

import com.torbetia.utilities.StringUtils;

import java.io.Serializable;

public class AciBusinessObject implements Serializable {

	private static final long serialVersionUID = 719988849942940818L;

	private String uid = "";
	
	public AciBusinessObject() {
	}
	
	public AciBusinessObject(String UID) {
		if(StringUtils.strValid(UID)) {
			uid = UID;
		} else {
			throw new IllegalArgumentException("Name must not be null");
		}
	}

	public void setUID(String UID){
		if(UID != null)
			uid = UID;
	}
	
	public String getUID(){
		return uid;
	}
}
