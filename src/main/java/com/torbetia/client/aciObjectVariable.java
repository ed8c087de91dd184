package com.torbetia.client;

import java.io.Serializable;

/**
 * This is the class for variables that may not be part of an array.
 */

public class aciObjectVariable implements Serializable {

    private static final long serialVersionUID = 219361038840281922L;
    protected boolean urlEncodeValue = true;

    // Class-wide static members defining possible control flags:-

    public static final int ACIFLAG_ALLOWDUPLICATEVALUES = 1;
    public static final int ACIFLAG_VALUEISFILENAME = 2;

    protected String m_szName;
    protected String m_szValue;
    protected aciObjectVariable m_pNext;

    /**
     * Flags start at 0 in the main constructor. Only ACIFLAG_ALLOWDUPLICATEVALUES is ever set
     * here.
     */
    protected long m_lnFlags;       // Control flags for this variable.

    protected aciObjectVariable(String sName, String sValue, boolean bAllowDuplicateValues) {
        m_szName = sName;
        m_szValue = sValue;
        m_pNext = null;

        m_lnFlags = 0;

        if (bAllowDuplicateValues) {
            m_lnFlags |= ACIFLAG_ALLOWDUPLICATEVALUES;
        }
    }

    protected aciObjectVariable(String sName, String sValue) {
        this(sName, sValue, false);
    }

    /**
     * Sets the name and value and indicates if URL encoding should be applied to the value.
     *
     * @param urlEncodeValue    whether to encode the value as an URL
     * @param sName             the name
     * @param sValue            the value
     */
    public aciObjectVariable(boolean urlEncodeValue, String sName, String sValue) {
        this(sName, sValue, false);
        // URL encoding defaults to true. Only this constructor and setURLEncoding change it.
        this.urlEncodeValue = urlEncodeValue;
    }

    /**
     * Sets whether URL encoding should applied this this value or not.
     *
     * @param urlEncodeValue whether to encode the value in an URL
     */
    public void setURLEncoding(boolean urlEncodeValue) {
        this.urlEncodeValue = urlEncodeValue;
    }

    /**
     * Indicates whether this value should be URL encoded when translated to a parameter string.
     *
     * @return true if this value should be URL encoded
     */
    public boolean isURLEncoding() {
        return urlEncodeValue;
    }

    protected aciObjectVariable() {
        m_szName = null;
        m_szValue = null;
        m_pNext = null;
    }

    protected int addVariable(aciObjectVariable oACIObjectVariable) {
        int nReturn = -1;

        // Each node's own flag decides, as the call recurses down the chain. Without the flag, a
        // variable with the same name (case-sensitive) overwrites this node's value, and the new
        // node is not linked. For example, adding name=b to a chain holding name=a leaves one node
        // with value b.
        if ((m_lnFlags & aciObjectVariable.ACIFLAG_ALLOWDUPLICATEVALUES) == 0) {
            if (getName().equals(oACIObjectVariable.getName())) {
                m_szValue = oACIObjectVariable.getValue();
                nReturn = 0;
            } else if (m_pNext == null) {
                m_pNext = oACIObjectVariable;
                nReturn = 0;
            } else {
                m_pNext.addVariable(oACIObjectVariable);
                nReturn = 0;
            }
        } else {
            if (m_pNext == null) {
                m_pNext = oACIObjectVariable;
                nReturn = 0;
            } else {
                m_pNext.addVariable(oACIObjectVariable);
                nReturn = 0;
            }
        }

        // Every branch sets 0, so callers never see -1 from this class.
        return (nReturn);
    }

    protected String findVariable(String szName) {
        String szReturn = null;

        // The lookup ignores case and returns the first match from this node onward, or null if
        // nothing matches.
        if (m_szName.equalsIgnoreCase(szName)) {
            szReturn = m_szValue;
        } else {
            if (m_pNext != null) {
                szReturn = m_pNext.findVariable(szName);
            }
        }

        return (szReturn);
    }

    protected String getName() {
        return (m_szName);
    }

    protected String getValue() {
        return (m_szValue);
    }

    protected aciObjectVariable getNextVariable() {
        return (m_pNext);
    }

    public void display() {
        // A node with a null name, such as one from the no-argument constructor, ends the
        // printout.
        if (m_szName != null) {
            System.out.println("\t" + m_szName + "\t" + m_szValue);

            if (m_pNext != null) {
                m_pNext.display();
            }
        }
    }

    public String toString() {
        return m_szName + "=" + m_szValue;
    }

    private static void log(String s) {
        System.out.print(s);
    }

    private static void logln(String s) {
        System.out.println(s);
    }

}
