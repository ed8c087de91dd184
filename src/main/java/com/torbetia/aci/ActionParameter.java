package com.torbetia.aci;

import java.util.Iterator;
import java.util.List;

/**
 * One name and value of an AciAction. Parameters are equal when their names are, so setting a
 * parameter on an action replaces the one of the same name.
 */
public class ActionParameter {

    /**
     * Joins the values of a list parameter; NoreService sets it to '+'.
     */
    private static String separator = ",";

    private String name;
    private String value;

    public ActionParameter() {
    }

    public ActionParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public ActionParameter(String name, boolean value) {
        this(name, String.valueOf(value));
    }

    public ActionParameter(String name, int value) {
        this(name, String.valueOf(value));
    }

    /**
     * The values are joined with the class-wide separator: ["a", "b"] gives "a+b" after
     * setSeparator("+").
     */
    public ActionParameter(String name, List values) {
        StringBuffer sbValue = new StringBuffer();
        for (Iterator itValues = values.iterator(); itValues.hasNext();) {
            sbValue.append(itValues.next());
            if (itValues.hasNext()) {
                sbValue.append(separator);
            }
        }
        this.name = name;
        this.value = sbValue.toString();
    }

    public ActionParameter(ActionParameter parameter) {
        this(parameter.getName(), parameter.getValue());
    }

    public static void setSeparator(String sSeparator) {
        separator = sSeparator;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * AciAction URL-encodes the names and values of every parameter it assembles.
     */
    public boolean isURLEncoding() {
        return true;
    }

    public boolean equals(Object obj) {
        return (obj instanceof ActionParameter) && String.valueOf(name).equals(String.valueOf(((ActionParameter) obj).name));
    }

    public int hashCode() {
        return String.valueOf(name).hashCode();
    }

    /**
     * Gives "&amp;name=value" with the value as it stands; the index command and cluster map
     * callers join these into a query string and encode the values themselves.
     */
    public String toString() {
        return "&" + name + "=" + value;
    }
}
