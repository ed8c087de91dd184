/*
 * Abstract query type that adds a title and a reference, both starting as empty strings, and puts
 * them as two labelled lines ahead of the inherited text in toString.
 */
package com.torbetia.aci.businessobjects;

public abstract class IQLRule extends IQLQuery {

	private String _reference;
	private String _title;

	public IQLRule () {
		super();
		_reference = "";
		_title = "";
	}

	/**
	 * Only the title is taken here, so the reference stays empty until setReference is called.
	 */
	public IQLRule (String title) {
		super();
		_reference = "";
		setTitle(title);
	}

	public void setTitle(String title) {
		_title = title;
	}

	public String getTitle() {
		return _title;
	}

	public void setReference(String reference) {
		_reference = reference;
	}

	public String getReference() {
		return _reference;
	}

	public String toString() {
		StringBuffer text = new StringBuffer();
		text.append("Title: ").append(getTitle()).append('\n');        
		text.append("Reference: ").append(getReference()).append('\n');
		// The inherited query text follows both newline-ended lines.
		text.append(super.toString());
		return text.toString();
	}

}
