package com.torbetia.aci;

import com.torbetia.client.aciObject;
import com.torbetia.utilities.StringUtils;

/**
 * One element of a parsed ACI reply: its name, its value (leaves only), its attributes, its first
 * child and its next sibling. AciConnection builds the tree through XML2ACIParser.
 */
public class AciResponse extends aciObject {

    private static final long serialVersionUID = 1L;

    /**
     * Used by XML2ACIParser, which creates every node through this constructor.
     */
    public AciResponse(Integer type) {
        super(type);
    }

    /**
     * An empty response with no name or value.
     */
    public AciResponse() {
        super(ACI_DATA);
    }

    public AciResponse(String name, String value) {
        this();
        paramSetString(ACI_DATA_NODE_NAME, name);
        paramSetString(ACI_DATA_NODE_VALUE, value);
    }

    public String getName() {
        return paramGetString(ACI_DATA_NODE_NAME);
    }

    /**
     * The trimmed text of a leaf element, or null for an element with children.
     */
    public String getValue() {
        return paramGetString(ACI_DATA_NODE_VALUE);
    }

    public AciResponse child() {
        return (AciResponse) aciObjectFirstEntry();
    }

    /**
     * The next sibling, whatever its name.
     */
    public AciResponse next() {
        return (AciResponse) aciObjectNextEntry();
    }

    /**
     * The next following sibling with the given name, compared ignoring case.
     */
    public AciResponse next(String sTag) {
        AciResponse sibling = next();
        while (sibling != null && !sTag.equalsIgnoreCase(sibling.getName())) {
            sibling = sibling.next();
        }
        return sibling;
    }

    /**
     * Searches this element, its descendants and its following siblings.
     */
    public AciResponse findFirstOccurrence(String sTag) {
        return (AciResponse) super.findFirstOccurrence(sTag);
    }

    /**
     * Searches only the descendants of this element.
     */
    public AciResponse findFirstEnclosedOccurrence(String sTag) {
        return (child() == null) ? null : child().findFirstOccurrence(sTag);
    }

    /**
     * Reads "true" or "false" from the first element of that name in this subtree.
     */
    public boolean getTagValue(String sTag, boolean bDefault) {
        return StringUtils.atob(getTagValue(sTag), bDefault);
    }
}
