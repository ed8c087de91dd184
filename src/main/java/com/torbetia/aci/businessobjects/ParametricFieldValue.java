package com.torbetia.aci.businessobjects;

import com.torbetia.utilities.StringUtils;

import java.io.Serializable;

/**
 * A simple business object containing an individual value of a returned parametric field, such as "computerpeople",
 * the field it belongs to, and the number of documents containing it.
 * 
 *
 */
public class ParametricFieldValue implements Serializable {

    private static final long serialVersionUID = -5247037419133132782L;

    /**
     * The given name of this parametric field value
     */
    private String name = "";
    
    private String field = "";

    /**
     * The number of documents containing this parametric field value
     */
    private int documentCount = 0;

    public ParametricFieldValue() {
        super();
    }

    /**
     * Construct an object for containing individual field values
     * 
     * @param name The value of the field
     * @param docCnt The number of documents containing the field value
     */
    public ParametricFieldValue(String name, int docCnt) {
    	this(name,"",docCnt);
    }
    public ParametricFieldValue(String name, String field, int docCnt) {
        // An invalid name throws, including an empty one, even though the message mentions only
        // null.
        if(StringUtils.strValid(name)) {
            this.name = name;
        } else {
            throw new IllegalArgumentException("Name must not be null");
        }

        // A negative count is ignored and the count stays 0.
        if(docCnt > -1) {
            this.documentCount = docCnt;
        }
        
        // The field is not checked, so null is stored as given. The two-argument constructor
        // passes "".
        this.field = field;
    }

    public void setName(String name) {
        // An invalid name is ignored here, whereas the constructor throws.
        if(StringUtils.strValid(name)) {
            this.name = name;
        }
    }

    public void setField(String field) {
		this.field = field;
	}
    public String getField() {
		return this.field;
	}
	
	public String getName() {
        return this.name;
    }

    public void setDocumentCount(int docCnt) {
        if(docCnt > -1) {
            this.documentCount = docCnt;
        }
    }
    public int getDocumentCount() {
        return this.documentCount;
    }
}
