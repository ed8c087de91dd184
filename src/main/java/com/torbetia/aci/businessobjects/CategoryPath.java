package com.torbetia.aci.businessobjects;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A category path.
 */
public class CategoryPath extends LinkedList {
	
	/**
	 * Every path starts with "home", so a new path has depth 1.
	 */
	public CategoryPath() {
		add("home");
	}

	public CategoryPath addNode(String node){
		add(node);
		return this;
	}
	
	/**
	 * Throws NoSuchElementException if the list has been emptied.
	 */
	public String getLastNode(){
		return (String)getLast();
	}
	
	public int depth(){
		return size();
	}
	
	/**
	 * Joins the nodes and drops the trailing separator, e.g. ["home","a"] with "/" gives "home/a".
	 */
	public String toString(String separator){
		StringBuffer buffer = new StringBuffer();
		for(Iterator iterator = this.iterator(); iterator.hasNext();){
			buffer.append((String)iterator.next());
			buffer.append(separator);
		}
		String result = "";
		if(buffer.length() > 0)
			result = buffer.substring(0, buffer.length() - separator.length());
		return result;
	}
	
	public static Comparator getComparator(){
		Comparator comparator = new Comparator(){
			public int compare(Object first, Object second) {
				CategoryPath firstLocation = (CategoryPath)first;
				CategoryPath secondLocation = (CategoryPath)second;
				// The nodes are joined with a NUL separator, which sorts before any other character,
				// so paths compare node by node and ["home","ab"] and ["home","a","b"] differ.
				String firstPath = firstLocation.toString("\u0000");
				String secondPath = secondLocation.toString("\u0000");
				return firstPath.compareTo(secondPath);
			}
			public boolean equals(Object other){
				return false;
			}
		};
		
		return comparator;
	}
}
