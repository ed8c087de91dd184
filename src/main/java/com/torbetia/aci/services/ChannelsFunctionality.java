package com.torbetia.aci.services;

import com.torbetia.aci.AciResponse;
import com.torbetia.aci.businessobjects.Category;
import com.torbetia.aci.businessobjects.ResultList;
import com.torbetia.aci.businessobjects.User;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.aci.exceptions.DataStoreNotFoundException;
import com.torbetia.aci.exceptions.IDOLException;
import com.torbetia.aci.exceptions.InvalidCategoryException;
import com.torbetia.aci.exceptions.InvalidImportFileException;

import java.util.ArrayList;

/**
 * 
 * An interface for Channels / Categorisation functionality so that applications can switch
 * implementations.
 * 
 */
public interface ChannelsFunctionality {

	/**
	 * Returns the hierarchy of the specified category's children. It can also return the whole hierarchy below it.
	 * @param category The category where we want to return all the children.
	 * @param expandAll A boolean value that indicates to return every level below the category.
	 * @return The category containing the children sub-categories, at every level if the boolean is true.
	 * 
	 * @throws InvalidCategoryException if the category is invalid.
	 * @throws AciException for connection / ACI errors.
	 */
	public abstract Category getCategoryHierarchy(Category category, boolean expandAll) throws AciException, InvalidCategoryException ;

	/**
	 * Returns the hierarchy of the specified category's children. It can also return the whole hierarchy below it.
	 * @param category The category where we want to return all the children.
	 * @param expandAll A boolean value that indicates to return every level below the category.
	 * @param userName the name of the user to send the request as
	 * @return The category containing the children sub-categories, at every level if the boolean is true.
	 * 
	 * @throws InvalidCategoryException if the category is invalid.
	 * @throws AciException for connection / ACI errors.
	 */
	public abstract Category getCategoryHierarchy(Category category, boolean expandAll, String userName) throws AciException, InvalidCategoryException ;

	/**
	 * Returns an abbreviated Category object.
	 * @param categoryID the ID of the category.
	 * @return The Category object.
	 * @exception InvalidCategoryException if the category is invalid.
	 */
	public abstract Category getCategory(String categoryID) throws AciException, InvalidCategoryException ;
	
	/**
	 * Returns an abbreviated Category object.
	 * @param categoryID the ID of the category.
	 * @param userName the name of the user to send the request as
	 * @return the Category object.
	 * 
	 * @throws InvalidCategoryException if the category is invalid.
	 */
	public abstract Category getCategory(String categoryID, String userName) throws AciException, InvalidCategoryException ;

	/**
	 * Creates a category at a specified parent category with a given name.
	 * @param parentCategory The parent category to create the Category at
	 * @param category the Category to create.
	 * @return The category created
	 * @exception IDOLException if the category couldn't be created.
	 */
	public abstract Category createCategory(Category parentCategory, Category category) throws AciException, InvalidCategoryException, IDOLException ;
	
	/**
	 * Creates a category at a parent node with a given name.
	 * <p>Set the category name you want to call the list and the parent node it will be created beneath.
	 * eg to call the category "Another Category" and to put it at the root node pass in a Category with with
	 * name "Another Category" & parent category with name "/" to this method.
	 * <p>Then to create Category called "subcat1" under the "Another Category" make
	 * a Category with name "subcat1" and pass the result from the previous call with the name "Another Category", as the
	 * parent node.
	 * <p>
	 * eg 
	 * <p>
	 * To create a Category "Another Category" at the root node :<br>
	 * <code>Category parentNode = new Category("/");
	 * Category created = channelsConn.createCategory(parentNode, new Category("Another Category"));</code>
	 * <p>
	 * Then to put another category under the newly created "Another Category" 
	 * <code>channelsConn.createCategory(created, new Category("subcat1"));</code>
	 * 
	 * @param parentCategory The category we want to create the category under (parent category)
	 * @param category The category to create
	 * @param userName the name of the user to send the request as
	 * @return The category created
	 * @exception IDOLException if the category couldn't be created.
	 */
	public abstract  Category createCategory(Category parentCategory, Category category, String userName) throws AciException, InvalidCategoryException, IDOLException ;

	/**
	 * Creates a category at a parent node with a given name.
	 * 
	 * <p>See {@link #createCategory(Category, Category, String)}
	 * @param parentCategory The category we want to create the category under (parent category)
	 * @param category The category to create
	 * @param user The user to make the request as
	 * @return The category created
	 * @throws InvalidCategoryException 
	 * @throws AciException 
	 * @exception IDOLException if the category couldn't be created.
	 */
	public abstract  Category createCategory(Category parentCategory, Category category, User user) throws AciException, InvalidCategoryException, IDOLException ;


