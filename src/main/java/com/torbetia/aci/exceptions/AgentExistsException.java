/*
 * Reports an agent name that already exists for a user, building the message from the stored name
 * on every getMessage call.
 */
package com.torbetia.aci.exceptions;

public class AgentExistsException extends IDOLException {
	private String agentname;

	public AgentExistsException(String sAgentname) {
		agentname = sAgentname;
	}

	public void setAgentname(String sAgentname) {
		agentname = sAgentname;
	}

	public String getMessage() {
		String sMessage = "";

		// A null name, from the constructor or the setter, gives the generic sentence.
		if( agentname == null ) {
			sMessage = "This agent already exists for this user.";
		}
		else {
			sMessage = "Agent "+agentname+" already exists for this user.";
		}

		return sMessage;
	}

}
