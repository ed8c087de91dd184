/*
 * Models a category node in a tree: a name, training text and documents, three sets of term
 * weights, a field map, a location path, sub-categories and databases. Language and encoding are
 * not separate fields but entries in the field map under "drelanguagetype" and
 * "dreoutputencoding", and their getters fall back to English and UTF8. getSubCategories,
 * getTrainingDocs, getCatFields, getLocation and the term getters return clones, but getDatabases
 * hands out the held list. Equality and hash code rest only on the UID, while the comparator
 * orders categories by location path.
 */
package com.torbetia.aci.businessobjects;

import com.torbetia.utilities.NoCaseHashMap;
import com.torbetia.utilities.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Category extends AciBusinessObject implements Serializable {

	private static final long serialVersionUID = 1309340999615268200L;
	
	/**
	 * UID and name given by the no-argument constructor; setName also turns "root category" into
	 * this name.
	 */
	public static final String HOME_CATEGORY_ID = "0";
	public static final String HOME_CATEGORY_NAME = "home";

	public static final String DEFAULT_LANGUAGE = "English";
	public static final String DEFAULT_ENCODING = "UTF8";

	/**
	 * Starting values; setThreshold accepts zero but setNumResults needs at least 1, so
	 * setNumResults(0) leaves 6.
	 */
	public static final int DEFAULT_THRESHOLD = 20;
	public static final int DEFAULT_NUM_RESULTS = 6;
	
	// Category name
	private String name = "";

	private String trainingText = "";

	private final ArrayList trainingDocs = new ArrayList();

	private String booleanTraining = "";
	/**
	 * Each term set is replaced by reference in its setter but handed out as a clone by its
	 * getter.
	 */
	private TermsNWeights queryTermsAndWeights = new TermsNWeights();
	private TermsNWeights generatedTermsAndWeights = new TermsNWeights();
	private TermsNWeights modifiedTermsAndWeights = new TermsNWeights();
	
	private final NoCaseHashMap catFields = new NoCaseHashMap();

	/**
	 * Starts as a new CategoryPath, which already holds the single node "home".
	 */
	private CategoryPath location = new CategoryPath();

	private final ArrayList subCategories = new ArrayList();
	
	/**
	 * Kept apart from subCategories; only setNumChildren changes it, and it ignores negative
	 * values.
	 */
	private int numChildren = 0;	

	/**
	 * Not final, because setDatabases may swap in the caller's own list.
	 */
	private ArrayList databases = new ArrayList();

	private int numResults = DEFAULT_NUM_RESULTS;

	private int threshold = DEFAULT_THRESHOLD;

	private String fieldText = "";
	private boolean taxonomyRoot;
	
	
	public Category() {
		// Uses the home UID "0" and the name "home"; language and encoding are stored as entries
		// in catFields.
		super(HOME_CATEGORY_ID);
		setLanguage(DEFAULT_LANGUAGE);
		setEncoding(DEFAULT_ENCODING);
		name = HOME_CATEGORY_NAME;
	}
	
	public Category(String UID) {
		super(UID);
		setLanguage(DEFAULT_LANGUAGE);
		setEncoding(DEFAULT_ENCODING);
	}
	
	/**
	 * No UID is passed here, so the category keeps AciBusinessObject's initial UID; the null check
	 * on location runs only after language and encoding are stored.
	 */
	public Category(CategoryPath location) {
		setLanguage(DEFAULT_LANGUAGE);
		setEncoding(DEFAULT_ENCODING);
		if(location != null)
			this.location = location;
		else
			throw new IllegalArgumentException("Location must not be null");
	}

	public void setSubCategories(List subCategoryList) {
		if(subCategoryList != null){
			// Full replacement: clears first, then copies the given elements; null leaves the
			// current list.
			clearSubCategories();
			subCategories.addAll(subCategoryList);
		}
	}

	public void addSubCategory(Category subcategory) {
		if(subcategory == null) throw new IllegalArgumentException("Can't add null sub-category");
		// The duplicate check uses equals, which compares only UIDs, so a category whose UID is
		// already present is skipped even if its other fields differ.
		if(!subCategories.contains(subcategory)) subCategories.add(subcategory);
	}

	public void removeSubCategory(Category subcategory) {
		int nCatIdx = subCategories.indexOf(subcategory);
		if(nCatIdx != -1) subCategories.remove(nCatIdx);
	}

	public void clearSubCategories() {
		subCategories.clear();
	}

	public ArrayList getSubCategories(){
		return (ArrayList)subCategories.clone();
	}
		
	public String getName() {
		return name;
	}
	
	public void setName(String sName) {
		if(sName != null)
			if ("root category".equals(sName))
				name = HOME_CATEGORY_NAME;
			else
				name = sName;
	}
	
	public String getEncoding() {
		// Falls back to DEFAULT_ENCODING whenever the stored value fails StringUtils.strValid.
		return getCatFieldValue("dreoutputencoding", DEFAULT_ENCODING);
	}
	
	public void setEncoding(String sEncoding) {
		if(sEncoding != null ) setCatField("dreoutputencoding", sEncoding);
	}
	
	public String getLanguage() {
		return getCatFieldValue("drelanguagetype", DEFAULT_LANGUAGE);
	}
	
	public void setLanguage(String sLanguage) {
		if(sLanguage != null) 
			setCatField("drelanguagetype", sLanguage);
	}
	
	public String getStatus() {
		// Has no default, so a rejected value comes back as null.
		return getCatFieldValue("status");
	}

	public void setStatus(String sStatus) {
		if(sStatus != null )
			setCatField("status", sStatus);
	}
	
	public int getThreshold() {
		return threshold;
	}
	
	public void setThreshold(int nThreshold){
		if(nThreshold >= 0) threshold = nThreshold;
	}
		
	public int getNumResults() {
		return numResults;
	}
	
	public void setNumResults(int nNumResults){
		if(nNumResults > 0) numResults = nNumResults;
	}
		
	public ArrayList getDatabases() {
		// Returns the held list, not a copy: changes made by the caller alter this category, and
		// addDatabase adds to it directly.
		return databases;
	}
	
	public void clearDatabases(){
		// Swaps in a new empty list instead of clearing the old one, so a list obtained earlier
		// from getDatabases keeps its contents.
		setDatabases(new ArrayList());
	}
	
	public void addDatabase(String sDatabase) {
		if (!StringUtils.strValid(sDatabase)){
			throw new IllegalArgumentException("Illegal database name");
		}
		// alDatabases is the held list, so the add already changes this category; setDatabases
		// then stores the same list again.
		ArrayList alDatabases = getDatabases();
		if (!alDatabases.contains(sDatabase)) {
			alDatabases.add(sDatabase);
			setDatabases(alDatabases);
		}
	}

	/**
	 * Keeps the caller's ArrayList itself, so later changes to it show up here. Any other List is
	 * copied.
	 */
	public void setDatabases(List databaseList) {
		if(databaseList != null)
			databases = (databaseList instanceof ArrayList) ? (ArrayList)databaseList : new ArrayList(databaseList);
	}

	public String getTrainingText() {
		return trainingText;
	}
	
	public void setTrainingText(String sTrainingText) {
		if(sTrainingText != null)
			trainingText = sTrainingText;
	}

	public String getBooleanTraining() {
		return booleanTraining;
	}
	
	public void setBooleanTraining(String sBooleanTraining){
		if(sBooleanTraining != null)
			booleanTraining = sBooleanTraining;
	}

	public String getFieldText() {
		return fieldText;
	}
	
	public void setFieldText(String sFieldText){
		if(sFieldText != null)
			fieldText = sFieldText;
	}
		
	public TermsNWeights getQueryTermsAndWeights() {
		return (TermsNWeights)queryTermsAndWeights.clone();
	}
	
	public void setQueryTermsAndWeights(TermsNWeights termsAndWeights){
		// Keeps the caller's object, so later changes made through that reference show up here,
		// unlike changes to a clone from the getter.
		if(termsAndWeights != null) queryTermsAndWeights = termsAndWeights;
	}

	public TermsNWeights getGeneratedTermsAndWeights() {
		return (TermsNWeights)generatedTermsAndWeights.clone();
	}
	
	public void setGeneratedTermsAndWeights(TermsNWeights termsAndWeights){
		if(termsAndWeights != null) generatedTermsAndWeights = termsAndWeights;
	}

	public TermsNWeights getModifiedTermsAndWeights() {
		return (TermsNWeights)modifiedTermsAndWeights.clone();
	}
	
	public void setModifiedTermsAndWeights(TermsNWeights termsAndWeights){
		if(termsAndWeights != null) modifiedTermsAndWeights = termsAndWeights;
	}

	public void setTrainingDocs(List trainingDocsList){
		if(trainingDocsList != null){
			clearTrainingDocs();
			trainingDocs.addAll(trainingDocsList);
		}
	}

	public void addTrainingDoc(CategoryTrainingDocument doc){
		if(doc == null) throw new IllegalArgumentException("Can't add null CategoryTrainingDocument");
		if(!trainingDocs.contains(doc)) trainingDocs.add(doc);
	}

	public void removeTrainingDoc(CategoryTrainingDocument doc) {
		int nDocIdx = trainingDocs.indexOf(doc);
		if(nDocIdx != -1) trainingDocs.remove(nDocIdx);
	}

	public void clearTrainingDocs(){
		trainingDocs.clear();
	}

	public ArrayList getTrainingDocs(){
		return (ArrayList)trainingDocs.clone();
	}

	public void setCatFields(Map catFieldMap) {
		if(catFieldMap != null){
			clearCatFields();
			// Clearing first also drops the language and encoding entries unless catFieldMap
			// carries them; getLanguage and getEncoding then return English and UTF8.
			catFields.putAll(catFieldMap);
		}
	}
	
	public void setCatField(String sFieldName, String sFieldValue) {
		if(sFieldName != null){
			catFields.put(sFieldName, sFieldValue);
		}
	}
	
	public void removeCatField(String sFieldName) {
		if(sFieldName != null){
			catFields.remove(sFieldName);
		}
	}
	
	public void clearCatFields(){
		catFields.clear();
	}
	
	public HashMap getCatFields() {
		return (HashMap)catFields.clone();
	}
	
	public Set getCatFieldNames() {
		return catFields.keySet();
	}
	
	public String getCatFieldValue(String sFieldname, String sDefaultValue) {
		String sParameterValue = (String)catFields.get(sFieldname);
		if(!StringUtils.strValid(sParameterValue)){
			sParameterValue = sDefaultValue;
		}
		return sParameterValue;
	}
	
	public String getCatFieldValue(String sFieldname) {
		return getCatFieldValue(sFieldname, null);
	}
	
	public CategoryPath getLocation() {
		return (CategoryPath)location.clone();
	}
	
	public void setLocation(CategoryPath location) {
		if(location != null) this.location = location;
	}
	
	public int getNumChildren(){
		return this.numChildren;
	}
	
	public void setNumChildren(int numChildren){
		if(numChildren >= 0) this.numChildren = numChildren;
	}

	public Object clone() {
		// Built through the UID constructor, so this throws IllegalArgumentException when
		// StringUtils.strValid rejects this UID; fields not set below keep the new object's
		// starting values.
		Category newCategory = new Category(this.getUID());
		newCategory.setName(this.getName());
		newCategory.setLanguage(this.getLanguage());
		newCategory.setEncoding(this.getEncoding());
		newCategory.setLocation(this.getLocation());
		// Runs after setLanguage and setEncoding and replaces the whole map, so the copied map
		// decides which language and encoding entries the clone stores.
		newCategory.setCatFields(this.getCatFields());
		newCategory.setTrainingDocs(this.getTrainingDocs());
		newCategory.setTrainingText(this.getTrainingText());
		newCategory.setBooleanTraining(this.getBooleanTraining());
		newCategory.setQueryTermsAndWeights(this.getQueryTermsAndWeights());
		newCategory.setModifiedTermsAndWeights(this.getModifiedTermsAndWeights());
		newCategory.setGeneratedTermsAndWeights(this.getGeneratedTermsAndWeights());
		newCategory.setNumChildren(this.getNumChildren());

		return newCategory;
	}
	
	public boolean equals(Object other){
		// Compares only UIDs; null or a non-Category gives false, since instanceof is false for
		// null.
		return (other instanceof Category) && ((Category)other).getUID().equals(this.getUID());
	}

	/**
	 * Equal categories have the same UID, and so the same hash code.
	 */
	public int hashCode(){
		return getUID().hashCode();
	}
	
	public static Comparator getComparator(){
		// Orders categories only by their location paths, so two categories with different UIDs on
		// the same path compare as 0 even though equals calls them different.
		Comparator comparator = new Comparator(){
			public int compare(Object first, Object second) {
				Category firstCategory = (Category)first;
				Category secondCategory = (Category)second;
				
				CategoryPath firstLocation = firstCategory.getLocation();
				CategoryPath secondLocation = secondCategory.getLocation();
				// lexicographic order
				return CategoryPath.getComparator().compare(firstLocation, secondLocation);
			}
			public boolean equals(Object other){
				// Reports this comparator as equal to no object, itself included.
				return false;
			}
		};
		
		return comparator;
	}
	
	public String toString() {
		// Uses the platform line separator, so the text differs between systems.
		String sNL = System.getProperty("line.separator");
		StringBuffer sbCategory = new StringBuffer(200);
		sbCategory.append("ID:\t\t").append(this.getUID()).append(sNL);
		sbCategory.append("Name:\t\t").append(getName()).append(sNL);
		sbCategory.append("Language:\t").append(getLanguage()).append(sNL);
		sbCategory.append("Encoding:\t").append(getEncoding()).append(sNL);
		sbCategory.append("Path:\t\t").append(getLocation()).append(sNL);

		sbCategory.append("Fields:").append(sNL);
		for (Iterator itFieldNames = getCatFields().keySet().iterator(); itFieldNames.hasNext();) {
			String sFieldName = (String)itFieldNames.next();
			// Without a default, a value that fails StringUtils.strValid is appended as "null",
			// since StringBuffer prints a null string that way.
			sbCategory.append('\t').append(sFieldName).append("=\t").append(getCatFieldValue(sFieldName)).append(sNL);
		}

		sbCategory.append("Training:").append(sNL);
		sbCategory.append("\tText:\t\t").append(getTrainingText()).append(sNL);
		sbCategory.append("\tBoolean:\t").append(getBooleanTraining()).append(sNL);

		for (Iterator itTrainingDocs = getTrainingDocs().iterator(); itTrainingDocs.hasNext();) {
			// Each entry is cast to CategoryTrainingDocument; another element type placed through
			// setTrainingDocs throws ClassCastException here.
			CategoryTrainingDocument trainingDoc = (CategoryTrainingDocument)itTrainingDocs.next();
			sbCategory.append('\t').append(trainingDoc.getDocReference()).append(sNL);
		}

		sbCategory.append("Terms:\t\t").append(getQueryTermsAndWeights().toString()).append(sNL);

		return sbCategory.toString();
	}
	
	public boolean hasSubCategories(){
		// Checks the size of a fresh copy of the list; numChildren is not consulted.
		return this.getSubCategories().size() > 0;
	}
	
	public void setTaxonomyRoot(boolean isRoot){
		this.taxonomyRoot = isRoot;
	}

	public boolean isTaxonomyRoot(){
		return this.taxonomyRoot;
	}
}
