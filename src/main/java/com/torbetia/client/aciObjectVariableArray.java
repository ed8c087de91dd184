package com.torbetia.client;

// This is the class for variables that may be part of an array.

public class aciObjectVariableArray extends aciObjectVariable {
    protected String[] m_aszValues;

    protected aciObjectVariableArray(String sName, String[] asValues) {
        // The scalar value stays null, so display() and toString() print null for the value. The
        // array is kept by reference.
        super(sName, null, false);          // This instantiates an aciObjectVariable

        m_aszValues = asValues;
    }

    // Creates an empty variable array with no name, value or values.

    protected aciObjectVariableArray() {
    }

    /**
     * Returns the stored array itself, so changes made by the caller affect this variable.
     */
    protected String[] getValues() {
        return (m_aszValues);
    }

    public void display() {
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
}