	/**
	 * Rebuilds the category<br>
	 * if recurse is true the sub-categories are rebuilt too
	 * @exception InvalidCategoryException if the category is invalid.
	 * @return The response
	 * @param category the category to rebuild the index for.
	 * @param recurse Whether the sub-categories are rebuilt too.
	 */
	public abstract AciResponse buildCategory(Category category, boolean recurse) throws AciException, InvalidCategoryException ;

	/**
	 * Rebuilds the category<br>
	 * if recurse is true the sub-categories are rebuilt too
	 * @param category the category to rebuild the index for.
	 * @param recurse Whether the sub-categories are rebuilt too.
	 * @param userName the name of the user to send the request as
	 * @return The response
 	 * 
	 * @exception InvalidCategoryException if the category is invalid.
	 */
	public abstract AciResponse buildCategory(Category category, boolean recurse, String userName) throws AciException, InvalidCategoryException ;

	
	/**
	 * Copies a category to another category
	 * @param categoryToCopy The category to copy
	 * @param sCategoryName the name of the category to put the copied category into.
	 * @param parentOfTarget the parent category of the category to put the copied category into.
	 * @return the copied category.
	 * @exception InvalidCategoryException if the category is invalid.
	 */
	public abstract Category copyCategory(Category categoryToCopy, String sCategoryName, Category parentOfTarget) throws AciException, InvalidCategoryException ;

	/**
	 * Copies a category to another category
	 * @param categoryToCopy The category to copy
	 * @param sCategoryName the name of the category to put the copied category into.
	 * @param parentOfTarget the parent category of the category to put the copied category into.
	 * @param userName the user name, which this request does not send
	 * @return the copied category.
	 * @exception InvalidCategoryException if the category is invalid.
	 */
	public abstract Category copyCategory(Category categoryToCopy, String sCategoryName, Category parentOfTarget, String userName) throws AciException, InvalidCategoryException ;

	/**
	 * Moves a category to another category
	 * @param categoryToMove The category to move (including any sub-categories).
	 * @param newParentCategory the category to put the moved category into.
	 * @return the Category after its been moved.
	 * @exception InvalidCategoryException if the category is invalid.
	 */
	public abstract Category moveCategory(Category categoryToMove, Category newParentCategory) throws AciException, InvalidCategoryException ;

	/**
	 * Moves a category to another category
	 * @param categoryToCopy The category to move (including any sub-categories).
	 * @param newParentCategory the category to put the moved category into.
	 * @param userName the user name, which this request does not send
	 * @return the Category after its been moved.
	 * @exception InvalidCategoryException if the category is invalid.
	 */
	public abstract Category moveCategory(Category categoryToCopy, Category newParentCategory, String userName) throws AciException, InvalidCategoryException ;

	/**
	 * Replaces a Category with another Category
	 * @param categoryToKeep A Category object that the end result should be for the new target Category 
	 * @param categoryToCopy The other Category object
	 * @return the new Category node
	 * @exception InvalidCategoryException if the category is invalid.
	 */
	public abstract Category replaceCategory(Category categoryToKeep, Category categoryToCopy) throws AciException, InvalidCategoryException ;

	/**
	 * Replaces a Category with another Category
	 * @param categoryToKeep A Category object that the end result should be for the new target Category 
	 * @param categoryToDelete The Category object to delete
	 * @param userName the user name, which this request does not send
	 * @return the new Category node
	 * 
	 * @exception InvalidCategoryException if the category is invalid.
	 */
	public abstract Category replaceCategory(Category categoryToKeep, Category categoryToDelete, String userName) throws AciException, InvalidCategoryException ;

	/**
	 * Deletes the category and all subcategories
	 * @param category The category to delete - including child categories
 	 * 
	 * @exception InvalidCategoryException if the category is invalid.
	 */
	public abstract AciResponse deleteCategory(Category category) throws AciException, InvalidCategoryException;

	/**
	 * Deletes the category and all subcategories
	 * @param category The category to delete - including child categories
 	 * @param userName the name of the user to send the request as
 	 * 
	 * @exception InvalidCategoryException if the category is invalid.
	 */
	public abstract AciResponse deleteCategory(Category category, String userName) throws AciException, InvalidCategoryException;

	/**
	 * Updates category information such as whitelist/blacklist and terms
	 * @param category The category object with the proposed updated state
	 * @return The category object as it now stands
 	 * 
	 * @exception InvalidCategoryException if the category is invalid.
	 */
	public abstract  Category updateCategory(Category category) throws AciException, InvalidCategoryException;

