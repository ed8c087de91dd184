package com.torbetia.aci.exceptions;

import com.torbetia.aci.AciConnection;

public class ServerNotAvailableException extends AciException {
	private String _sServerName;
    private String _sHost;
    private String _sPort;

	/**
	 * These two constructors leave server name, host and port all null.
	 */
	public ServerNotAvailableException() {
		super();
	}

	public ServerNotAvailableException(String message) {
		super(message);
	}

	public ServerNotAvailableException(String sServerName,
		String sHost, String sPort) {
		super("The " + sServerName + " server could not be contacted " +
			"on http://" + sHost + ":" + sPort);

		_sServerName = sServerName;
        _sHost = sHost;
        _sPort = sPort;
	}

    public ServerNotAvailableException(String sHost, String sPort) {
        super("The ACI server could not be contacted on http://"
            + sHost + ":" + sPort);

        // Set to empty rather than null, so getServerName returns "" for this path.
        _sServerName = "";
        _sHost = sHost;
        _sPort = sPort;
    }

	/**
	 * The port becomes text by concatenation, for example 9000 becomes "9000".
	 */
	public ServerNotAvailableException(String sServerName, String sHost,
		int nPort) {
		this(sServerName, sHost, nPort + "");
	}


    public ServerNotAvailableException(String sHost, int nPort) {
        this(sHost, nPort + "");
    }

	/**
	 * Host and port are read from the connection before delegation, so a null connection throws
	 * NullPointerException.
	 */
	public ServerNotAvailableException(String sServerName, AciConnection aciServer) {
		this(sServerName, aciServer.getAciHost(), aciServer.getAciPort()+"");
	}

	public ServerNotAvailableException(AciConnection aciServer) {
	    this(aciServer.getAciHost(), aciServer.getAciPort()+"");
	}

	public String getServerName() {
		return _sServerName;
	}

    public String getHost() {
        return _sHost;
    }

    public String getPort() {
        return _sPort;
    }
}
