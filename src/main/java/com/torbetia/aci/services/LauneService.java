/*
 * Sends taxonomy and clustering requests to an ACI server. Each operation builds an AciAction of
 * ActionParameters, runs it through the inherited executeAction, checks the reply with
 * IDOLResponseChecker and maps the AciResponse tree onto objects such as Category or
 * ClusterResults. Writing a category runs CategorySetDetails, CategoryDeleteTraining,
 * CategorySetTNW, CategorySetTraining and per-document uploads, then CategoryBuild, and then reads
 * back the terms or the whole category. Reading one chains hierarchy, details, training and terms
 * requests into a single Category. Many operations have a variant that adds Username. Clustering
 * calls share sendAction, except the 2D map, which is fetched by a direct HTTP GET.
 */
package com.torbetia.aci.services;

import com.torbetia.aci.AciAction;
import com.torbetia.aci.AciConnection;
import com.torbetia.aci.AciConnectionDetails;
import com.torbetia.aci.AciResponse;
import com.torbetia.aci.ActionParameter;
import com.torbetia.aci.businessobjects.Category;
import com.torbetia.aci.businessobjects.CategoryPath;
import com.torbetia.aci.businessobjects.CategoryTrainingDocument;
import com.torbetia.aci.businessobjects.Cluster;
import com.torbetia.aci.businessobjects.ClusterDocument;
import com.torbetia.aci.businessobjects.ClusterJobs;
import com.torbetia.aci.businessobjects.ClusterResults;
import com.torbetia.aci.businessobjects.QueueItem;
import com.torbetia.aci.businessobjects.ResultList;
import com.torbetia.aci.businessobjects.ScheduledItem;
import com.torbetia.aci.businessobjects.TermsNWeights;
import com.torbetia.aci.businessobjects.User;
import com.torbetia.aci.exceptions.AciException;
import com.torbetia.aci.exceptions.DataStoreNotFoundException;
import com.torbetia.aci.exceptions.IDOLException;
import com.torbetia.aci.exceptions.InvalidCategoryException;
import com.torbetia.aci.exceptions.InvalidImportFileException;
import com.torbetia.utilities.CSVTokenizer;
import com.torbetia.utilities.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.InputSource;

/**
 * One class serves all three functionality interfaces. Requests go to the server described by the
 * inherited connection details, which the two argument-taking constructors hand to the base class.
 * Apart from the static logger, this class keeps no fields of its own.
 */