	/**
	 * Updates category information such as whitelist/blacklist and terms
	 * @param category The category object with the proposed updated state
	 * @param userName the name of the user to send the request as
	 * @return The category object as it now stands
 	 * 
	 * @exception InvalidCategoryException if the category is invalid.
	 */
	public abstract  Category updateCategory(Category category, String userName) throws AciException, InvalidCategoryException;

	/**
	 * Updates category information such as whitelist/blacklist and terms
	 * @param category The category object with the proposed updated state
	 * @param acceptuser Use this request as this user
	 * @return The category object as it now stands
 	 * 
	 * @exception InvalidCategoryException if the category is invalid.
	 */
	public abstract  Category updateCategory(Category category, User acceptuser) throws AciException, InvalidCategoryException;

	/**
	 * Returns the results list from the specified category
	 * @param category The category to get the results for
	 * @param parameters Additional parameters
	 * @return The results of the category.
 	 * @throws DataStoreNotFoundException 
	 * @throws InvalidCategoryException 
	 * @throws AciException 
	 */
	public abstract  ResultList getCategoryResults(Category category, ArrayList parameters) throws AciException, InvalidCategoryException, DataStoreNotFoundException ;

	/**
	 * Gets the category suggestions for the <b>text</b>.
	 * 
	 * @param text The text to get suggestions for.
	 * @param parameters Additional parameters.
	 * 
	 * @throws AciException for connection errors such as the HTTP timing out / in response to an AciErrorException being returned
	 * @throws InvalidCategoryException 
	 */
	public abstract  ArrayList getCategorySuggest(String text, ArrayList parameters) throws AciException, InvalidCategoryException ;

	/**
	 * Imports categories directly from a structured XML file
	 *  
	 * @param sXMLPath The path to the XML file to import
	 * @param parentCategory The category to import the categories under.
 	 * @exception InvalidImportFileException if the file to import is invalid.
 	 * @exception InvalidCategoryException if the parent category is invalid.
	 * @return the response
	 */
	public abstract AciResponse importCategoriesFromXML(String sXMLPath, Category parentCategory) throws AciException, InvalidCategoryException, InvalidImportFileException ;

	/**
	 * Imports categories directly from a structured XML file
	 * @param sXMLPath The path to the XML file to import.
	 * @param parentCategory The category to import the categories under.
 	 * @param userName the name of the user to send the request as
 	 * @exception InvalidImportFileException if the file to import is invalid.
 	 * @exception InvalidCategoryException if the parent category is invalid
	 * @return the response
	 */
	public abstract AciResponse importCategoriesFromXML(String sXMLPath, Category parentCategory, String userName) throws AciException, InvalidCategoryException, InvalidImportFileException ;

	/**
	 * Gets the categories similar to <b>category</b>.
	 * 
	 * @param category The category to compare
	 * @param parameters Additional parameters
 	 * @return a list of categories which are nearest to Category
 	 * 
 	 * @exception AciException for connection errors such as the HTTP timing out / in response to an AciErrorException being returned.
	 */
	public abstract ArrayList getSimilarCategories(Category category, ArrayList parameters) throws AciException, InvalidCategoryException ;

	/**
	 * Sets the permissions for specified users in the specified categories
	 * @param categoryID The ID of the category to set the permissions on
	 * @param userOrGroupName The name of the user or group we want to set this permission for
	 * @param grantedPermissions The permissions to grant
	 * @param deniedPermissions The permissions to deny
	 * @param recurse "true" to set the permissions on the sub-categories too
	 * @param userName the name of the user to send the request as
	 * @throws AciException 
	 * @throws InvalidCategoryException 
	 */
	public abstract void setCatPermission(String categoryID, String userOrGroupName, String grantedPermissions[], String deniedPermissions[], String recurse, String userName) throws AciException, InvalidCategoryException ;

	/**
	 * Returns the permissions for specified users in the specified categories
	 * @param categoryID The ID of the category to get the permissions of
	 * @param userName The name of the user or group to look for
	 * @return The AciResponse containing all the permissions
	 * @throws InvalidCategoryException 
 	 * @throws AciException
	 */
	public abstract AciResponse getCatPermissions(String categoryID, String userName) throws AciException, InvalidCategoryException ;

	/**
	 * Gets the category suggestions for the <b>document</b>.
	 * @param documentRef The document to get suggestions for.
	 * @param parameters Additional parameters
	 * 
	 * @return a list of suggested categories
 	 * 
 	 * @exception AciException for connection errors such as the HTTP timing out / in response to an AciErrorException being returned.
	 */
	public abstract ArrayList getCategorySuggestFromDocument(String documentRef, ArrayList parameters) throws AciException;
}
