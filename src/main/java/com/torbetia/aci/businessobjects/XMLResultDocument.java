/*
 * Extends a result document with an AciResponse holding its XML content, and adds that content's
 * text to the parent's toString output.
 */
package com.torbetia.aci.businessobjects;

import com.torbetia.aci.AciResponse;

public class XMLResultDocument extends ResultDocument {

    private AciResponse XMLContent;

    public XMLResultDocument() {
        super();
    }

    public XMLResultDocument(final String sDocRef) {
        super(sDocRef);
    }

    public void setXMLContent(final AciResponse acirContent) {
        XMLContent = acirContent;
    }

    public AciResponse getXMLContent() {
        return XMLContent;
    }

    @Override
    public String toString() {
        final StringBuffer sbResultDocument = new StringBuffer(super.toString());
        // setXMLContent must have been called with a non-null response first, or
        // getXMLContent().toString() throws.
        sbResultDocument.append("Content:\t").append(getXMLContent().toString()).append('\n');
        return sbResultDocument.toString();
    }

}