class LauneService
    extends AciService
    implements ChannelsFunctionality, ClusteringFunctionality, TaxonomyFunctionality
{

    // Instance of Log for this class
    private static final Log LOG = LogFactory.getLog(LauneService.class);

    /**
     * Default constructor.
     */
    public LauneService() {
    }

    /**
     * Constructor.
     *
     * @param aciServiceDetails The AciConnectionDetails object containing the
     * connection information to an ACI Service.
     */
    public LauneService(AciConnectionDetails aciServiceDetails) {
        super(aciServiceDetails);
    }

    /**
     * Constructor.
     *
     * @param sHostName The hostname of the machine which hosts the ACI 
     * Service.
     * @param nAciPort The port on which the ACI service is running.
     *
     */
    public LauneService(String sHostName, int nAciPort) {
        super(sHostName, nAciPort);
    }

    /**
     * Sends one CategoryGetHierDetails request and turns the reply into a Category tree through
     * buildCategoryTreeFromAciResponse. The request is rooted at rootCategory, or has no category
     * parameter at all when rootCategory is null, and gets Expand=All when bExpandAll is set. An
     * invalid-category error reaches the caller carrying the root's name; other IDOL errors are
     * not thrown on this path.
     */
    public Category getCategoryHierarchy(Category rootCategory, boolean bExpandAll)
        throws AciException, InvalidCategoryException
    {
        Category topCategory = new Category();

        AciResponse aciResponse = doCategoryGetHierDetails(rootCategory, bExpandAll);

        if (aciResponse != null) {
            topCategory = buildCategoryTreeFromAciResponse(aciResponse);

            // buildCategoryTreeFromAciResponse gives null when the reply has neither a valid
            // autn:id nor a valid autn:childid, so an empty Category is put back and the caller
            // never receives null.
            if (topCategory == null) {
                topCategory = new Category();
            }
        }

        return topCategory;
    }

    /**
     * Same as the two-argument form, except that the Username parameter is always added to the
     * request, even when sUserName is null.
     */
    public Category getCategoryHierarchy(Category rootCategory, boolean bExpandAll, String sUserName)
        throws AciException, InvalidCategoryException
    {
        Category topCategory = new Category();

        AciResponse aciResponse = doCategoryGetHierDetails(rootCategory,
                                                           bExpandAll, sUserName);

        if (aciResponse != null) {
            topCategory = buildCategoryTreeFromAciResponse(aciResponse);

            if (topCategory == null) {
                topCategory = new Category();
            }
        }

        return topCategory;
    }

    /**
     * Fills a Category from four requests run in order: CategoryGetHierDetails for name, id and
     * location, CategoryGetDetails for user fields and parameters, CategoryGetTraining, and
     * CategoryGetTNW. When sCatID fails StringUtils.strValid, no request is made and a Category
     * holding only that id comes back. When the first reply is null, the three later requests are
     * skipped.
     */
    public Category getCategory(String sCatID)
        throws AciException, InvalidCategoryException
    {
        Category category = new Category(sCatID);

        if (StringUtils.strValid(sCatID)) {
            AciResponse aciResponse = doCategoryGetHierDetails(category, false);

            if (aciResponse != null) {
                // Overwrites the name and UID with the server's values and builds the location
                // path. The later requests therefore use the id the server returned, not the
                // string passed in.
                populateCatHierDetailsFromAciResponse(category, aciResponse);

                aciResponse = doCategoryGetDetails(category);

                if (aciResponse != null) {
                    // Replaces the user-field map wholesale. setCategoryParameters then sets
                    // threshold, result count, databases and field text only where the reply has
                    // them.
                    category.setCatFields(buildCatFieldsFromAciResponse(aciResponse));
                    setCategoryParameters(category, aciResponse);
                }

                aciResponse = doCategoryGetTraining(category);

                if (aciResponse != null) {
                    populateTrainingFromAciResponse(category, aciResponse);
                }

                // The reply's generated, modified and query-agent terms are copied onto the same
                // object.
                aciResponse = doCategoryGetTermsNWeights(category);

                if (aciResponse != null) {
                    buildTermsNWeightsFromAciResponse(aciResponse, category);
                }
            }
        }

        return category;
    }

    /**
     * Username variant. Its first step differs from the one-argument form: it calls
     * getCategoryHierarchy, so the result is a fresh tree node that also carries the child count
     * and any child categories the reply lists. The three detail requests run even when that step
     * yields only an empty Category.
     */
    public Category getCategory(String sCatID, String sUserName)
        throws AciException, InvalidCategoryException
    {
        Category category = new Category(sCatID);

        if (StringUtils.strValid(sCatID)) {
            // The Category created above is replaced here; it was needed only to carry the id into
            // the request.
            category = getCategoryHierarchy(category, false, sUserName);

            AciResponse aciResponse = doCategoryGetDetails(category, sUserName);

            if (aciResponse != null) {
                category.setCatFields(buildCatFieldsFromAciResponse(aciResponse));
                setCategoryParameters(category, aciResponse);
            }

            aciResponse = doCategoryGetTraining(category, sUserName);

            if (aciResponse != null) {
                populateTrainingFromAciResponse(category, aciResponse);
            }

            aciResponse = doCategoryGetTermsNWeights(category, sUserName);

            if (aciResponse != null) {
                buildTermsNWeightsFromAciResponse(aciResponse, category);
            }
        }

        return category;
    }

    /**
     * Creates a category under parent and then pushes its full definition. After CategoryCreate,
     * the returned autn:id is stored as the UID, details are set and existing training is
     * replaced. A non-recursive CategoryBuild runs when training was sent, and the terms and
     * weights are read back. The caller's Category is updated in place and returned.
     */
    public Category createCategory(Category parent, Category category)
        throws AciException, InvalidCategoryException, IDOLException
    {
        AciResponse aciResponse = doCategoryCreate(category, parent);

        if (aciResponse != null) {
            // doCategoryCreate has already thrown any invalid-category error, so this check can
            // still raise some other IDOL error carried by the create reply.
            IDOLException iex = IDOLResponseChecker.check(aciResponse);

            if (iex != null) {
                if (iex instanceof InvalidCategoryException) {
                    InvalidCategoryException cnfe = (InvalidCategoryException) iex;
                    cnfe.setCategoryName(category.getName());
                    throw cnfe;
                } else {
                    throw iex;
                }
            } else {
                // Without a valid id in the reply, the category is returned as passed in and none
                // of the follow-up requests is sent.
                String sCategoryID = aciResponse.getTagValue("autn:id");

                if (StringUtils.strValid(sCategoryID)) {
                    category.setUID(sCategoryID);

                    doCategorySetDetails(category);

                    // Language and encoding are passed as null, so the category's own values are
                    // used. The reply is null unless boolean training, training text, document
                    // references or URLs were sent. Upload-only training goes out separately and
                    // leaves it null, so then no build runs here.
                    AciResponse setTrainingResponse =
                        doCategorySetTraining(category, null, null);

                    if (setTrainingResponse != null) {
                        buildCategory(category, false);
                    }

                    // Fetched last, after details, training and build have been sent. The reply is
                    // parsed into the category's generated, modified and query-agent terms and
                    // weights.
                    aciResponse = doCategoryGetTermsNWeights(category);

                    if (aciResponse != null) {
                        buildTermsNWeightsFromAciResponse(aciResponse, category);
                    }
                }
            }
        }

        return category;
    }

    /**
     * Wraps the name in a User built from the name alone, or passes null when no name is given,
     * and delegates to the User overload.
     */
    public Category createCategory(Category parent, Category category,
                                   String sUserName)
        throws AciException, InvalidCategoryException, IDOLException
    {
        User user = null;

        if (sUserName != null) {
            user = new User(sUserName);
        }

        return createCategory(parent, category, user);
    }

    /**
     * Same sequence as the two-argument createCategory. The user's name goes on each request as
     * Username, and the training requests also carry the user's security info as SecurityInfo when
     * it is not null.
     */
    public Category createCategory(Category parent, Category category,
                                   User user)
        throws AciException, InvalidCategoryException, IDOLException
    {
        String sUserName = null;

        if (user != null) {
            sUserName = user.getUsername();
        }

        AciResponse aciResponse = doCategoryCreate(category, parent, sUserName);

        if (aciResponse != null) {
            IDOLException iex = IDOLResponseChecker.check(aciResponse);

            if (iex != null) {
                if (iex instanceof InvalidCategoryException) {
                    InvalidCategoryException cnfe = (InvalidCategoryException) iex;
                    cnfe.setCategoryName(category.getName());
                    throw cnfe;
                } else {
                    throw iex;
                }
            } else {
                String sCategoryID = aciResponse.getTagValue("autn:id");

                if (StringUtils.strValid(sCategoryID)) {
                    category.setUID(sCategoryID);

                    doCategorySetDetails(category, sUserName);

                    AciResponse setTrainingResponse =
                        doCategorySetTraining(category, null, null, user);

                    if (setTrainingResponse != null) {
                        buildCategory(category, false, sUserName);
                    }

                    aciResponse = doCategoryGetTermsNWeights(category,
                                                             sUserName);

                    if (aciResponse != null) {
                        buildTermsNWeightsFromAciResponse(aciResponse, category);
                    }
                }
            }
        }

        return category;
    }

    /**
     * Sends CategoryBuild for the category, with Recurse carrying bBuildChildren. Only an
     * invalid-category error is thrown; any other IDOL error stays in the returned reply for the
     * caller to inspect. A null category gives a null reply and no request.
     */
    public AciResponse buildCategory(Category category, boolean bBuildChildren)
        throws AciException, InvalidCategoryException
    {
        AciResponse aciResponse = null;

        if (category != null) {
            AciAction buildCatAction = new AciAction("CategoryBuild");

            buildCatAction.setParameters(categoryIDToActionParameters(category));
            buildCatAction.setParameter(new ActionParameter("Recurse",
                                                            bBuildChildren));

            aciResponse = executeAction(buildCatAction);

            IDOLException iex = IDOLResponseChecker.check(aciResponse);

            if (iex instanceof InvalidCategoryException) {
                InvalidCategoryException cnfe = (InvalidCategoryException) iex;
                cnfe.setCategoryName(category.getName());
                throw cnfe;
            }
        }

        return aciResponse;
    }

    public AciResponse buildCategory(Category category, boolean bBuildChildren,
                                     String sUserName)
        throws AciException, InvalidCategoryException
    {
        AciResponse aciResponse = null;

        if (category != null) {
            AciAction buildCatAction = new AciAction("CategoryBuild");

            buildCatAction.setParameters(categoryIDToActionParameters(category));
            // Username is added only when sUserName is not null. Several other Username variants
            // in this class add it unconditionally.
            buildCatAction.setParameter(new ActionParameter("Recurse", bBuildChildren));

            if (sUserName != null) {
                buildCatAction.setParameter(new ActionParameter("Username", sUserName));
            }

            aciResponse = executeAction(buildCatAction);

            IDOLException iex = IDOLResponseChecker.check(aciResponse);

            if (iex instanceof InvalidCategoryException) {
                InvalidCategoryException cnfe = (InvalidCategoryException) iex;
                cnfe.setCategoryName(category.getName());
                throw cnfe;
            }
        }

        return aciResponse;
    }

    /**
     * Sends CategoryCopy with the source UID, the new name and the new parent, each only when
     * supplied, then reads the copy back with the one-argument getCategory, which costs up to four
     * more requests. The UIDs go out as Category and Parent exactly as stored, without the numeric
     * or taxonomy-name split that categoryIDToActionParameters makes.
     */
    public Category copyCategory(Category category, String sNewCategoryName,
                                 Category newParentCategory)
        throws AciException, InvalidCategoryException
    {
        AciAction copyCategoryAction = new AciAction("CategoryCopy");

        if (category != null) {
            copyCategoryAction.setParameter(new ActionParameter("Category",
                                                                category.getUID()));
        }

        if (StringUtils.strValid(sNewCategoryName)) {
            copyCategoryAction.setParameter(new ActionParameter("Name",
                                                                sNewCategoryName));
        }

        if (newParentCategory != null) {
            copyCategoryAction.setParameter(new ActionParameter("Parent",
                                                                newParentCategory.getUID()));
        }

        AciResponse aciResponse = executeAction(copyCategoryAction);

        IDOLException iex = IDOLResponseChecker.check(aciResponse);

        // Only an invalid-category error is thrown. Other errors are not, and the result then
        // depends on whether the reply still carries a valid autn:id.
        if (iex instanceof InvalidCategoryException) {
            InvalidCategoryException cnfe = (InvalidCategoryException) iex;
            throw cnfe;
        }

        // Returned empty when the reply has no valid autn:id.
        Category copiedCategory = new Category();

        String sCopiedCategoryID = aciResponse.getTagValue("autn:id");

        if (StringUtils.strValid(sCopiedCategoryID)) {
            copiedCategory = getCategory(sCopiedCategoryID);
        }

        return copiedCategory;
    }

    public Category copyCategory(Category category, String sNewCategoryName,
                                 Category newParentCategory, String sUserName)
        throws AciException, InvalidCategoryException
    {
        AciAction copyCategoryAction = new AciAction("CategoryCopy");

        if (category != null) {
            copyCategoryAction.setParameter(new ActionParameter("Category",
                                                                category.getUID()));
        }

        if (StringUtils.strValid(sNewCategoryName)) {
            copyCategoryAction.setParameter(new ActionParameter("Name",
                                                                sNewCategoryName));
        }

        if (newParentCategory != null) {
            copyCategoryAction.setParameter(new ActionParameter("Parent",
                                                                newParentCategory.getUID()));
        }

        AciResponse aciResponse = executeAction(copyCategoryAction);

        IDOLException iex = IDOLResponseChecker.check(aciResponse);

        if (iex instanceof InvalidCategoryException) {
            InvalidCategoryException cnfe = (InvalidCategoryException) iex;
            throw cnfe;
        }

        Category copiedCategory = new Category();

        String sCopiedCategoryID = aciResponse.getTagValue("autn:id");

        if (StringUtils.strValid(sCopiedCategoryID)) {
            copiedCategory = getCategory(sCopiedCategoryID);
        }

        return copiedCategory;
    }

    /**
     * Sends CategoryMove with the category and new parent UIDs as stored, then reads the moved
     * category back through getCategory using the id in the reply. If that id fails
     * StringUtils.strValid, getCategory sends nothing and returns a Category holding just that
     * value. A null reply returns the caller's own object.
     */
    public Category moveCategory(Category category, Category newParent)
        throws AciException, InvalidCategoryException
    {
        AciAction moveCategoryAction = new AciAction("CategoryMove");

        if (category != null) {
            moveCategoryAction.setParameter(new ActionParameter("Category",
                                                                category.getUID()));
        }

        if (newParent != null) {
            moveCategoryAction.setParameter(new ActionParameter("Parent",
                                                                newParent.getUID()));
        }

        AciResponse aciResponse = executeAction(moveCategoryAction);

        IDOLException iex = IDOLResponseChecker.check(aciResponse);

        if (iex instanceof InvalidCategoryException) {
            InvalidCategoryException cnfe = (InvalidCategoryException) iex;
            throw cnfe;
        }

        if (aciResponse != null) {
            category = getCategory(aciResponse.getTagValue("autn:id"));
        }

        return category;
    }

    public Category moveCategory(Category category, Category newParent,
                                 String sUserName)
        throws AciException, InvalidCategoryException
    {
        AciAction moveCategoryAction = new AciAction("CategoryMove");

        if (category != null) {
            moveCategoryAction.setParameter(new ActionParameter("Category",
                                                                category.getUID()));
        }

        if (newParent != null) {
            moveCategoryAction.setParameter(new ActionParameter("Parent",
                                                                newParent.getUID()));
        }

        AciResponse aciResponse = executeAction(moveCategoryAction);

        IDOLException iex = IDOLResponseChecker.check(aciResponse);

        if (iex instanceof InvalidCategoryException) {
            InvalidCategoryException cnfe = (InvalidCategoryException) iex;
            throw cnfe;
        }

        if (aciResponse != null) {
            category = getCategory(aciResponse.getTagValue("autn:id"));
        }

        return category;
    }

    /**
     * Sends CategoryReplace with FromCategory taken from replacementCategory and ToCategory taken
     * from originalCategory. It then rereads the category named by the reply's autn:id, so the
     * result is a newly read object, not the one passed in.
     */
    public Category replaceCategory(Category replacementCategory,
                                    Category originalCategory)
        throws AciException, InvalidCategoryException
    {
        AciAction replaceCategoryAction = new AciAction("CategoryReplace");

        if (replacementCategory != null) {
            replaceCategoryAction.setParameter(new ActionParameter("FromCategory",
                                                                   replacementCategory.getUID()));
        }

        if (originalCategory != null) {
            replaceCategoryAction.setParameter(new ActionParameter("ToCategory",
                                                                   originalCategory.getUID()));
        }

        AciResponse aciResponse = executeAction(replaceCategoryAction);

        IDOLException iex = IDOLResponseChecker.check(aciResponse);

        if (iex instanceof InvalidCategoryException) {
            InvalidCategoryException cnfe = (InvalidCategoryException) iex;
            throw cnfe;
        }

        if (aciResponse != null) {
            replacementCategory = getCategory(aciResponse.getTagValue("autn:id"));
        }

        return replacementCategory;
    }

    public Category replaceCategory(Category replacementCategory,
                                    Category originalCategory, String sUserName)
        throws AciException, InvalidCategoryException
    {
        AciAction replaceCategoryAction = new AciAction("CategoryReplace");

        if (replacementCategory != null) {
            replaceCategoryAction.setParameter(new ActionParameter("FromCategory",
                                                                   replacementCategory.getUID()));
        }

        if (originalCategory != null) {
            replaceCategoryAction.setParameter(new ActionParameter("ToCategory",
                                                                   originalCategory.getUID()));
        }

        AciResponse aciResponse = executeAction(replaceCategoryAction);

        IDOLException iex = IDOLResponseChecker.check(aciResponse);

        if (iex instanceof InvalidCategoryException) {
            InvalidCategoryException cnfe = (InvalidCategoryException) iex;
            throw cnfe;
        }

        if (aciResponse != null) {
            replacementCategory = getCategory(aciResponse.getTagValue("autn:id"));
        }

        return replacementCategory;
    }

    /**
     * Sends CategoryDelete. With a null category the id list is empty, and the request goes out
     * with no category parameter. Only an invalid-category error is thrown, labelled with the
     * category's name when a category was given; the raw reply is returned.
     */
    public AciResponse deleteCategory(Category categoryToDelete)
        throws AciException, InvalidCategoryException
    {
        AciAction deleteCategoryAction = new AciAction("CategoryDelete");

        deleteCategoryAction.setParameters(categoryIDToActionParameters(categoryToDelete));

        AciResponse aciResponse = executeAction(deleteCategoryAction);

        IDOLException iex = IDOLResponseChecker.check(aciResponse);

        if (iex instanceof InvalidCategoryException) {
            InvalidCategoryException cnfe = (InvalidCategoryException) iex;

            if (categoryToDelete != null) {
                cnfe.setCategoryName(categoryToDelete.getName());
            }

            throw cnfe;
        }

        return aciResponse;
    }

    public AciResponse deleteCategory(Category categoryToDelete,
                                      String sUserName)
        throws AciException, InvalidCategoryException
    {
        AciAction deleteCategoryAction = new AciAction("CategoryDelete");

        deleteCategoryAction.setParameters(categoryIDToActionParameters(categoryToDelete));
        // Username is added even when it is null.
        deleteCategoryAction.setParameter(new ActionParameter("Username",
                                                              sUserName));

        AciResponse aciResponse = executeAction(deleteCategoryAction);

        IDOLException iex = IDOLResponseChecker.check(aciResponse);

        if (iex instanceof InvalidCategoryException) {
            InvalidCategoryException cnfe = (InvalidCategoryException) iex;

            if (categoryToDelete != null) {
                cnfe.setCategoryName(categoryToDelete.getName());
            }

            throw cnfe;
        }

        return aciResponse;
    }

    /**
     * Writes the category's details and replaces its training, which also sends the modified terms
     * and weights. It runs a non-recursive build when training was sent, then rereads the category
     * by UID, so the result is a new object populated from the server. A null category returns an
     * empty Category without any request.
     */
    public Category updateCategory(Category category)
        throws AciException, InvalidCategoryException
    {
        Category updatedCategory = new Category();

        if (category != null) {
            // Unlike the training steps, this step throws any IDOL error, so a failed details
            // update stops before training is touched.
            doCategorySetDetails(category);

            AciResponse aciResponse = doCategorySetTraining(category, null,
                                                            null);

            if (aciResponse != null) {
                buildCategory(category, false);
            }

            updatedCategory = getCategory(category.getUID());
        }

        return updatedCategory;
    }

    /**
     * Wraps the name in a User, or null when no name is given, and delegates to the User overload.
     */
    public Category updateCategory(Category category, String sUserName)
        throws AciException, InvalidCategoryException
    {
        User user = null;

        if (sUserName != null) {
            user = new User(sUserName);
        }

        return updateCategory(category, user);
    }

    /**
     * Same steps as the one-argument update. Each request carries Username, the training requests
     * also carry SecurityInfo when the user has one, and the reread uses the Username variant of
     * getCategory.
     */
    public Category updateCategory(Category category, User user)
        throws AciException, InvalidCategoryException
    {
        String sUserName = null;

        if (user != null) {
            sUserName = user.getUsername();
        }

        Category updatedCategory = new Category();

        if (category != null) {
            doCategorySetDetails(category, sUserName);

            AciResponse aciResponse = doCategorySetTraining(category, null,
                                                            null, user);

            if (aciResponse != null) {
                buildCategory(category, false, sUserName);
            }

            updatedCategory = getCategory(category.getUID(), sUserName);
        }

        return updatedCategory;
    }

    /**
     * Runs CategoryQuery for the category with the caller's extra parameters and converts the
     * reply with buildResultListFromAciResponse. Only an invalid-category error is thrown here.
     */
    public ResultList getCategoryResults(Category category,
                                         ArrayList alCategoryGetResultsParams)
        throws AciException, InvalidCategoryException, DataStoreNotFoundException
    {
        AciResponse aciResponse = doCategoryGetResults(category,
                                                       alCategoryGetResultsParams);

        IDOLException iex = IDOLResponseChecker.check(aciResponse);

        if (iex instanceof InvalidCategoryException) {
            InvalidCategoryException ice = (InvalidCategoryException) iex;
            ice.setCategoryName( category.getName() );
            throw ice;
        }

        return buildResultListFromAciResponse(aciResponse);
    }

    /**
     * Suggests categories for free text through CategorySuggestFromText. The caller's parameters
     * are copied into a fresh list and QueryText is added. Each autn:hit becomes a Category whose
     * UID is the hit's autn:reference and whose name is its autn:title. Null text returns an empty
     * list without a request, and the reply is not passed through IDOLResponseChecker.
     */
    public ArrayList getCategorySuggest(String sSuggestTextCriteria,
                                        ArrayList alSuggestParameters)
        throws AciException, InvalidCategoryException
    {
        ArrayList alSuggestedCategories = new ArrayList();

        if (sSuggestTextCriteria != null) {
            ArrayList alSuggestParamsToUse = new ArrayList();

            if (alSuggestParameters != null) {
                alSuggestParamsToUse.addAll(alSuggestParameters);
            }

            AciAction categorySuggestFromTextAction =
                new AciAction("CategorySuggestFromText");

            categorySuggestFromTextAction.setParameters(alSuggestParamsToUse);
            categorySuggestFromTextAction.setParameter(new ActionParameter("QueryText",
                                                                           sSuggestTextCriteria));

            AciResponse aciResponse =
                executeAction(categorySuggestFromTextAction);

            alSuggestedCategories = buildSuggestedCategoryListFromAciResponse(aciResponse);
        }

        return alSuggestedCategories;
    }

    public AciResponse importCategoriesFromXML(String sImportFileName,
                                               Category parentCategory)
        throws AciException, InvalidCategoryException,
               InvalidImportFileException
    {
        return importCategoriesFromXML(sImportFileName, parentCategory, null);
    }

    /**
     * Sends CategoryImportFromXML with the parent's UID and the file name as ImportFileName, plus
     * Username when one is given. Nothing is sent, and null is returned, unless the file name is
     * valid and a parent is given. Any IDOL error in the reply is thrown.
     */
    public AciResponse importCategoriesFromXML(String sImportFileName,
                                               Category parentCategory,
                                               String sUserName)
        throws AciException, InvalidCategoryException,
               InvalidImportFileException
    {
        AciResponse aciResponse = null;

        if (StringUtils.strValid(sImportFileName) && (parentCategory != null)) {
            AciAction importCategoryAction =
                new AciAction("CategoryImportFromXML");

            importCategoryAction.setParameter(new ActionParameter("Parent",
                                                                  parentCategory.getUID()));
            importCategoryAction.setParameter(new ActionParameter("ImportFileName",
                                                                  sImportFileName));

            if (sUserName != null) {
                importCategoryAction.setParameter(new ActionParameter("Username",
                                                                      sUserName));
            }

            aciResponse = executeAction(importCategoryAction);

            IDOLException iex = IDOLResponseChecker.check(aciResponse);

            if (iex instanceof InvalidCategoryException) {
                InvalidCategoryException cnfe = (InvalidCategoryException) iex;
                // The parent's UID, not its name, is stored on the exception, since the parent is
                // the only category this request names.
                cnfe.setCategoryName(parentCategory.getUID());
                throw cnfe;
            } else if (iex != null) {
                throw iex;
            }
        }

        return aciResponse;
    }

    /**
     * Finds categories similar to an existing one with CategorySuggestFromCategory; the caller's
     * parameters are added first, then the category's id parameter. Each autn:hit becomes a
     * Category with its UID from autn:id and its name from autn:title, unlike getCategorySuggest,
     * which takes the UID from autn:reference. A null category returns an empty list.
     */
    public ArrayList getSimilarCategories(Category category,
                                          ArrayList alSuggestParameters)
        throws AciException, InvalidCategoryException
    {
        ArrayList alSimilarCategories = new ArrayList();

        if (category != null) {
            ArrayList alSuggestParamsToUse = new ArrayList();

            if (alSuggestParameters != null) {
                alSuggestParamsToUse.addAll(alSuggestParameters);
            }

            AciAction suggestFromCategoryAction =
                new AciAction("CategorySuggestFromCategory");

            suggestFromCategoryAction.setParameters(alSuggestParamsToUse);
            suggestFromCategoryAction.setParameters(categoryIDToActionParameters(category));

            AciResponse aciResponse =
                executeAction(suggestFromCategoryAction);

            IDOLException iex = IDOLResponseChecker.check(aciResponse);

            if (iex instanceof InvalidCategoryException) {
                InvalidCategoryException cnfe = (InvalidCategoryException) iex;
                // The category's UID, rather than its name, is stored on the exception.
                cnfe.setCategoryName(category.getUID());
                throw cnfe;
            }

            alSimilarCategories = buildSimilarCategoryListFromAciResponse(aciResponse);
        }

        return alSimilarCategories;
    }

    /**
     * Sets role-based permissions with CategorySetPermissions. Category, Role, Recurse and
     * Username are sent as given. The member and non-member permission arrays are each joined with
     * commas, so {read, write} becomes read,write. A null array, or one whose joined string is
     * empty, is sent as none. Any IDOL error is thrown.
     */
    public void setCatPermission( String categoryID, String sSelectedRole,
        String[] asMemberPermission, String[] asNonMemberPermission,
        String sRecurse, String sUserName ) throws AciException,
        InvalidCategoryException {
        AciAction setCatPermissionAction =
                new AciAction( "CategorySetPermissions" );
        setCatPermissionAction.setParameter( new ActionParameter( "category", categoryID ));
        setCatPermissionAction.setParameter( new ActionParameter( "Role", sSelectedRole ));
        setCatPermissionAction.setParameter( new ActionParameter( "Recurse", sRecurse ));
        setCatPermissionAction.setParameter( new ActionParameter( "Username", sUserName ));

        String sCombineMemberPermission = null;
        if( asMemberPermission == null ){
            sCombineMemberPermission = "none";
        }
        else{
            sCombineMemberPermission = StringUtils.combine( asMemberPermission, "," );
            if ( sCombineMemberPermission.length() == 0 ) {
                sCombineMemberPermission = "none";
            }
        }

        String sCombineNonMemberPermission = null;
        if( asNonMemberPermission == null ){
            sCombineNonMemberPermission = "none";
        }
        else{
            sCombineNonMemberPermission = StringUtils.combine( asNonMemberPermission, "," );
            if ( sCombineNonMemberPermission.length() == 0 ) {
                sCombineNonMemberPermission = "none";
            }
        }
        setCatPermissionAction.setParameter( new ActionParameter( "MemberPermissions", sCombineMemberPermission ));
        setCatPermissionAction.setParameter( new ActionParameter( "NonMemberPermissions", sCombineNonMemberPermission ));
        AciResponse aciResponse = executeAction( setCatPermissionAction );
        IDOLException iex = IDOLResponseChecker.check(aciResponse);
        if (iex != null) {
            if (iex instanceof InvalidCategoryException) {
                InvalidCategoryException cnfe = (InvalidCategoryException) iex;
                throw cnfe;
            }
            else{
                throw iex;
            }
        }
    }

    /**
     * Reads a category's permissions with CategoryGetPermissions, with Recurse fixed to false. Any
     * IDOL error is thrown; otherwise the raw reply is returned and parsing is left to the caller.
     */
    public AciResponse getCatPermissions( String categoryID, String sUserName )
        throws AciException, InvalidCategoryException {
        AciAction getCatPermissionAction =
                new AciAction( "CategoryGetPermissions" );
        getCatPermissionAction.setParameter( new ActionParameter( "category", categoryID ));
        getCatPermissionAction.setParameter( new ActionParameter( "Username", sUserName ));
        getCatPermissionAction.setParameter( new ActionParameter( "Recurse", false ));

        AciResponse aciResponse = executeAction( getCatPermissionAction );
        IDOLException iex = IDOLResponseChecker.check(aciResponse);
        if (iex != null) {
            if (iex instanceof InvalidCategoryException) {
                InvalidCategoryException cnfe = (InvalidCategoryException) iex;
                throw cnfe;
            }
            else{
                throw iex;
            }
        }
        return aciResponse;
    }

    // Helper methods...
    private AciResponse doCategorySetTermsNWeights(Category category)
        throws AciException, InvalidCategoryException
    {
        // Sends the category's modified terms and weights with CategorySetTNW as two parallel
        // comma lists, in the iteration order of getTerms. For apple at 50 and pear at 20, the
        // loop builds apple,pear, and 50,20, and the trailing comma is then cut off. No request is
        // sent, and null is returned, when the category is null, has no modified-terms object, or
        // that object holds no terms.
        AciResponse aciResponse = null;

        if (category != null) {
            TermsNWeights modifiedTNW = category.getModifiedTermsAndWeights();

            if (modifiedTNW != null) {
                Iterator itModifiedTerms = modifiedTNW.getTerms().iterator();

                if (itModifiedTerms.hasNext()) {
                    AciAction setTNWAction = new AciAction("CategorySetTNW");

                    setTNWAction.setParameters(categoryIDToActionParameters(category));

                    StringBuffer sbTermCSV = new StringBuffer();
                    StringBuffer sbWeightCSV = new StringBuffer();

                    while (itModifiedTerms.hasNext()) {
                        String sTerm = (String) itModifiedTerms.next();

                        sbTermCSV.append(sTerm).append(",");
                        sbWeightCSV.append(modifiedTNW.getTermWeighting(sTerm)).append(",");
                    }

                    // With at least one term, each buffer ends in a comma, so dropping the last
                    // character removes only that trailing separator.
                    if (sbTermCSV.length() > 1) {
                        String sTermsCSV = sbTermCSV.substring(0,
                                                               sbTermCSV.length() -
                                                               1);

                        setTNWAction.setParameter(new ActionParameter("Terms",
                                                                      sTermsCSV));
                    }

                    if (sbWeightCSV.length() > 1) {
                        String sWeightsCSV =
                            sbWeightCSV.substring(0, sbWeightCSV.length() - 1);

                        setTNWAction.setParameter(new ActionParameter("Weights",
                                                                      sWeightsCSV));
                    }

                    aciResponse = executeAction(setTNWAction);

                    // Only invalid-category errors are thrown; any other error remains in the
                    // returned reply.
                    IDOLException iex = IDOLResponseChecker.check(aciResponse);

                    if (iex instanceof InvalidCategoryException) {
                        InvalidCategoryException cnfe = (InvalidCategoryException) iex;
                        cnfe.setCategoryName(category.getName());
                        throw cnfe;
                    }
                }
            }
        }

        return aciResponse;
    }

    private AciResponse doCategorySetTermsNWeights(Category category,
        String sUserName)
        throws AciException, InvalidCategoryException
    {
        AciResponse aciResponse = null;

        if (category != null) {
            TermsNWeights modifiedTNW = category.getModifiedTermsAndWeights();

            if (modifiedTNW != null) {
                // Unlike the variant without a user, this one sends CategorySetTNW even when the
                // modified set holds no terms. Terms and Weights are then left out, the resulting
                // missing-parameters error is swallowed below, and the reply stays null.
                AciAction setTNWAction = new AciAction("CategorySetTNW");

                setTNWAction.setParameters(categoryIDToActionParameters(category));
                setTNWAction.setParameter(new ActionParameter("Username",
                                                              sUserName));

                StringBuffer sbTermCSV = new StringBuffer();
                StringBuffer sbWeightCSV = new StringBuffer();

                Iterator itModifiedTerms = modifiedTNW.getTerms().iterator();

                while (itModifiedTerms.hasNext()) {
                    String sTerm = (String) itModifiedTerms.next();

                    sbTermCSV.append(sTerm).append(",");
                    sbWeightCSV.append(modifiedTNW.getTermWeighting(sTerm)).append(",");
                }

                if (sbTermCSV.length() > 1) {
                    String sTermsCSV = sbTermCSV.substring(0,
                                                           sbTermCSV.length() -
                                                           1);

                    setTNWAction.setParameter(new ActionParameter("Terms",
                                                                  sTermsCSV));
                }

                if (sbWeightCSV.length() > 1) {
                    String sWeightsCSV =
                        sbWeightCSV.substring(0, sbWeightCSV.length() - 1);

                    setTNWAction.setParameter(new ActionParameter("Weights",
                                                                  sWeightsCSV));
                }

                // The failure is recognised only by matching the AciException's message text;
                // every other AciException is rethrown.
                try {
                    aciResponse = executeAction(setTNWAction);
                } catch (AciException aciEx) {
                    // An empty term list is not an error here
                    if (aciEx.getMessage().indexOf("Missing required parameters TERMS, WEIGHTS") >= 0) {
                    } else {
                        throw aciEx;
                    }
                }

                IDOLException iex = IDOLResponseChecker.check(aciResponse);

                if (iex instanceof InvalidCategoryException) {
                    InvalidCategoryException cnfe = (InvalidCategoryException) iex;
                    cnfe.setCategoryName(category.getName());
                    throw cnfe;
                }
            }
        }

        return aciResponse;
    }

    /**
     * Replaces the category's training in stages. CategoryDeleteTraining clears the old set,
     * doCategorySetTermsNWeights sends the modified terms, and one CategorySetTraining carries the
     * boolean training, training text, IDOL document references and URLs. setUploadTraining then
     * sends each uploaded document as its own request. The return value is the CategorySetTraining
     * reply, or null when that request was not needed, and callers use this to decide whether to
     * build.
     */
    private AciResponse doCategorySetTraining(Category category,
                                              String sLanguage,
                                              String sEncoding)
        throws AciException, InvalidCategoryException
    {
        AciResponse aciResponse = null;

        if (category != null) {
            try {
                doSimpleCategoryAction(category, "CategoryDeleteTraining");
            } catch (InvalidCategoryException ice) {
                throw ice;
            }
            // Other failures to delete the existing training are ignored
            catch (AciException acie) {
            }

            // Sent after the delete and before the new training. Its reply is discarded, and only
            // an invalid-category error stops the sequence.
            doCategorySetTermsNWeights(category);

            AciAction setTrainingAction = new AciAction("CategorySetTraining");

            setTrainingAction.setParameters(categoryIDToActionParameters(category));
            // Valid sLanguage and sEncoding values override the category's own language and
            // encoding. Otherwise the category's values are used, and each parameter is omitted
            // when neither value is valid.
            setTrainingAction.setParameters(categoryLangAndEncodingToActionParameters(category,
                                                                                      sLanguage,
                                                                                      sEncoding));

            boolean bHaveTrainingToSet = false;
            boolean bHaveUploadTraining = false;

            String sBooleanTraining = category.getBooleanTraining();

            if (StringUtils.strValid(sBooleanTraining)) {
                bHaveTrainingToSet = true;
                setTrainingAction.setParameter(new ActionParameter("Boolean",
                                                                   sBooleanTraining));
            }

            String sTrainingText = category.getTrainingText();

            if (StringUtils.strValid(sTrainingText)) {
                bHaveTrainingToSet = true;
                setTrainingAction.setParameter(new ActionParameter("Training",
                                                                   sTrainingText));
            }

            ArrayList alUploadTrainingDocs = new ArrayList();
            StringBuffer sbDocRefsCSV = new StringBuffer();
            StringBuffer sbURLsCSV = new StringBuffer();
            StringBuffer sbUidCSV = new StringBuffer();

            // Sorts each training document by type: IDOL documents go into DocRef, URL documents
            // into URL, and upload documents into a list for separate requests. Both strings use +
            // as separator, so references x and y give x+y+, which becomes x+y once the last + is
            // removed below.
            Iterator itTrainingDocs = category.getTrainingDocs().iterator();

            while (itTrainingDocs.hasNext()) {
                CategoryTrainingDocument trainingDoc = (CategoryTrainingDocument) itTrainingDocs.next();

                if (trainingDoc.isIDOLDocType()) {
                    // Escape commas...
                    String sEncodedDocRef =
                        this.URLEncode(trainingDoc.getDocReference());

                    sbDocRefsCSV.append(sEncodedDocRef).append("+");
                } else if (trainingDoc.isURLType()) {
                    sbURLsCSV.append(trainingDoc.getDocReference()).append("+");
                } else if (trainingDoc.isUploadType()) {
                    bHaveUploadTraining = true;
                    alUploadTrainingDocs.add(trainingDoc);
                } else {
                    sbUidCSV.append(trainingDoc.getUID());

                    if (itTrainingDocs.hasNext()) {
                        sbUidCSV.append(",");
                    }
                }
            }

            if (sbDocRefsCSV.length() > 0) {
                bHaveTrainingToSet = true;
                sbDocRefsCSV.deleteCharAt(sbDocRefsCSV.length() - 1);
                setTrainingAction.setParameter(new ActionParameter("DocRef",
                                                                   sbDocRefsCSV.toString()));
            }

            if (sbURLsCSV.length() > 0) {
                bHaveTrainingToSet = true;
                sbURLsCSV.deleteCharAt(sbURLsCSV.length() - 1);
                setTrainingAction.setParameter(new ActionParameter("URL",
                                                                   sbURLsCSV.toString()));
            }

            // With no boolean, text, reference or URL training, CategorySetTraining is not sent
            // and null is returned, even when upload documents follow.
            if (bHaveTrainingToSet) {
                aciResponse = executeAction(setTrainingAction);

                IDOLException iex = IDOLResponseChecker.check(aciResponse);

                if (iex instanceof InvalidCategoryException) {
                    InvalidCategoryException cnfe = (InvalidCategoryException) iex;
                    cnfe.setCategoryName(category.getName());
                    throw cnfe;
                }
            }

            // Uploads are sent only after the main training request, one CategorySetTraining each.
            if (bHaveUploadTraining) {
                setUploadTraining(category, alUploadTrainingDocs);
            }
        }

        return aciResponse;
    }

    /**
     * User-aware form of the method above. CategoryDeleteTraining and CategorySetTNW carry
     * Username. CategorySetTraining and the upload requests carry Username and, when the user has
     * one, SecurityInfo.
     */
    private AciResponse doCategorySetTraining(Category category,
                                              String sLanguage,
                                              String sEncoding, User user)
        throws AciException, InvalidCategoryException
    {
        AciResponse aciResponse = null;

        if (category != null) {
            String sUserName = null;
            String sSecurityInfo = null;

            // A null user leaves both values null, so neither parameter is added to the training
            // requests.
            if (user != null) {
                sUserName = user.getUsername();
                sSecurityInfo = user.getSecurityInfo();
            }

            try {
                doSimpleCategoryAction(category, "CategoryDeleteTraining",
                                       sUserName);
            } catch (InvalidCategoryException ice) {
                throw ice;
            }
            // Other failures to delete the existing training are ignored
            catch (AciException acie) {
            }

            doCategorySetTermsNWeights(category, sUserName);

            AciAction setTrainingAction = new AciAction("CategorySetTraining");

            setTrainingAction.setParameters(categoryIDToActionParameters(category));
            setTrainingAction.setParameters(categoryLangAndEncodingToActionParameters(category,
                                                                                      sLanguage,
                                                                                      sEncoding));

            if (sUserName != null) {
                setTrainingAction.setParameter(new ActionParameter("Username",
                                                                   sUserName));
            }

            if (sSecurityInfo != null) {
                setTrainingAction.setParameter(new ActionParameter("SecurityInfo",
                                                                   sSecurityInfo));
            }

            boolean bHaveTrainingToSet = false;
            boolean bHaveUploadTraining = false;

            String sBooleanTraining = category.getBooleanTraining();

            if (StringUtils.strValid(sBooleanTraining)) {
                bHaveTrainingToSet = true;
                setTrainingAction.setParameter(new ActionParameter("Boolean",
                                                                   sBooleanTraining));
            }

            String sTrainingText = category.getTrainingText();

            if (StringUtils.strValid(sTrainingText)) {
                bHaveTrainingToSet = true;
                setTrainingAction.setParameter(new ActionParameter("Training",
                                                                   sTrainingText));
            }

            ArrayList alUploadTrainingDocs = new ArrayList();
            StringBuffer sbDocRefsCSV = new StringBuffer();
            StringBuffer sbURLsCSV = new StringBuffer();
            StringBuffer sbUidCSV = new StringBuffer();

            Iterator itTrainingDocs = category.getTrainingDocs().iterator();

            while (itTrainingDocs.hasNext()) {
                CategoryTrainingDocument trainingDoc = (CategoryTrainingDocument) itTrainingDocs.next();

                if (trainingDoc.isIDOLDocType()) {
                    // Escape commas...
                    String sEncodedDocRef =
                        this.URLEncode(trainingDoc.getDocReference());

                    sbDocRefsCSV.append(sEncodedDocRef).append("+");
                } else if (trainingDoc.isURLType()) {
                    sbURLsCSV.append(trainingDoc.getDocReference()).append("+");
                } else if (trainingDoc.isUploadType()) {
                    bHaveUploadTraining = true;
                    alUploadTrainingDocs.add(trainingDoc);
                } else {
                    sbUidCSV.append(trainingDoc.getUID());

                    if (itTrainingDocs.hasNext()) {
                        sbUidCSV.append(",");
                    }
                }
            }

            if (sbDocRefsCSV.length() > 0) {
                bHaveTrainingToSet = true;
                sbDocRefsCSV.deleteCharAt(sbDocRefsCSV.length() - 1);
                setTrainingAction.setParameter(new ActionParameter("DocRef",
                                                                   sbDocRefsCSV.toString()));
            }

            if (sbURLsCSV.length() > 0) {
                bHaveTrainingToSet = true;
                sbURLsCSV.deleteCharAt(sbURLsCSV.length() - 1);
                setTrainingAction.setParameter(new ActionParameter("URL",
                                                                   sbURLsCSV.toString()));
            }

            if (bHaveTrainingToSet) {
                aciResponse = executeAction(setTrainingAction);

                IDOLException iex = IDOLResponseChecker.check(aciResponse);

                if (iex instanceof InvalidCategoryException) {
                    InvalidCategoryException cnfe = (InvalidCategoryException) iex;
                    cnfe.setCategoryName(category.getName());
                    throw cnfe;
                }
            }

            if (bHaveUploadTraining) {
                setUploadTraining(category, alUploadTrainingDocs, user);
            }
        }

        return aciResponse;
    }

    /**
     * Sends each uploaded training document as its own CategorySetTraining request, reusing one
     * AciAction for all of them. Training carries the content, and Reference and Title both carry
     * the document title. Documents without valid content or title are skipped with a console
     * message. Nothing is sent for a null category or for a null or empty list.
     */
    private void setUploadTraining(Category category,
                                   ArrayList alUploadTrainingDocs)
        throws AciException, InvalidCategoryException
    {
        if ((category != null) && (alUploadTrainingDocs != null) &&
            !alUploadTrainingDocs.isEmpty()) {
            AciAction setTrainingAction =
                new AciAction("CategorySetTraining");

            setTrainingAction.setParameters(categoryIDToActionParameters(category));
            setTrainingAction.setParameters(categoryLangAndEncodingToActionParameters(category,
                                                                                      null,
                                                                                      null));

            Iterator itTrainingDocs = alUploadTrainingDocs.iterator();

            while (itTrainingDocs.hasNext()) {
                CategoryTrainingDocument doc = (CategoryTrainingDocument) itTrainingDocs.next();

                String sDocContent = doc.getContent();
                String sTitle = doc.getTitle();

                if (StringUtils.strValid(sDocContent) &&
                    StringUtils.strValid(sTitle)) {
                    setTrainingAction.setParameter(new ActionParameter("Training",
                                                                       sDocContent));
                    setTrainingAction.setParameter(new ActionParameter("Reference",
                                                                       sTitle));
                    setTrainingAction.setParameter(new ActionParameter("Title",
                                                                       sTitle));

                    // Stops at the first invalid-category error, and later documents are then not
                    // sent. Other IDOL errors are not thrown.
                    AciResponse aciResponse = executeAction(setTrainingAction);

                    IDOLException iex =
                            IDOLResponseChecker.check(aciResponse);

                    if (iex instanceof InvalidCategoryException) {
                        InvalidCategoryException cnfe =
                            (InvalidCategoryException) iex;
                        cnfe.setCategoryName( category.getName() );
                        throw cnfe;
                    }
                } else {
                    System.out.println("training document does not have content (" +
                                       sDocContent + ") or title (" + sTitle +
                                       ")");
                }
            }
        }
    }

    /**
     * Same per-document uploads, with Username and SecurityInfo added to the shared action when
     * the user supplies them.
     */
    private void setUploadTraining(Category category,
                                   ArrayList alUploadTrainingDocs, User user)
        throws AciException, InvalidCategoryException
    {
        if ((category != null) && (alUploadTrainingDocs != null) &&
            !alUploadTrainingDocs.isEmpty()) {
            String sUserName = null;
            String sSecurityInfo = null;

            if (user != null) {
                sUserName = user.getUsername();
                sSecurityInfo = user.getSecurityInfo();
            }

            AciAction setTrainingAction = new AciAction("CategorySetTraining");

            setTrainingAction.setParameters(categoryIDToActionParameters(category));
            setTrainingAction.setParameters(categoryLangAndEncodingToActionParameters(category,
                                                                                      null,
                                                                                      null));

            if (sUserName != null) {
                setTrainingAction.setParameter(new ActionParameter("Username",
                                                                   sUserName));
            }

            if (sSecurityInfo != null) {
                setTrainingAction.setParameter(new ActionParameter("SecurityInfo",
                                                                   sSecurityInfo));
            }

            Iterator itTrainingDocs = alUploadTrainingDocs.iterator();

            while (itTrainingDocs.hasNext()) {
                CategoryTrainingDocument doc = (CategoryTrainingDocument) itTrainingDocs.next();

                String sDocContent = doc.getContent();
                String sTitle = doc.getTitle();

                if (StringUtils.strValid(sDocContent) &&
                    StringUtils.strValid(sTitle)) {
                    setTrainingAction.setParameter(new ActionParameter("Training",
                                                                       sDocContent));
                    setTrainingAction.setParameter(new ActionParameter("Reference",
                                                                       sTitle));
                    setTrainingAction.setParameter(new ActionParameter("Title",
                                                                       sTitle));

                    AciResponse aciResponse = executeAction(setTrainingAction);

                    IDOLException iex =
                            IDOLResponseChecker.check(aciResponse);

                    if (iex instanceof InvalidCategoryException) {
                        InvalidCategoryException cnfe =
                            (InvalidCategoryException) iex;
                        cnfe.setCategoryName( category.getName() );
                        throw cnfe;
                    }
                } else {
                    System.out.println("training document does not have content (" +
                                       sDocContent + ") or title (" + sTitle +
                                       ")");
                }
            }
        }
    }

    /**
     * Sends CategoryCreate with the new category's name as the Category parameter, and with the
     * parent's UID as Parent when a parent is given. On an invalid-category error, the parent's
     * UID is stored on the exception as the category name. A null category gives null and no
     * request.
     */
    private AciResponse doCategoryCreate(Category category, Category parent)
        throws AciException, InvalidCategoryException
    {
        AciResponse aciResponse = null;

        if (category != null) {
            AciAction createCategoryAction = new AciAction("CategoryCreate");

            createCategoryAction.setParameter(new ActionParameter("Category",
                                                                  category.getName()));

            if (parent != null) {
                createCategoryAction.setParameter(new ActionParameter("Parent",
                                                                      parent.getUID()));
            }

            aciResponse = executeAction(createCategoryAction);

            IDOLException iex = IDOLResponseChecker.check(aciResponse);

            if (iex instanceof InvalidCategoryException) {
                InvalidCategoryException cnfe = (InvalidCategoryException) iex;
                if (parent != null) {
                    cnfe.setCategoryName(parent.getUID());
                }
                throw cnfe;
            }
        }

        return aciResponse;
    }

    private AciResponse doCategoryCreate(Category category, Category parent,
                                         String sUserName)
        throws AciException, InvalidCategoryException
    {
        AciResponse aciResponse = null;

        if (category != null) {
            AciAction createCategoryAction = new AciAction("CategoryCreate");

            createCategoryAction.setParameter(new ActionParameter("Category",
                                                                  category.getName()));

            // Username is added only when one is given.
            if (sUserName != null) {
                createCategoryAction.setParameter(new ActionParameter("Username",
                                                                      sUserName));
            }

            if (parent != null) {
                createCategoryAction.setParameter(new ActionParameter("Parent",
                                                                      parent.getUID()));
            }

            aciResponse = executeAction(createCategoryAction);

            IDOLException iex = IDOLResponseChecker.check(aciResponse);

            if (iex instanceof InvalidCategoryException) {
                InvalidCategoryException cnfe = (InvalidCategoryException) iex;
                if (parent != null) {
                    cnfe.setCategoryName(parent.getUID());
                }
                throw cnfe;
            }
        }

        return aciResponse;
    }

    /**
     * Writes the category's settings with one CategorySetDetails request. Databases defaults to *
     * when the list is empty; otherwise the names are joined with +, so news and archive become
     * news+archive. NumResults and Threshold are always sent, TaxonomyRoot is sent only as true,
     * and Name and FieldText only when valid. Any IDOL error is thrown.
     */
    private AciResponse doCategorySetDetails(Category category)
        throws AciException, InvalidCategoryException
    {
        AciResponse aciResponse = null;

        if (category != null) {
            AciAction categorySetDetailsAction =
                new AciAction("CategorySetDetails");

            categorySetDetailsAction.setParameters(categoryIDToActionParameters(category));

            String sDatabases = "*";

            if (category.getDatabases().size() > 0) {
                sDatabases = StringUtils.combine(category.getDatabases(), "+");
            }

            categorySetDetailsAction.setParameter(new ActionParameter("Databases",
                                                                      sDatabases));
            categorySetDetailsAction.setParameter(new ActionParameter("NumResults",
                                                                      category.getNumResults()));
            categorySetDetailsAction.setParameter(new ActionParameter("Threshold",
                                                                      category.getThreshold()));

            if (category.isTaxonomyRoot()) {
                categorySetDetailsAction.setParameter(new ActionParameter("TaxonomyRoot",
                                                                          "true"));
            }

            if (StringUtils.strValid(category.getName())) {
                categorySetDetailsAction.setParameter(new ActionParameter("Name",
                                                                          category.getName()));
            }

            if (StringUtils.strValid(category.getFieldText())) {
                categorySetDetailsAction.setParameter(new ActionParameter("FieldText",
                                                                          category.getFieldText()));
            }

            StringBuffer sbFieldNamesCSV = new StringBuffer();
            StringBuffer sbFieldValuesCSV = new StringBuffer();

            Iterator itCatFieldNames = category.getCatFieldNames().iterator();

            // Names and values are appended in the same pass, so position n in Fields matches
            // position n in Values. For a field region with the value north, east, Fields is
            // region and Values is "north\, east", quotes included, after categoryFieldEscape.
            while (itCatFieldNames.hasNext()) {
                String sFieldName = (String) itCatFieldNames.next();

                sbFieldNamesCSV.append(sFieldName).append(",");
                sbFieldValuesCSV.append(categoryFieldEscape(category.getCatFieldValue(sFieldName, ""))).append(",");
            }

            // When the category has no user fields, neither Fields nor Values is sent.
            if (sbFieldNamesCSV.length() > 0) {
                categorySetDetailsAction.setParameter(new ActionParameter("Fields",
                                                                          sbFieldNamesCSV.substring(0,
                                                                                                    sbFieldNamesCSV.length() -
                                                                                                    1)));
                categorySetDetailsAction.setParameter(new ActionParameter("Values",
                                                                          sbFieldValuesCSV.substring(0,
                                                                                                     sbFieldValuesCSV.length() -
                                                                                                     1)));
            }

            aciResponse = executeAction(categorySetDetailsAction);

            IDOLException iex = IDOLResponseChecker.check(aciResponse);

            if (iex != null) {
                if (iex instanceof InvalidCategoryException) {
                    InvalidCategoryException cnfe = (InvalidCategoryException) iex;
                    cnfe.setCategoryName(category.getName());
                    throw cnfe;
                } else {
                    throw iex;
                }
            }
        }

        return aciResponse;
    }

    /**
     * Same request with Username added unconditionally.
     */
    private AciResponse doCategorySetDetails(Category category,
                                             String sUserName)
        throws AciException, InvalidCategoryException
    {
        AciResponse aciResponse = null;

        if (category != null) {
            AciAction categorySetDetailsAction =
                new AciAction("CategorySetDetails");

            categorySetDetailsAction.setParameters(categoryIDToActionParameters(category));

            String sDatabases = "*";

            if (category.getDatabases().size() > 0) {
                sDatabases = StringUtils.combine(category.getDatabases(), "+");
            }

            categorySetDetailsAction.setParameter(new ActionParameter("Databases",
                                                                      sDatabases));
            categorySetDetailsAction.setParameter(new ActionParameter("Username",
                                                                      sUserName));
            categorySetDetailsAction.setParameter(new ActionParameter("NumResults",
                                                                      category.getNumResults()));
            categorySetDetailsAction.setParameter(new ActionParameter("Threshold",
                                                                      category.getThreshold()));

            if (category.isTaxonomyRoot()) {
                categorySetDetailsAction.setParameter(new ActionParameter("TaxonomyRoot",
                                                                          "true"));
            }

            if (StringUtils.strValid(category.getName())) {
                categorySetDetailsAction.setParameter(new ActionParameter("Name",
                                                                          category.getName()));
            }

            if (StringUtils.strValid(category.getFieldText())) {
                categorySetDetailsAction.setParameter(new ActionParameter("FieldText",
                                                                          category.getFieldText()));
            }

            StringBuffer sbFieldNamesCSV = new StringBuffer();
            StringBuffer sbFieldValuesCSV = new StringBuffer();

            Iterator itCatFieldNames = category.getCatFieldNames().iterator();

            while (itCatFieldNames.hasNext()) {
                String sFieldName = (String) itCatFieldNames.next();

                sbFieldNamesCSV.append(sFieldName).append(",");
                sbFieldValuesCSV.append(categoryFieldEscape(category.getCatFieldValue(sFieldName, ""))).append(",");
            }

            if (sbFieldNamesCSV.length() > 0) {
                categorySetDetailsAction.setParameter(new ActionParameter("Fields",
                                                                          sbFieldNamesCSV.substring(0,
                                                                                                    sbFieldNamesCSV.length() -
                                                                                                    1)));
                categorySetDetailsAction.setParameter(new ActionParameter("Values",
                                                                          sbFieldValuesCSV.substring(0,
                                                                                                     sbFieldValuesCSV.length() -
                                                                                                     1)));
            }

            aciResponse = executeAction(categorySetDetailsAction);

            IDOLException iex = IDOLResponseChecker.check(aciResponse);

            if (iex != null) {
                if (iex instanceof InvalidCategoryException) {
                    InvalidCategoryException cnfe = (InvalidCategoryException) iex;
                    cnfe.setCategoryName(category.getName());
                    throw cnfe;
                } else {
                    throw iex;
                }
            }
        }

        return aciResponse;
    }

    // Quotes a field value and escapes quotes, commas and backslashes
    // when the value contains any of them.
    private String categoryFieldEscape( String value )
    {
        if (value == null) {
            return null;
        }

        // Values containing no double quote, comma or backslash are returned as they are. Only
        // values with one of those characters are quoted and escaped.
        if(!value.matches(".*[\",\\\\].*")) {
            return value;
        }

        // Sized for the value plus a few escape characters; the StringBuffer grows if more are
        // needed.
        final StringBuffer buffer = new StringBuffer(value.length() + 6);

        buffer.append('\"');

        // For example, a"b,c comes out as "a\"b\,c" once the outer quotes are added, and a\b as
        // "a\\b".
        for (int index = 0; index < value.length(); index++) {
            final char c = value.charAt(index);

            switch (c) {

                case '\"':
                    buffer.append("\\\"");
                    break;

                case '\\':
                    buffer.append("\\\\");
                    break;

                case ',':
                    buffer.append("\\,");
                    break;

                default:
                    buffer.append(c);
                    break;

            }

        }

        return buffer.append('\"').toString();
    }

    private AciResponse doCategoryGetDetails(Category category)
        throws AciException, InvalidCategoryException
    {
        // CategoryGetDetails with only the category id; only an invalid-category error is thrown.
        return doSimpleCategoryAction(category, "CategoryGetDetails");
    }

    private AciResponse doCategoryGetDetails(Category category,
                                             String sUserName)
        throws AciException, InvalidCategoryException
    {
        return doSimpleCategoryAction(category, "CategoryGetDetails", sUserName);
    }

    private AciResponse doCategoryGetTraining(Category category)
        throws AciException, InvalidCategoryException
    {
        // Sets IncludeContents to true, and buildCatTrainingDocsFromAciResponse later reads
        // autn:trainingtext for FILEUPLOAD documents. Unlike doSimpleCategoryAction, this method
        // does not check the reply for IDOL errors.
        AciAction getTrainingAction = new AciAction("CategoryGetTraining");

        getTrainingAction.setParameters(categoryIDToActionParameters(category));
        getTrainingAction.setParameter(new ActionParameter("IncludeContents",
                                                           true));

        return executeAction(getTrainingAction);
    }

    private AciResponse doCategoryGetTraining(Category category,
                                              String sUserName)
        throws AciException, InvalidCategoryException
    {
        AciAction getTrainingAction = new AciAction("CategoryGetTraining");

        getTrainingAction.setParameters(categoryIDToActionParameters(category));
        getTrainingAction.setParameter(new ActionParameter("IncludeContents",
                                                           true));
        getTrainingAction.setParameter(new ActionParameter("Username",
                                                           sUserName));

        return executeAction(getTrainingAction);
    }

    private AciResponse doCategoryGetTermsNWeights(Category category)
        throws AciException, InvalidCategoryException
    {
        // CategoryGetTNW; the reply is parsed by buildTermsNWeightsFromAciResponse.
        return doSimpleCategoryAction(category, "CategoryGetTNW");
    }

    private AciResponse doCategoryGetTermsNWeights(Category category,
                                                   String sUserName)
        throws AciException, InvalidCategoryException
    {
        return doSimpleCategoryAction(category, "CategoryGetTNW", sUserName);
    }

    /**
     * Shared runner for actions that need only the category id. It builds the action named sAction
     * with categoryIDToActionParameters, sends it, and throws only an invalid-category error,
     * labelled with the category name. Other IDOL errors are returned inside the reply. A null
     * category or an invalid action name gives null without a request.
     */
    private AciResponse doSimpleCategoryAction(Category category, String sAction)
        throws AciException, InvalidCategoryException
    {
        AciResponse aciResponse = null;

        if ((category != null) && StringUtils.strValid(sAction)) {
            AciAction getTrainingAction = new AciAction(sAction);

            getTrainingAction.setParameters(categoryIDToActionParameters(category));

            aciResponse = executeAction(getTrainingAction);

            IDOLException iex = IDOLResponseChecker.check(aciResponse);

            if (iex instanceof InvalidCategoryException) {
                InvalidCategoryException cnfe = (InvalidCategoryException) iex;
                cnfe.setCategoryName(category.getName());
                throw cnfe;
            }
        }

        return aciResponse;
    }

    private AciResponse doSimpleCategoryAction(Category category,
                                               String sAction,
                                               String sUserName)
        throws AciException, InvalidCategoryException
    {
        AciResponse aciResponse = null;

        if ((category != null) && StringUtils.strValid(sAction)) {
            AciAction getTrainingAction = new AciAction(sAction);

            getTrainingAction.setParameters(categoryIDToActionParameters(category));
            // Username is added even when it is null.
            getTrainingAction.setParameter(new ActionParameter("Username", sUserName));

            aciResponse = executeAction(getTrainingAction);

            IDOLException iex = IDOLResponseChecker.check(aciResponse);

            if (iex instanceof InvalidCategoryException) {
                InvalidCategoryException cnfe = (InvalidCategoryException) iex;
                cnfe.setCategoryName(category.getName());
                throw cnfe;
            }
        }

        return aciResponse;
    }

    /**
     * Builds CategoryGetHierDetails. A null root sends no category parameter, and bExpandAll adds
     * Expand=All. Only an invalid-category error is thrown, labelled with the root's name when
     * there is a root.
     */
    private AciResponse doCategoryGetHierDetails(Category rootCategory,
        boolean bExpandAll)
        throws AciException, InvalidCategoryException
    {
        AciAction getHierDetailsAction = new AciAction("CategoryGetHierDetails");

        if (rootCategory != null) {
            getHierDetailsAction.setParameters(categoryIDToActionParameters(rootCategory));
        }

        if (bExpandAll) {
            getHierDetailsAction.setParameter(new ActionParameter("Expand",
                                                                  "All"));
        }

        AciResponse aciResponse = executeAction(getHierDetailsAction);

        IDOLException iex = IDOLResponseChecker.check(aciResponse);

        if (iex instanceof InvalidCategoryException) {
            InvalidCategoryException cnfe = (InvalidCategoryException) iex;

            if (rootCategory != null) {
                cnfe.setCategoryName(rootCategory.getName());
            }

            throw cnfe;
        }

        return aciResponse;
    }

    private AciResponse doCategoryGetHierDetails(Category rootCategory,
        boolean bExpandAll,
        String sUserName)
        throws AciException, InvalidCategoryException
    {
        AciAction getHierDetailsAction = new AciAction("CategoryGetHierDetails");

        if (rootCategory != null) {
            getHierDetailsAction.setParameters(categoryIDToActionParameters(rootCategory));
        }

        if (bExpandAll) {
            getHierDetailsAction.setParameter(new ActionParameter("Expand",
                                                                  "All"));
        }

        // Username is added even when it is null.
        getHierDetailsAction.setParameter(new ActionParameter("Username",
                sUserName));

        AciResponse aciResponse = executeAction(getHierDetailsAction);

        IDOLException iex = IDOLResponseChecker.check(aciResponse);

        if (iex instanceof InvalidCategoryException) {
            InvalidCategoryException cnfe = (InvalidCategoryException) iex;

            if (rootCategory != null) {
                cnfe.setCategoryName(rootCategory.getName());
            }

            throw cnfe;
        }

        return aciResponse;
    }

    /**
     * Sets name and UID from the reply's autn:Name and autn:id, each an empty string when absent.
     * The location is the path listed under autn:Location followed by the category's own name, so
     * nodes Root and Sports with the name Football give Root, Sports, Football. A null category is
     * replaced by a new one, and a null reply leaves it unchanged.
     */
    private static Category populateCatHierDetailsFromAciResponse(
        Category category, AciResponse response)
    {
        if (category == null) {
            category = new Category();
        }

        if (response != null) {
            category.setName(response.getTagValue("autn:Name", ""));
            category.setUID(response.getTagValue("autn:id", ""));

            CategoryPath location = populateCategoryPathFromAciResponse(response);
            location.addNode(category.getName());

            category.setLocation(location);
        }

        return category;
    }

    /**
     * Walks the autn:Node elements under the first autn:Location. After a node's autn:Name is
     * read, the search for the next node starts from that node's first child. Blank names are
     * skipped but the walk goes on. It ends when a node has no child or that child yields no
     * further autn:Node. A missing location gives an empty path.
     */
    private static CategoryPath populateCategoryPathFromAciResponse(
        AciResponse response)
    {
        CategoryPath path = new CategoryPath();

        if (response != null) {
            AciResponse acirLocation = response.findFirstOccurrence("autn:Location");

            if (acirLocation != null) {
                AciResponse acirNode =
                    acirLocation.findFirstOccurrence("autn:Node");

                while (acirNode != null) {
                    String str = acirNode.getTagValue("autn:Name");

                    if (StringUtils.strValid(str)) {
                        path.addNode(str);
                    }

                    AciResponse acirNodeChild = acirNode.child();

                    if (acirNodeChild == null) {
                        acirNode = null;
                    } else {
                        acirNode = acirNodeChild.findFirstOccurrence("autn:Node");
                    }
                }
            }
        }

        return path;
    }

    /**
     * Builds CategoryQuery with the category id and DREOutputEncoding=UTF8, then appends the
     * caller's parameters. Only invalid-category errors are thrown, and a null category gives null
     * and no request.
     */
    private AciResponse doCategoryGetResults(Category category,
                                             ArrayList alCategoryGetResultsParams)
        throws AciException, InvalidCategoryException, DataStoreNotFoundException
    {
        AciResponse aciResponse = null;

        if (category != null) {
            AciAction categoryGetResultsAction = new AciAction("CategoryQuery");

            categoryGetResultsAction.setParameters(categoryIDToActionParameters(category));

            categoryGetResultsAction.setParameter(new ActionParameter("DREOutputEncoding",
                                                                      "UTF8"));
            categoryGetResultsAction.setParameters(alCategoryGetResultsParams);

            aciResponse = executeAction(categoryGetResultsAction);

            IDOLException iex = IDOLResponseChecker.check(aciResponse);

            if (iex instanceof InvalidCategoryException) {
                InvalidCategoryException ice =
                    (InvalidCategoryException) iex;
                ice.setCategoryName(category.getName());
                throw ice;
            }

        }

        return aciResponse;
    }

    /**
     * Copies training from a CategoryGetTraining reply: boolean training from autn:boolean,
     * training text from autn:training inside the first autn:trainingtext element, and the
     * document list, which replaces any documents already on the category.
     */
    private static Category populateTrainingFromAciResponse(Category category,
                                                            AciResponse response)
    {
        if (category == null) {
            category = new Category();
        }

        if (response != null) {
            category.setBooleanTraining(response.getTagValue("autn:boolean",
                                                             ""));

            AciResponse acirTrainingText =
                response.findFirstOccurrence("autn:trainingtext");

            if (acirTrainingText != null) {
                category.setTrainingText(acirTrainingText.getTagValue("autn:training",
                                                                      ""));
            }

            category.setTrainingDocs(buildCatTrainingDocsFromAciResponse(response));
        }

        return category;
    }

    /**
     * Reads each autn:trainingdoc element into a CategoryTrainingDocument with id, title, original
     * location and type, and FILEUPLOAD documents also get their text as content. A document
     * already in the list, as judged by CategoryTrainingDocument's equals, is not added twice.
     * Order follows the reply.
     */
    private static ArrayList buildCatTrainingDocsFromAciResponse(
        AciResponse response)
    {
        ArrayList alTrainingDocs = new ArrayList();

        if (response != null) {
            AciResponse acirTrainingDoc =
                response.findFirstOccurrence("autn:trainingdoc");

            while (acirTrainingDoc != null) {
                String sID = acirTrainingDoc.getTagValue("autn:id");
                String sTitle = acirTrainingDoc.getTagValue("autn:title");
                String sDocRef = acirTrainingDoc.getTagValue("autn:originallocation");
                String sType = acirTrainingDoc.getTagValue("autn:trainingtype");

                CategoryTrainingDocument trainingDoc =
                    new CategoryTrainingDocument(sID);

                trainingDoc.setTitle(sTitle);
                trainingDoc.setDocReference(sDocRef);
                trainingDoc.setType(sType);

                if (sType.equals("FILEUPLOAD")) {
                    String sText =
                        acirTrainingDoc.getTagValue("autn:trainingtext");

                    trainingDoc.setContent(sText);
                }

                if (!alTrainingDocs.contains(trainingDoc)) {
                    alTrainingDocs.add(trainingDoc);
                }

                acirTrainingDoc = acirTrainingDoc.next("autn:trainingdoc");
            }
        }

        return alTrainingDocs;
    }

    /**
     * Turns the children of the first autn:userfields element into a map from field name to value.
     * The first five characters of each tag name, the length of autn:, are dropped, so an
     * autn:region tag holding north gives region mapped to north. A later tag with the same name
     * overwrites the earlier value.
     */
    private static HashMap buildCatFieldsFromAciResponse(AciResponse response)
    {
        HashMap fieldMap = new HashMap();

        if (response != null) {
            AciResponse acirCatUserFields =
                response.findFirstOccurrence("autn:userfields");

            if (acirCatUserFields != null) {
                AciResponse acirField = acirCatUserFields.child();

                while (acirField != null) {
                    String sFieldTagName = acirField.getName();
                    String sFieldName =
                        sFieldTagName.substring("autn:".length(),
                                                sFieldTagName.length());

                    fieldMap.put(sFieldName, acirField.getValue());

                    acirField = acirField.next();
                }
            }
        }

        return fieldMap;
    }

    /**
     * Runs only when the reply contains autn:categoryparameters, but then looks up threshold,
     * numresults, databases and fieldtext on the whole reply, not inside that element. A blank or
     * missing value leaves the category's setting unchanged. 40 and 15 are passed to
     * StringUtils.atoi as fallback values for threshold and numresults.
     */
    private static void setCategoryParameters(Category category,
                                              AciResponse response)
    {

        if (response != null) {
            AciResponse acirCatParams =
                response.findFirstOccurrence("autn:categoryparameters");

            if (acirCatParams != null) {
                String str;

                str = response.getTagValue("autn:threshold", "");

                if (StringUtils.strValid(str)) {
                    int nThreshold = StringUtils.atoi(str, 40);
                    category.setThreshold(nThreshold);
                }

                str = response.getTagValue("autn:numresults", "");

                if (StringUtils.strValid(str)) {
                    int nNumResults = StringUtils.atoi(str, 15);
                    category.setNumResults(nNumResults);
                }

                str = response.getTagValue("autn:databases", "");

                if (StringUtils.strValid(str)) {
                    ArrayList alDatabases = new ArrayList();

                    // The database string is split on +, so news+archive becomes the list news,
                    // archive, matching the + join in doCategorySetDetails.
                    alDatabases = new CSVTokenizer(str, "+").asList();

                    category.setDatabases(alDatabases);
                }

                str = response.getTagValue("autn:fieldtext", "");

                if (StringUtils.strValid(str)) {
                    category.setFieldText(str);
                }

            }
        }
    }

    /**
     * Parses a CategoryGetTNW reply into up to three TermsNWeights sets. Generated and modified
     * terms arrive as parallel comma lists. Each set is skipped when either list is blank or holds
     * the not built or not modified marker. For terms apple,pear with weights 50,20, the set maps
     * apple to 50 and pear to 20, and a weight that is not a number becomes 0.
     */
    private static void buildTermsNWeightsFromAciResponse(AciResponse response,
        Category category)
    {
        if (response != null) {
            String sGeneratedTerms = response.getTagValue("autn:generatedterms",
                    "");
            String sGeneratedWeights =
                response.getTagValue("autn:generatedweights", "");

            if (StringUtils.strValid(sGeneratedTerms) &&
                StringUtils.strValid(sGeneratedWeights) &&
                !sGeneratedTerms.equals("not built") &&
                !sGeneratedWeights.equals("not built")) {
                StringTokenizer stTerms = new StringTokenizer(sGeneratedTerms,
                        ",");
                StringTokenizer stWeights =
                    new StringTokenizer(sGeneratedWeights, ",");

                // Pairs are matched by position, so a count mismatch drops the whole set rather
                // than pairing terms with the wrong weights.
                if (stTerms.countTokens() == stWeights.countTokens()) {
                    TermsNWeights generatedTNW = new TermsNWeights();

                    while (stTerms.hasMoreTokens()) {
                        generatedTNW.setTermNWeight(stTerms.nextToken(),
                                                    StringUtils.atoi(stWeights.nextToken(),
                                                                     0));
                    }

                    category.setGeneratedTermsAndWeights(generatedTNW);
                }
            }

            String sModifiedTerms =
                response.getTagValue("autn:modifiedterms", "");
            String sModifiedWeights =
                response.getTagValue("autn:modifiedweights", "");

            if (StringUtils.strValid(sModifiedTerms) &&
                StringUtils.strValid(sModifiedWeights) &&
                !sModifiedTerms.equals("not modified") &&
                !sModifiedWeights.equals("not modified")) {
                StringTokenizer stTerms = new StringTokenizer(sModifiedTerms,
                        ",");
                StringTokenizer stWeights = new StringTokenizer(sModifiedWeights,
                        ",");

                if (stTerms.countTokens() == stWeights.countTokens()) {
                    TermsNWeights modifiedTNW = new TermsNWeights();

                    while (stTerms.hasMoreTokens()) {
                        modifiedTNW.setTermNWeight(stTerms.nextToken(),
                                                   StringUtils.atoi(stWeights.nextToken(),
                                                                    0));
                    }

                    category.setModifiedTermsAndWeights(modifiedTNW);
                }
            }

            // Query-agent terms come as one string, split on both ] and space, and each token is
            // split at ~[ into term and weight. For apple~[50] pear~[20], the tokens are apple~[50
            // and pear~[20, giving apple 50 and pear 20. Tokens without ~[ are ignored.
            String sQueryAgentTNW = response.getTagValue("autn:queryagenttnw",
                                                         "");

            if (StringUtils.strValid(sQueryAgentTNW)) {
                TermsNWeights queryTNW = new TermsNWeights();

                StringTokenizer tokenizerTNW = new StringTokenizer(sQueryAgentTNW,
                        "] ");

                while (tokenizerTNW.hasMoreTokens()) {
                    String sTermAndWeight = tokenizerTNW.nextToken();

                    if (StringUtils.strValid(sTermAndWeight)) {
                        int nSeparatorIdx = sTermAndWeight.indexOf("~[");

                        if (nSeparatorIdx != -1) {
                            String sTerm =
                                sTermAndWeight.substring(0, nSeparatorIdx);
                            String sWeight =
                                sTermAndWeight.substring(nSeparatorIdx +
                                                         "~[".length(),
                                                         sTermAndWeight.length());

                            queryTNW.setTermNWeight(sTerm,
                                                    StringUtils.atoi(sWeight,
                                                                     0));
                        }
                    }
                }

                category.setQueryTermsAndWeights(queryTNW);
            }
        }
    }

    /**
     * Builds the entire tree, constructing the 'children' field for
     * the AciResponse passed in.
     *
     * @param acirCategory The AciResponse to process.
     * @return The Category if one is found.
     */
    private Category buildCategoryTreeFromAciResponse(AciResponse acirCategory)
        throws AciException, InvalidCategoryException
    {
        Category category = null;

        if (acirCategory != null) {
            // The id comes from autn:id, falling back to autn:childid when that is not valid; the
            // name is read the same way from autn:Name and autn:childname. With no valid id the
            // method returns null, and the parent loop then leaves this node out. A missing or
            // non-numeric autn:numchildren leaves the count at 0.
            String sCatID = acirCategory.getTagValue("autn:id");

            if (!StringUtils.strValid(sCatID)) {
                sCatID = acirCategory.getTagValue("autn:childid");
            }

            if (StringUtils.strValid(sCatID)) {
                String sCatName = acirCategory.getTagValue("autn:Name");

                if (!StringUtils.strValid(sCatName)) {
                    sCatName = acirCategory.getTagValue("autn:childname");
                }

                String sNumChildren =
                    acirCategory.getTagValue("autn:numchildren");
                int nNumChildren = 0;

                try {
                    nNumChildren = Integer.parseInt(sNumChildren);
                } catch (Exception e) {
                }

                category = new Category(sCatID);
                category.setName(sCatName);
                category.setNumChildren(nNumChildren);

                CategoryPath location =
                    populateCategoryPathFromAciResponse(acirCategory);
                location.addNode(category.getName());
                category.setLocation(location);

                // Children are the autn:child elements under the first enclosed autn:children,
                // each built by a recursive call, so the depth of the tree follows the nesting of
                // the reply.
                AciResponse acirChildren =
                    acirCategory.findFirstEnclosedOccurrence("autn:children");

                if (acirChildren != null) {
                    ArrayList alChildCategories = new ArrayList();

                    AciResponse acirChild =
                        acirChildren.findFirstOccurrence("autn:child");

                    while (acirChild != null) {
                        Category childCategory =
                            buildCategoryTreeFromAciResponse(acirChild);

                        if (childCategory != null) {
                            alChildCategories.add(childCategory);
                        }

                        acirChild = acirChild.next("autn:child");
                    }

                    // Siblings are ordered by String.compareTo on their names, which is
                    // case-sensitive: beta, Alpha and alpha sort as Alpha, alpha, beta.
                    if (!alChildCategories.isEmpty()) {
                        Collections.sort(alChildCategories,
                                         new Comparator() {
                                public int compare(Object obj1, Object obj2) {
                                    Category category1 = (Category) obj1;
                                    Category category2 = (Category) obj2;

                                    String categoryName1 = category1.getName();
                                    String categoryName2 =
                                        category2.getName();

                                    return categoryName1.compareTo(categoryName2);
                                }
                            });

                        category.setSubCategories(alChildCategories);
                    }
                }
            }
        }

        return category;
    }

    /**
     * Each autn:hit becomes a Category whose UID is the hit's autn:id and whose name is its
     * autn:title, or empty when the title is absent.
     */
    private static ArrayList buildSimilarCategoryListFromAciResponse(
        AciResponse response)
    {
        ArrayList alSimilarCategories = new ArrayList();

        if (response != null) {
            AciResponse acirCategory = response.findFirstOccurrence("autn:hit");

            while (acirCategory != null) {
                Category similarCategory =
                    new Category(acirCategory.getTagValue("autn:id"));

                similarCategory.setName(acirCategory.getTagValue("autn:title",
                                                                 ""));

                alSimilarCategories.add(similarCategory);
                acirCategory = acirCategory.next("autn:hit");
            }
        }

        return alSimilarCategories;
    }

    /**
     * Same walk as for similar categories, but the UID comes from autn:reference.
     */
    private static ArrayList buildSuggestedCategoryListFromAciResponse(
        AciResponse response)
    {
        ArrayList alSuggestedCategories = new ArrayList();

        if (response != null) {
            AciResponse acirCategory = response.findFirstOccurrence("autn:hit");

            while (acirCategory != null) {
                Category similarCategory =
                    new Category(acirCategory.getTagValue("autn:reference"));

                similarCategory.setName(acirCategory.getTagValue("autn:title",
                                                                 ""));

                alSuggestedCategories.add(similarCategory);
                acirCategory = acirCategory.next("autn:hit");
            }
        }

        return alSuggestedCategories;
    }

    /**
     * A UID is numeric when Long.parseLong accepts it, so 42 and -5 both go out as Category.
     * Finance, a null UID, and a 20-digit id too large for a long all go out as TaxonomyName. A
     * null category gives an empty list.
     */
    private static ArrayList categoryIDToActionParameters(Category category)
    {
        ArrayList alCategoryIDParams = new ArrayList();

        if (category != null) {
            // A numeric UID is sent as a category ID, anything else as a taxonomy name
            try {
                Long.parseLong(category.getUID());
                alCategoryIDParams.add(new ActionParameter("Category",
                                                           category.getUID()));
            } catch (Exception e) {
                alCategoryIDParams.add(new ActionParameter("TaxonomyName",
                                                           category.getUID()));
            }
        }

        return alCategoryIDParams;
    }

    /**
     * Picks language and encoding for training requests. A valid explicit argument wins; otherwise
     * the category's own value is used, and the parameter is omitted when neither is valid. Every
     * caller in this class passes null for both, so the category's values are the ones sent.
     */
    private ArrayList categoryLangAndEncodingToActionParameters(Category category,
        String sLanguage,
        String sEncoding)
    {
        ArrayList alCatLangEncodingParams = new ArrayList();

        if (category != null) {
            String sCatLanguage = "";

            if (StringUtils.strValid(sLanguage)) {
                sCatLanguage = sLanguage;
            } else {
                sCatLanguage = category.getLanguage();
            }

            if (StringUtils.strValid(sCatLanguage)) {
                alCatLangEncodingParams.add(new ActionParameter("Language",
                                                                sCatLanguage));
            }

            String sCatEncoding = "";

            if (StringUtils.strValid(sEncoding)) {
                sCatEncoding = sEncoding;
            } else {
                sCatEncoding = category.getEncoding();
            }

            if (StringUtils.strValid(sCatEncoding)) {
                alCatLangEncodingParams.add(new ActionParameter("Encoding",
                                                                sCatEncoding));
            }
        }

        return alCatLangEncodingParams;
    }

    /**
     * Delegates with findCategoryOnFailure set to true, which allows one retry with taxonomy names
     * resolved to ids.
     */
    public ArrayList getCategorySuggestFromDocument(String reference,
        ArrayList alSuggestParameters)
        throws AciException {
        return getCategorySuggestFromDocument( reference, alSuggestParameters, true );
    }
    
    /**
     * Suggests categories for an indexed document named by DocRef through
     * CategorySuggestFromDocument; hits are parsed as in getCategorySuggest. Any exception,
     * including an IDOL error, leads either to the single retry or to the caller. A null reference
     * returns an empty list without a request.
     */
    public ArrayList getCategorySuggestFromDocument(String reference,
        ArrayList alSuggestParameters,
        boolean findCategoryOnFailure)
        throws AciException
    {

        ArrayList alSuggestedCategories = new ArrayList();

        if (reference != null) {

            try {
                ArrayList alSuggestParamsToUse = new ArrayList();

                if (alSuggestParameters != null) {
                    alSuggestParamsToUse.addAll(alSuggestParameters);
                }

                AciAction categorySuggestFromTextAction =
                    new AciAction("CategorySuggestFromDocument");

                categorySuggestFromTextAction.setParameters(alSuggestParamsToUse);
                categorySuggestFromTextAction.setParameter(new ActionParameter("DocRef",
                                                                               reference));

                AciResponse aciResponse =
                    executeAction(categorySuggestFromTextAction);

                // The list is built before the error check, so on an IDOL error it is discarded by
                // the throw below. The catch then either retries or throws to the caller.
                alSuggestedCategories =
                        buildSuggestedCategoryListFromAciResponse(aciResponse);

                IDOLException iex = IDOLResponseChecker.check(aciResponse);

                if (iex != null) {
                    throw iex;
                }
            } catch (Exception e) {

                // Retry once, with taxonomy names resolved to category IDs
                if( findCategoryOnFailure ){

                    // The caller's own ActionParameter objects are renamed and given new values in
                    // place, so after a retry the caller's list holds category ids instead of
                    // taxonomy names. The retry runs even when no taxonomyname parameter is
                    // present.
                    for( int i = 0; alSuggestParameters != null && i< alSuggestParameters.size(); i++){
                        ActionParameter par = (ActionParameter)alSuggestParameters.get(i);

                        if( par.getName().equalsIgnoreCase("taxonomyname") ){
                            String name = par.getValue();
                            // Looked up with an empty user name. An invalid-category error from
                            // this lookup propagates and ends the retry path.
                            Category cat = findCategory( name, "" );

                            par.setName("category");
                            par.setValue( cat.getUID() );
                        }
                    }

                    // The retry runs with findCategoryOnFailure false, so it happens at most once.
                    // If the retry fails too, its exception goes to the caller.
                    return this.getCategorySuggestFromDocument( reference, alSuggestParameters, false );
                }
                // Exceptions that are not AciExceptions are wrapped in one before reaching the
                // caller.
                throw (e instanceof AciException) ? (AciException) e : new AciException(e);
            }
        }

        return alSuggestedCategories;
    }

    /**
     * Resolves a category by name with CategoryFind, sending Name and Username. The Category
     * starts with the name as its UID; a non-null reply overwrites name and UID with autn:Name and
     * autn:id, each empty when absent. Only an invalid-category error is thrown.
     */
    private Category findCategory( String sCatID, String sUserName )
        throws AciException, InvalidCategoryException {

        Category category = new Category(sCatID);

        AciAction findCategoryAction = new AciAction("CategoryFind");

        findCategoryAction.setParameter(new ActionParameter("Name", sCatID));
        findCategoryAction.setParameter(new ActionParameter("Username", sUserName));

        AciResponse aciResponse = executeAction(findCategoryAction);

        IDOLException iex = IDOLResponseChecker.check(aciResponse);

        if (iex instanceof InvalidCategoryException) {
            InvalidCategoryException cnfe = (InvalidCategoryException) iex;
            throw cnfe;
        }

        if (aciResponse != null) {
            category.setName(aciResponse.getTagValue("autn:Name", ""));
            category.setUID(aciResponse.getTagValue("autn:id", ""));
        }

        return category;
    }


     /**
      * Builds an action from a Set of parameters, first removing any parameter equal to
      * action=actionName, as judged by ActionParameter's equals, so the set does not repeat the
      * action. This removal changes the caller's Set. A null Set sends the action with no further
      * parameters.
      */
     private AciResponse sendAction(
         String actionName, Set parameters )
         throws AciException
     {
         LOG.trace( "sendAction() called..." );

         AciAction aciAction = new AciAction( actionName );
         if( parameters != null ){
             parameters.remove( new ActionParameter( "action", actionName ) );
             aciAction.setParameters( new ArrayList( parameters ) );
         }

         return executeAction(aciAction);
     }


     /**
      * autn:id is read as an int, and autn:starttime as seconds since the epoch multiplied by 1000
      * for Date's milliseconds: 90 seconds becomes 90000 ms. A value that atoi or atol cannot read
      * gives 0, which for the start time is the epoch itself.
      */
     private ScheduledItem createScheduledItem( AciResponse aciResponse ) {
         LOG.trace( "createScheduledItem() called..." );

         ScheduledItem item = new ScheduledItem();

         item.setId( StringUtils.atoi(aciResponse.getTagValue( "autn:id" ), 0) );
         item.setStartTime( new Date( StringUtils.atol(aciResponse.getTagValue( "autn:starttime" ), 0) * 1000 ) );

         return item;
     }


     /**
      * Maps each baseTag element's autn:name to the list of its autn:timestamp values, converted
      * from seconds to Dates. LinkedHashMap keeps the reply's order, and a repeated name replaces
      * the earlier list while keeping the first position.
      */
     private Map createClusterJobs( AciResponse aciResponse, String baseTag ) {
         LOG.trace( "createClusterJobs() called..." );

         Map jobs = new LinkedHashMap();

         AciResponse snapshot = aciResponse.findFirstOccurrence( baseTag );
         while( snapshot != null ){
             String name = snapshot.getTagValue( "autn:name" );

             List timeStamps = new LinkedList();
             AciResponse timeStamp = snapshot.findFirstEnclosedOccurrence( "autn:timestamp" );
             while( timeStamp != null ){
                 timeStamps.add( new Date( StringUtils.atol( timeStamp.getValue(), 0 ) * 1000 ) );
                 timeStamp = timeStamp.next( "autn:timestamp" );
             }

             jobs.put( name, timeStamps );
             snapshot = snapshot.next( baseTag );
         }

         return jobs;
     }


     public ScheduledItem clusterCluster( Set parameters )
         throws AciException
     {
         LOG.trace( "clusterCluster() called" );

         // The reply is read only for the scheduled id and start time.
         return createScheduledItem( sendAction( "ClusterCluster", parameters ) );
     }


     /**
      * Reads queue_item elements, whose tags carry no autn: prefix, into QueueItems in reply
      * order. Numeric fields fall back to 0, and due is converted from seconds to a Date.
      */
     public List clusterQueue( Set parameters )
         throws AciException
     {
         LOG.trace( "clusterQueue() called" );

         AciResponse aciResponse = sendAction( "ClusterQueue", parameters );

         List items = new LinkedList();
         AciResponse queueItem = aciResponse.findFirstOccurrence( "queue_item" );
         while( queueItem != null ){
             QueueItem item = new QueueItem();
             item.setId( StringUtils.atoi( queueItem.getTagValue( "id" ), 0 ) );
             item.setAction( queueItem.getTagValue( "action" ) );
             item.setTargetJobName( queueItem.getTagValue( "targetjobname" ) );
             item.setStatus( queueItem.getTagValue( "status" ) );
             item.setDue( new Date( StringUtils.atol( queueItem.getTagValue( "due" ), 0 ) * 1000 ) );
             item.setCycles( StringUtils.atoi( queueItem.getTagValue( "cycles" ), 0 ) );
             item.setRepeat( StringUtils.atoi( queueItem.getTagValue( "repeat" ), 0 ) );

             items.add( item );
             queueItem = queueItem.next( "queue_item" );
         }

         return items;
     }


     /**
      * Walks the children of the first autn:clusters element, matching tag names
      * case-insensitively and ignoring unknown ones. Summary tags set the counts and the DRE host
      * and port. Each autn:cluster becomes a Cluster with title, score, terms, coordinates and
      * documents, and each autn:doc inside autn:docs becomes a ClusterDocument.
      */
     public ClusterResults clusterResults( Set parameters )
         throws AciException
     {
         LOG.trace( "clusterResults() called" );

         AciResponse aciResponse = sendAction( "ClusterResults", parameters );

         ClusterResults clusterResults = new ClusterResults();

         for( AciResponse clustersTagChild = aciResponse.findFirstOccurrence( "autn:clusters" ).child();
              clustersTagChild != null; clustersTagChild = clustersTagChild.next() ){
             if( "autn:numclusters".equalsIgnoreCase( clustersTagChild.getName() ) ){
                 clusterResults.setNumClusters( StringUtils.atoi( clustersTagChild.getValue(), 0 ) );
             }
             else if( "autn:ranksections".equalsIgnoreCase( clustersTagChild.getName() ) ){
                 clusterResults.setRankSections(
                         StringUtils.atoi( clustersTagChild.getValue(), 0 ) );
             }
             else if( "autn:dreip".equalsIgnoreCase( clustersTagChild.getName() ) ){
                 clusterResults.setDreIp( clustersTagChild.getValue() );
             }
             else if( "autn:dreport".equalsIgnoreCase( clustersTagChild.getName() ) ){
                 clusterResults.setDrePort( StringUtils.atoi( clustersTagChild.getValue(), 0 ) );
             }
             else if( "autn:totalclusters".equalsIgnoreCase( clustersTagChild.getName() ) ){
                 clusterResults.setTotalClusters( StringUtils.atoi( clustersTagChild.getValue(), 0 ) );
             }
             else if( "autn:cluster".equalsIgnoreCase( clustersTagChild.getName() ) ){
                 Cluster cluster = new Cluster();

                 for( AciResponse clusterTagChild = clustersTagChild.child();
                      clusterTagChild != null; clusterTagChild = clusterTagChild.next() ){
                     if( "autn:title".equalsIgnoreCase( clusterTagChild.getName() ) ){
                         cluster.setTitle( clusterTagChild.getValue() );
                     }
                     else if( "autn:score".equalsIgnoreCase( clusterTagChild.getName() ) ){
                         // Cluster scores are parsed as floating point with atof, while document
                         // scores below use atoi.
                         cluster.setScore(
                                 StringUtils.atof( clusterTagChild.getValue(), 0 ) );
                     }
                     else if( "autn:term".equalsIgnoreCase( clusterTagChild.getName() ) ){
                         cluster.addTerm( clusterTagChild.getValue() );
                     }
                     else if( "autn:x_coord".equalsIgnoreCase( clusterTagChild.getName() ) ){
                         cluster.setXCoord( StringUtils.atoi( clusterTagChild.getValue(), 0 ) );
                     }
                     else if( "autn:y_coord".equalsIgnoreCase( clusterTagChild.getName() ) ){
                         cluster.setYCoord( StringUtils.atoi( clusterTagChild.getValue(), 0 ) );
                     }
                     else if( "autn:z_coord".equalsIgnoreCase( clusterTagChild.getName() ) ){
                         cluster.setZCoord( StringUtils.atoi( clusterTagChild.getValue(), 0 ) );
                     }
                     else if( "autn:docs".equalsIgnoreCase( clusterTagChild.getName() ) ){
                         AciResponse numDocs = clusterTagChild.findFirstEnclosedOccurrence( "autn:numdocs" );
                         if( numDocs != null ){
                             cluster.setNumDocs( StringUtils.atoi( numDocs.getValue(), 0 ) );
                         }

                         for( AciResponse docTag = clusterTagChild.findFirstEnclosedOccurrence( "autn:doc" );
                              docTag != null; docTag = docTag.next( "autn:doc" ) ){
                             ClusterDocument clusterDocument = new ClusterDocument();

                             for( AciResponse docTagChild = docTag.child(); docTagChild != null;
                                  docTagChild = docTagChild.next() ){
                                 if( "autn:title".equalsIgnoreCase( docTagChild.getName() ) ){
                                     clusterDocument.setTitle( docTagChild.getValue() );
                                 }
                                 else if( "autn:ref".equalsIgnoreCase( docTagChild.getName() ) ){
                                     clusterDocument.setReference( docTagChild.getValue() );
                                 }
                                 else if( "autn:summary".equalsIgnoreCase( docTagChild.getName() ) ){
                                     clusterDocument.setSummary( docTagChild.getValue() );
                                 }
                                 else if( "autn:score".equalsIgnoreCase( docTagChild.getName() ) ){
                                     clusterDocument.setScore(
                                             StringUtils.atoi( docTagChild.getValue(), 0 ) );
                                 }
                                 else if( docTagChild.getName().startsWith( "autn:field_" ) ){
                                     clusterDocument.addField(
                                             docTagChild.getName().substring( "autn:field_".length() ),
                                             docTagChild.getValue() );
                                 }
                             }

                             cluster.addClusterDocument( clusterDocument );
                         }
                     }
                 }

                 clusterResults.addCluster( cluster );
             }
         }

         return clusterResults;
     }


     /**
      * Fetches the 2D cluster map as raw bytes with a direct commons-httpclient GET instead of
      * executeAction. Host, port, protocol and the optional proxy come from the inherited
      * connection details.
      */
     public byte[] clusterServe2DMap( Set parameters )
         throws AciException
     {
         LOG.trace( "clusterServe2DMap() called" );

         LOG.debug( "Constructing URL to get 2D map image from..." );

         StringBuffer queryString = new StringBuffer( 256 );
         queryString.append( "action=" ).append( "ClusterServe2DMap" );

         Iterator iterator = parameters.iterator();
         while( iterator.hasNext() ){
             // Each parameter's toString() is appended as it stands, with no separator added here,
             // so any separator between parameters comes only from that string form.
             queryString.append( iterator.next().toString() );
         }

         GetMethod getMethod = new GetMethod();
         getMethod.setQueryString( queryString.toString() );

         HostConfiguration hostConfiguration = new HostConfiguration();
         hostConfiguration.setHost(_aciServer.getAciHost(), _aciServer.getAciPort(),
                                   _aciServer.getProtocol());
         // Sort out the proxy details
         if (StringUtils.strValid(_aciServer.getProxyHost())) {
             hostConfiguration.setProxy(_aciServer.getProxyHost(), _aciServer.getProxyPort());
         }

         try {
             LOG.debug( "Sending GET request for 2D Cluster Map..." );
             HttpClient httpClient = new HttpClient();
             // The status code is only logged; whether the body is an image or an error is decided
             // from the Content-Type below.
             int statusCode = httpClient.executeMethod(hostConfiguration,
                                                       getMethod);
             LOG.debug( new StringBuffer().append( "Got status code, " )
                        .append( statusCode ).append( ", after executing the " )
                        .append( "GET method..." ).toString() );

             InputStream inputStream = getMethod.getResponseBodyAsStream();

             String contentType = getMethod.getResponseHeader( "Content-Type" )
                                      .getValue();
             LOG.debug( new StringBuffer().append( "The Content-type of the " )
                        .append( "response is " ).append( contentType )
                        .append( "..." ).toString() );

             if( contentType.startsWith( "text/" ) ){
                 AciResponse aciResponse = AciConnection
                    .parseResponseInputSource( new InputSource(inputStream) );
                 LOG.debug( "Error response detected, building exception..." );

                 String message = aciResponse.getTagValue( "errordescription" );
                 if( !StringUtils.strValid( message ) )
                    message = aciResponse.getTagValue( "errorstring" );
                 throw new AciException( message );
             }

             ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

             // Copies the body in chunks of up to 8192 bytes until read returns -1.
             byte[] buffer = new byte[8192];
             int numBytes = inputStream.read( buffer );
             while( numBytes > -1 ){
                 outputStream.write( buffer, 0, numBytes );
                 numBytes = inputStream.read( buffer );
             }

             return outputStream.toByteArray();
         }
         catch( IOException ioe ){
             throw new AciException(
                "Unable to read the cluster image from IDOL Server", ioe );
         }
         finally {
             // Releases the connection on every path, including both exceptions thrown above.
             getMethod.releaseConnection();
         }
     }


     public ClusterJobs clusterShowJobs( Set parameters )
         throws AciException
     {
         LOG.trace( "clusterShowJobs() called" );

         // Builds two name-to-timestamps maps from the same reply, one from autn:snapshot elements
         // and one from autn:cluster elements.
         AciResponse aciResponse = sendAction( "ClusterShowJobs", parameters );

         ClusterJobs jobs = new ClusterJobs(); 
         jobs.setSnapshots( createClusterJobs( aciResponse, "autn:snapshot" ) );
         jobs.setClusters( createClusterJobs( aciResponse, "autn:cluster" ) );

         return jobs; 
     }


     public ScheduledItem clusterSnapshot( Set parameters )
         throws AciException
     {
         LOG.trace( "clusterSnapshot() called" );

         // Parsed the same way as clusterCluster: only the id and start time are kept.
         return createScheduledItem( sendAction( "ClusterSnapshot", parameters ) );
     }

     
     public List scheduleDelete( Set parameters )
         throws AciException
     {
         LOG.trace( "scheduleDelete() called" );

         AciResponse aciResponse = sendAction( "ScheduleDelete", parameters );

         List response = new LinkedList(); 
         // Collects every autn:scheduleid value as an Integer in reply order, with 0 for a value
         // atoi cannot read.
         for( AciResponse scheduleIdTag = aciResponse.findFirstOccurrence( "autn:scheduleid" );
              scheduleIdTag != null; scheduleIdTag = scheduleIdTag.next( "autn:scheduleid" ) ){
             response.add( new Integer(
                     StringUtils.atoi( scheduleIdTag.getValue(), 0 ) ) );
         }

         return response; 
     }

}
