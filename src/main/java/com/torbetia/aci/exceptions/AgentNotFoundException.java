/*
 * Reports an agent missing on IDOL; getMessage overrides the text given to super and reads only
 * the field.
 */
package com.torbetia.aci.exceptions;

public class AgentNotFoundException extends IDOLException {
	private String agentname;

	public AgentNotFoundException(String sAgentname) {
		super("The agent " + sAgentname + " could not be found on IDOL.");
	}

	public void setAgentname(String sAgentname) {
		agentname = sAgentname;
	}

	public String getMessage() {
		String sMessage = "";

		// The constructor never sets this field, so this generic sentence is returned until
		// setAgentname supplies a name.
		if( agentname == null ) {
			sMessage = "The agent could not be found on IDOL.";
		}
		else {
			sMessage = "The agent " + agentname + " could not be found on IDOL.";
		}

		return sMessage;
	}
}
