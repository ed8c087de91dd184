/*
 * Holds only string constants for a protocol built around named actions: action names, request
 * parameter names and values, child interface names, functionality names, error message texts and
 * the names of elements in results. Nothing is computed here, and no state exists beyond the
 * strings themselves. Every value is a compile-time constant, so Java copies it into each class
 * that refers to it; a changed value reaches those classes only after they are recompiled too.
 * Several constants hold the same text under different names, and equal string literals are
 * interned as one String object, so such constants are interchangeable wherever they are compared.
 */
package com.torbetia.aci.constants;

/**
 * Because this is an interface, every field is implicitly public, static and final, and a class
 * that implements it can use the names without qualifying them; the explicit static final
 * modifiers change nothing.
 */
public interface DiSHConstants {

	/*
	DiSH Action names
	 */
    static final String ACTION_GET_VERSION = "GetVersion";
    /**
     * Each action value is mixed-case text with no spaces, and a comparison made with
     * String.equals is case-sensitive, so "licenseinfo" would not match this constant although
     * equalsIgnoreCase would.
     */
    static final String ACTION_LICENSE_INFO = "LicenseInfo";
    static final String ACTION_ADMIN_REVOKE_LICENSE = "AdminRevokeLicense";
    static final String ACTION_CHILD_LIST = "ChildList";
    static final String ACTION_CHILD_ADD = "ChildAdd";
    static final String ACTION_CHILD_REMOVE = "ChildRemove";
    static final String ACTION_CHILD_LOG = "ChildLog";
    static final String ACTION_CHILD_LOG_TOP_X = "ChildLogTopX";
    static final String ACTION_CHILD_KEEP_ALIVE = "ChildKeepAlive";
    static final String ACTION_CHILD_KEEP_ALIVE_ENABLE = "ChildKeepAliveEnable";
    static final String ACTION_CHILD_KEEP_ALIVE_DISABLE = "ChildKeepAliveDisable";
    /**
     * This holds the same text as PARAM_CHILD_ACTION, so one literal serves both as an action
     * value and as a parameter name, and the text alone cannot show which role an incoming string
     * plays.
     */
    static final String ACTION_CHILD_ACTION = "ChildAction";
    static final String ACTION_INTERFACE_LIST = "InterfaceList";
    static final String ACTION_INTERFACE_ADD = "InterfaceAdd";
    static final String ACTION_INTERFACE_REMOVE = "InterfaceRemove";
    static final String ACTION_AUDIT_ENABLE = "AuditEnable";
    static final String ACTION_AUDIT_DISABLE = "AuditDisable";
    static final String ACTION_AUDIT_LIST = "AuditList";
    static final String ACTION_AUDIT_RETRIEVE = "AuditRetrieve";
    static final String ACTION_AUDIT_INFO = "AuditInfo";
    static final String ACTION_ERROR_AUDIT_ENABLE = "ErrorAuditEnable";
    static final String ACTION_ERROR_AUDIT_DISABLE = "ErrorAuditDisable";
    static final String ACTION_ERROR_AUDIT_INFO = "ErrorAuditInfo";
    static final String ACTION_STORE_USAGE_STATISTICS = "StoreUsageStatistics";
    static final String ACTION_GET_USAGE_STATISTICS = "GetUsageStatistics";
    static final String ACTION_CLEAR_USAGE_STATISTICS = "ClearUsageStatistics";
    static final String ACTION_DELETE_USAGE_STATISTICS = "DeleteUsageStatistics";
    static final String ACTION_SCHEDULE_ADD = "ScheduleAdd";
    static final String ACTION_SCHEDULE_REMOVE = "ScheduleRemove";
    static final String ACTION_SCHEDULE_LIST = "ScheduleList";
    static final String ACTION_SCHEDULE_DISABLE = "ScheduleDisable";
    static final String ACTION_SCHEDULE_ENABLE = "ScheduleEnable";
    static final String ACTION_ALERT_LIST = "AlertList";
    static final String ACTION_ALERT_ADD = "AlertAdd";
    static final String ACTION_ALERT_DISABLE = "AlertDisable";
    static final String ACTION_ALERT_ENABLE = "AlertEnable";
    static final String ACTION_DISH_LOG = "DiSHLog";
    static final String ACTION_GRAPH_GENERATE = "GraphGenerate";
    static final String ACTION_GRAPH_RETRIEVE = "GraphRetrieve";

    /**
     * These twelve suffix-style names repeat values from the block above: GET_VERSION_ACTION
     * equals ACTION_GET_VERSION, and so on through DELETE_USAGE_STATISTICS_ACTION. Each pair is
     * the same interned String, but editing only one member of a pair would make the two differ
     * without any compile error.
     */
    static final String GET_VERSION_ACTION = "GetVersion";
    static final String LICENSE_INFO_ACTION = "LicenseInfo";
    static final String CHILD_LIST_ACTION = "ChildList";
    static final String CHILD_ADD_ACTION = "ChildAdd";
    static final String CHILD_REMOVE_ACTION = "ChildRemove";
    static final String INTERFACE_LIST_ACTION = "InterfaceList";
    static final String INTERFACE_ADD_ACTION = "InterfaceAdd";
    static final String INTERFACE_REMOVE_ACTION = "InterfaceRemove";
    static final String STORE_USAGE_STATISTICS_ACTION = "StoreUsageStatistics";
    static final String GET_USAGE_STATISTICS_ACTION = "GetUsageStatistics";
    static final String CLEAR_USAGE_STATISTICS_ACTION = "ClearUsageStatistics";
    static final String DELETE_USAGE_STATISTICS_ACTION = "DeleteUsageStatistics";

    /*
    Action parameters
     */
    static final String PARAM_ACI_PARAMETERS = "ACIParameters";
    /**
     * Parameter names are matched by their exact text, so the capital letters in values such as
     * "AuditEnabled" or "ClientIP" are part of the name and must be kept as written.
     */
    static final String PARAM_AUDIT_ENABLED = "AuditEnabled";
    static final String PARAM_AUDIT_INTERVAL = "AuditInterval";
    static final String PARAM_CANT_HAVE = "CantHave";
    static final String PARAM_CANT_HAVE_WILD_CSVS = "CantHaveWildCSVs";
    static final String PARAM_CASE_SENSITIVE = "CaseSensitive";
    static final String PARAM_CHILD = "Child";
    static final String PARAM_CHILD_ACTION = "ChildAction";
    static final String PARAM_CLIENT_IP = "ClientIP";
    static final String PARAM_CLIENT_PRODUCT_TYPE = "ClientProductType";
    static final String PARAM_CLIENT_SERVICE_PORT = "ClientServicePort";
    static final String PARAM_CYCLES = "Cycles";
    static final String PARAM_DISH_ACTION = "DiSHAction";
    static final String PARAM_ENABLED = "Enabled";
    static final String PARAM_END_DATE = "EndDate";
    static final String PARAM_END_DELIMITER = "EndDelimiter";
    static final String PARAM_END_POINT = "EndPoint";
    static final String PARAM_END_TIME = "EndTime";
    static final String PARAM_EXTRA_PARAMS = "ExtraParams";
    static final String PARAM_FIELD = "Field";
    static final String PARAM_FIELD_SECTION = "FieldSection";
    static final String PARAM_FROM_TIME = "FromTime";
    static final String PARAM_HEIGHT = "Height";
    static final String PARAM_HOST = "Host";
    static final String PARAM_INTERFACE = "Interface";
    static final String PARAM_LOG_STREAM = "LogStream";
    static final String PARAM_MAX_RESULTS = "MaxResults";
    static final String PARAM_MAX_VALUE = "MaxValue";
    static final String PARAM_MIN_VALUE = "MinValue";
    static final String PARAM_MUST_HAVE = "MustHave";
    static final String PARAM_MUST_HAVE_WILD_CSVS = "MustHaveWildCSVs";
    static final String PARAM_NAME = "Name";
    static final String PARAM_NUMBER = "Number";
    static final String PARAM_NUM_POINTS = "NumPoints";
    static final String PARAM_PATH = "Path";
    static final String PARAM_REPEAT_INTERVAL = "RepeatInterval";
    static final String PARAM_RESULT_ACTION = "ResultAction";
    static final String PARAM_RESULT_ACTION_PARAMETER = "ResultActionParameter";
    static final String PARAM_REVERSE_ORDER = "ReverseOrder";
    static final String PARAM_SCM = "SCM";
    static final String PARAM_SERVICE_NAME = "ServiceName";
    static final String PARAM_SERVICE_PORT = "ServicePort";
    static final String PARAM_SHOW_CLIENTS = "ShowClients";
    static final String PARAM_SHOW_LICENSE_INFO = "ShowLicenseInfo";
    static final String PARAM_SHOW_OPERATIONS = "ShowOperations";
    static final String PARAM_SHOW_POINT_LABELS = "ShowPointLabels";
    static final String PARAM_SHOW_TITLE = "ShowTitle";
    static final String PARAM_SPLIT_ON_DATE = "SplitOnDate";
    static final String PARAM_SPLIT_ON_THREAD_ID = "SplitOnThreadID";
    static final String PARAM_START_DELIMITER = "StartDelimiter";
    static final String PARAM_START_DATE = "StartDate";
    static final String PARAM_START_POINT = "StartPoint";
    static final String PARAM_START_TIME = "StartTime";
    static final String PARAM_STATISTIC = "Statistic";
    static final String PARAM_STATISTIC_SECTION = "StatisticSection";
    static final String PARAM_STORE_CATEGORY = "StoreCategory";
    static final String PARAM_SUPPRESS_ENTRY_OUTPUT = "SuppressEntryOutput";
    static final String PARAM_TAIL = "Tail";
    static final String PARAM_TARGET_CSVS = "TargetCSVs";
    static final String PARAM_TIME = "Time";
    static final String PARAM_TIMEOUT = "Timeout";
    static final String PARAM_TO_TIME = "ToTime";
    /**
     * The value "USEACIPort" does not follow the word split of the constant name, so text built
     * from the name, such as "UseAciPort", would not equal it under a case-sensitive check.
     */
    static final String PARAM_USE_ACI_PORT = "USEACIPort";
    static final String PARAM_USE_ERROR_AUDIT = "UseErrorAudit";
    static final String PARAM_WIDTH = "Width";

    /**
     * Each constant from here to AUDIT_INTERVAL_PARAM_NAME holds the same text as a PARAM_
     * constant above. Both CSV names equal PARAM_TARGET_CSVS, and CHILD_PARAM_NAME equals
     * PARAM_CHILD, so the two naming styles can be mixed freely as long as the values stay the
     * same.
     */
    static final String CHILD_LIST_TARGET_CSV_PARAM_NAME = "TargetCSVs";
    static final String INTERFACE_TARGET_CSV_PARAM_NAME = "TargetCSVs";
    static final String CHILD_PARAM_NAME = "Child";
    static final String INTERFACE_PARAM_NAME = "Interface";
    static final String HOST_PARAM_NAME = "Host";
    static final String PATH_PARAM_NAME = "Path";
    static final String SCM_PARAM_NAME = "SCM";
    static final String SERVICENAME_PARAM_NAME = "ServiceName";
    static final String SERVICEPORT_PARAM_NAME = "ServicePort";
    static final String TIMEOUT_PARAM_NAME = "Timeout";
    static final String AUDIT_ENABLED_PARAM_NAME = "AuditEnabled";
    static final String AUDIT_INTERVAL_PARAM_NAME = "AuditInterval";
    /**
     * The first five usage statistics names repeat PARAM_ values: "StoreCategory", "Time",
     * "Statistic", "FromTime" and "ToTime".
     */
    static final String USAGE_STATISTICS_STORE_CATEGORY = "StoreCategory";
    static final String USAGE_STATISTICS_TIME = "Time";
    static final String USAGE_STATISTICS_STATISTIC = "Statistic";
    static final String USAGE_STATISTICS_FROM_TIME = "FromTime";
    static final String USAGE_STATISTICS_TO_TIME = "ToTime";
    /**
     * Despite its name, this holds "MaxResults", the same text as PARAM_MAX_RESULTS, not "Number",
     * which is the value of PARAM_NUMBER.
     */
    static final String USAGE_STATISTICS_RESULTS_NUMBER = "MaxResults";
    /**
     * From here to the end of the block, none of the names has a PARAM_ counterpart in this
     * interface. Note that "SessionId" here and PARAM_VALUE_SESSIONID ("SESSIONID") differ in
     * case, so they are different strings.
     */
    static final String USAGE_STATISTICS_USER_NAME = "UserName";
    static final String USAGE_STATISTICS_USER_ROLE = "UserRole";
    static final String USAGE_STATISTICS_SESSION_ID = "SessionId";
    static final String USAGE_STATISTICS_QUERY_TEXT = "QueryText";
    /**
     * The matching result tag for this parameter is "autn:Correction"
     * (USAGE_STATISTICS_CORRECTED_TEXT_TAG), not "autn:CorrectedText", so the tag cannot be formed
     * by adding a prefix to this name.
     */
    static final String USAGE_STATISTICS_CORRECTED_TEXT = "CorrectedText";
    static final String USAGE_STATISTICS_RULE_NAME = "RuleName";
    static final String USAGE_STATISTICS_QUERY_HITS = "QueryHits";
    static final String USAGE_STATISTICS_QUERY_TIME_TAKEN = "QueryTimeTaken";
    static final String USAGE_STATISTICS_SUGGEST_TITLE = "SuggestTitle";
    static final String USAGE_STATISTICS_SUGGEST_REFERENCE = "SuggestReference";
    static final String USAGE_STATISTICS_SUGGEST_LINKS = "SuggestLinks";
    static final String USAGE_STATISTICS_DATABASE_NAME = "DatabaseName";
    static final String USAGE_STATISTICS_SITE_NAME = "SiteName";
    static final String USAGE_STATISTICS_SITE_CONTACT = "SiteContact";
    /**
     * This is "SiteUrl", while its result tag USAGE_STATISTICS_SITE_URL_TAG ends in "SiteURL", so
     * the two differ in case after the prefix.
     */
    static final String USAGE_STATISTICS_SITE_URL = "SiteUrl";
    static final String USAGE_STATISTICS_SITE_NATURE = "SiteNature";
    static final String USAGE_STATISTICS_SITE_RESTRICTIONS = "SiteRestrictions";
    static final String USAGE_STATISTICS_SITE_ADDITIONAL = "SiteAdditional";
    static final String USAGE_STATISTICS_RESTRICTION_TYPE = "RestrictionType";
    static final String USAGE_STATISTICS_RESTRICTION_NAME = "RestrictionName";
    /*
    Action parameter values
     */

    static final String PARAM_VALUE_DATABASE_SUGGEST = "DATABASESUGGEST";
    /**
     * This equals FUNCTIONALITY_IQL, so the same text is both a parameter value and a
     * functionality name. The first group of values is all upper case with the words run together,
     * unlike the mixed-case group that starts at PARAM_VALUE_SUMMARY.
     */
    static final String PARAM_VALUE_IQL = "IQL";
    static final String PARAM_VALUE_LOGIN = "LOGIN";
    static final String PARAM_VALUE_QUERY = "QUERY";
    static final String PARAM_VALUE_SESSIONID = "SESSIONID";
    static final String PARAM_VALUE_SPELLING_CORRECTION = "SPELLINGCORRECTION";
    static final String PARAM_VALUE_SUGGEST = "SUGGEST";
    /**
     * From "Summary" to "TopProfileQueries", plus "WebRegistrations", each value is exactly the
     * local part of a result container tag below with "autn:Statistics" in front. For example,
     * "TopRules" pairs with "autn:StatisticsTopRules" and "Summary" with "autn:StatisticsSummary",
     * so renaming one side alone breaks that textual pairing.
     */
    static final String PARAM_VALUE_SUMMARY = "Summary";
    static final String PARAM_VALUE_TOP_QUERIES = "TopQueries";
    static final String PARAM_VALUE_TOP_QUERIES_WITH_NO_HITS = "TopQueriesWithNoHits";
    static final String PARAM_VALUE_TOP_SUGGESTIONS = "TopSuggestions";
    static final String PARAM_VALUE_TOP_DATABASE_SUGGESTIONS = "TopDatabaseSuggestions";
    static final String PARAM_VALUE_TOP_RULES = "TopRules";
    static final String PARAM_VALUE_TOP_CORRECTIONS = "TopCorrections";
    static final String PARAM_VALUE_TOP_PROFILE_SUGGESTIONS = "TopProfileSuggestions";
    static final String PARAM_VALUE_TOP_PROFILE_QUERIES = "TopProfileQueries";
    /**
     * "WEBSITEREGISTRATION" and PARAM_VALUE_WEB_REGISTRATIONS ("WebRegistrations") differ in case
     * and in wording, not just by the trailing s.
     */
    static final String PARAM_VALUE_WEB_REGISTRATION = "WEBSITEREGISTRATION";
    static final String PARAM_VALUE_WEB_REGISTRATIONS = "WebRegistrations";

    /*
    Child interface names
     */
    static final String CHILD_LIST_INTERFACES_QUERY = "Query";
    /**
     * "Query" has the same letters as PARAM_VALUE_QUERY but differs in case ("QUERY"), so under
     * String.equals the two never match.
     */
    static final String CHILD_LIST_INTERFACES_CATEGORY = "Category";
    static final String CHILD_LIST_INTERFACES_USER = "User";

    /*
    Product functionality values
     */
    static final String FUNCTIONALITY_ADVANCED_PLUS = "AdvancedPlus";
    /**
     * The functionality block is in case-insensitive alphabetical order of value. For example,
     * "AQF" sorts after "Alerting" because "al" comes before "aq", and before "AQG"; a new entry
     * keeps the order if it is placed the same way.
     */
    static final String FUNCTIONALITY_ADVANCED_SEARCH = "AdvancedSearch";
    static final String FUNCTIONALITY_AGENTS = "Agents";
    static final String FUNCTIONALITY_ALERTING = "Alerting";
    static final String FUNCTIONALITY_AQF = "AQF";
    static final String FUNCTIONALITY_AQG = "AQG";
    static final String FUNCTIONALITY_AUNGATE = "Aungate";
    static final String FUNCTIONALITY_AUTN_RANK = "AutnRank";
    static final String FUNCTIONALITY_BINARY_CATEGORIES = "BinaryCategories";
    static final String FUNCTIONALITY_BREAKING_NEWS = "BreakingNews";
    static final String FUNCTIONALITY_CATEGORIZATION = "Categorization";
    static final String FUNCTIONALITY_CLUSTER_2D = "Cluster2D";
    static final String FUNCTIONALITY_CLUSTER_3D = "Cluster3D";
    static final String FUNCTIONALITY_CLUSTER_ON_DEMAND = "ClusterOnDemand";
    static final String FUNCTIONALITY_COLLABORATION = "Collaboration";
    static final String FUNCTIONALITY_COMMUNITY = "Community";
    static final String FUNCTIONALITY_CONCEPTUAL_SEARCH = "ConceptualSearch";
    static final String FUNCTIONALITY_CROSS_LANGUAGE = "CrossLanguage";
    static final String FUNCTIONALITY_DETECT_LOGO = "DetectLogo";
    static final String FUNCTIONALITY_DYNAMIC_CLUSTERING = "DynamicClustering";
    static final String FUNCTIONALITY_DYNAMIC_THESAURUS = "DynamicThesaurus";
    static final String FUNCTIONALITY_EDUCTION = "Eduction";
    static final String FUNCTIONALITY_ENABLE_ALL_LANGUAGES = "EnableAllLanguages";
    static final String FUNCTIONALITY_ENABLE_ALL_MODULES = "EnableAllModules";
    static final String FUNCTIONALITY_ENABLE_CUSTOM_LM = "EnableCustomLm";
    static final String FUNCTIONALITY_ENABLE_MAILER = "EnableMailer";
    static final String FUNCTIONALITY_EXACT_PHRASE = "ExactPhrase";
    static final String FUNCTIONALITY_EXPERTISE_LOCATION = "ExpertiseLocation";
    static final String FUNCTIONALITY_EXPLICIT_PROFILING = "ExplicitProfiling";
    static final String FUNCTIONALITY_FEDERATION = "Federation";
    static final String FUNCTIONALITY_FIND_SUBTITLE = "FindSubtitle";
    static final String FUNCTIONALITY_FUZZY = "Fuzzy";
    static final String FUNCTIONALITY_GEOSPATIAL = "Geospatial";
    static final String FUNCTIONALITY_HIGHLIGHTING = "Highlighting";
    static final String FUNCTIONALITY_HYPERLINKING = "Hyperlinking";
    static final String FUNCTIONALITY_IMPLICIT_PROFILING = "ImplicitProfiling";
    /**
     * This has the same text as PARAM_VALUE_IQL, so the two constants are one interned String.
     */
    static final String FUNCTIONALITY_IQL = "IQL";
    static final String FUNCTIONALITY_IRS = "IRS";
    static final String FUNCTIONALITY_K2 = "K2";
    static final String FUNCTIONALITY_KEYWORD_SEARCH = "KeywordSearch";
    static final String FUNCTIONALITY_KILL_DUPLICATES = "KillDuplicates";
    static final String FUNCTIONALITY_LEGACY = "Legacy";
    static final String FUNCTIONALITY_MAPPED_SECURITY = "MappedSecurity";
    static final String FUNCTIONALITY_OCR = "OCR";
    static final String FUNCTIONALITY_OCR_FILTERING = "OCRFiltering";
    static final String FUNCTIONALITY_PARAMETRIC_REFINEMENT = "ParametricRefinement";
    static final String FUNCTIONALITY_PROFILING = "Profiling";
    static final String FUNCTIONALITY_RECOMMENDATION = "Recommendation";
    static final String FUNCTIONALITY_REDACTION_OCR = "RedactionOCR";
    static final String FUNCTIONALITY_SENTIMENT_ANALYSIS = "SentimentAnalysis";
    static final String FUNCTIONALITY_SMART_CROP = "SmartCrop";
    static final String FUNCTIONALITY_SOUNDEX = "Soundex";
    static final String FUNCTIONALITY_SPE = "SPE";
    static final String FUNCTIONALITY_SPECTROGRAPH = "Spectrograph";
    static final String FUNCTIONALITY_SPELL_CHECK = "SpellCheck";
    static final String FUNCTIONALITY_SUMMARIZATION = "Summarization";
    static final String FUNCTIONALITY_SYNONYM = "Synonym";
    static final String FUNCTIONALITY_TAG_RECONCILE = "TagReconcile";
    static final String FUNCTIONALITY_TAXONOMY_GENERATION = "TaxonomyGeneration";
    static final String FUNCTIONALITY_VQL = "VQL";

    /*
    Additional functionality values
    */
    static final String FUNCTIONALITY_CATEGORISATION = "Categorisation";
    static final String FUNCTIONALITY_CHANNELS = "Channels";
    static final String FUNCTIONALITY_CLUSTERING = "Clustering";
    static final String FUNCTIONALITY_EDUCTION_ACTIONS = "EductionActions";
    static final String FUNCTIONALITY_MAILING = "Mailing";
    static final String FUNCTIONALITY_RETRIEVAL_CONCEPT = "RetrievalConcept";
    static final String FUNCTIONALITY_RETRIEVAL_LITE = "RetrievalLite";
    static final String FUNCTIONALITY_RETRIEVAL_PARAMETRIC = "RetrievalParametric";
    /**
     * "Summarisation" and "Categorisation" are spelled with an s, while
     * FUNCTIONALITY_SUMMARIZATION and FUNCTIONALITY_CATEGORIZATION use a z. They are distinct
     * strings, so an exact check against one spelling never accepts the other.
     */
    static final String FUNCTIONALITY_SUMMARISATION = "Summarisation";

    /*
    DiSH error descriptions
     */

    static final String ERROR_DESC_NO_MATCHES_ERROR = "No matches";
    /**
     * Error descriptions are whole sentences with no trailing period, so an exact match needs the
     * full text, with the same case and spacing.
     */
    static final String ERROR_DESC_CHILD_DOES_NOT_EXIST = "Specified child does not exist";
    static final String ERROR_DESC_INVALID_LICENSE = "Your server license file is invalid or missing";
    /**
     * INVALID_LICENSE_ERROR holds the same text as ERROR_DESC_INVALID_LICENSE, and
     * CHILD_NOT_FOUND_ERROR the same as ERROR_DESC_CHILD_DOES_NOT_EXIST. If one of a pair is
     * changed without the other, code using different names would stop agreeing.
     */
    static final String INVALID_LICENSE_ERROR = "Your server license file is invalid or missing";
    static final String CHILD_NOT_FOUND_ERROR = "Specified child does not exist";

    /*
    Tag names in method results
     */

    static final String FUNCTIONALITY_TAG_NAME = "autn:Functionality";
    /**
     * Each tag value carries the "autn" prefix, a colon and the local name in one string. Any code
     * comparing against it must see the element name with that same prefix written the same way.
     */
    static final String CHILD_TAG_NAME = "autn:Child";
    static final String INTERFACE_TAG_NAME = "autn:Interface";
    /**
     * The local part here is upper case ("NAME"), while PARAM_NAME is "Name", so this tag is not
     * the parameter name with a prefix added. Tags such as "autn:Host" and "autn:Path" do line up
     * with HOST_PARAM_NAME and PATH_PARAM_NAME.
     */
    static final String NAME_TAG_NAME = "autn:NAME";
    static final String SERVICENAME_TAG_NAME = "autn:ServiceName";
    static final String SCM_TAG_NAME = "autn:SCM";
    static final String HOST_TAG_NAME = "autn:Host";
    static final String SERVICEPORT_TAG_NAME = "autn:ServicePort";
    /**
     * ActualHost and ACIPort have no parameter constant here with the same local name.
     * PARAM_USE_ACI_PORT is "USEACIPort", a different string.
     */
    static final String ACTUALHOST_TAG_NAME = "autn:ActualHost";
    static final String ACIPORT_TAG_NAME = "autn:ACIPort";
    static final String PATH_TAG_NAME = "autn:Path";
    static final String AUDIT_INTERVAL_TAG_NAME = "autn:AuditInterval";
    static final String AUDIT_ENABLED_TAG_NAME = "autn:AuditEnabled";
    /**
     * The error audit and keep-alive tags each come as an interval and enabled pair, named in the
     * same pattern as the audit pair above them.
     */
    static final String ERROR_AUDIT_INTERVAL_TAG_NAME = "autn:ErrorAuditInterval";
    static final String ERROR_AUDIT_ENABLED_TAG_NAME = "autn:ErrorAuditEnabled";
    static final String KEEPALIVE_INTERVAL_TAG_NAME = "autn:KeepAliveInterval";
    static final String KEEPALIVE_ENABLED_TAG_NAME = "autn:KeepAliveEnabled";
    static final String TIMEOUT_TAG_NAME = "autn:Timeout";

    /*
    Usage statistics method results
     */
    static final String USAGE_STATISTICS_SUMMARY_TAG = "autn:StatisticsSummary";
    static final String USAGE_STATISTICS_TOTAL_USER_TAG = "autn:TotalUsers";
    static final String USAGE_STATISTICS_TOTAL_QUERY_TAG = "autn:TotalQueries";
    static final String USAGE_STATISTICS_TOTAL_SESSION_TAG = "autn:TotalSessions";
    static final String USAGE_STATISTICS_AVERAGE_QUERY_TIME_TAG = "autn:AverageQueryTime";
    /**
     * The four hit-band tags do not share one casing: "UpToNinetyNineHits" has a capital T, but
     * "UptoNineteenHits" has a lower-case t. A case-sensitive match must use the exact text of
     * each.
     */
    static final String USAGE_STATISTICS_HUNDRED_PLUS_HITS_TAG = "autn:OneHundredPlusHits";
    static final String USAGE_STATISTICS_UPTO_NINETYNINE_HITS_TAG = "autn:UpToNinetyNineHits";
    static final String USAGE_STATISTICS_UPTO_NINETEEN_HITS_TAG = "autn:UptoNineteenHits";
    static final String USAGE_STATISTICS_ZERO_HITS_TAG = "autn:ZeroHits";
    static final String USAGE_STATISTICS_TOPQUERIES_TAG = "autn:StatisticsTopQueries";
    /**
     * USAGE_STATISTICS_TOP_ZEROHIT_TAG holds the same "autn:TopQuery" text. Elements found by this
     * name alone could come from either list; only the enclosing container
     * ("autn:StatisticsTopQueries" or "autn:StatisticsTopQueriesWithNoHits") separates them.
     */
    static final String USAGE_STATISTICS_TOPQUERY_TAG = "autn:TopQuery";
    static final String USAGE_STATISTICS_QUERY_TEXT_TAG = "autn:QueryText";
    /**
     * There is one count tag for all lists, so the count is told apart only by the entry element
     * that holds it.
     */
    static final String USAGE_STATISTICS_COUNT_TAG = "autn:Count";
    static final String USAGE_STATISTICS_TOP_ZEROHITS_TAG = "autn:StatisticsTopQueriesWithNoHits";
    static final String USAGE_STATISTICS_TOP_ZEROHIT_TAG = "autn:TopQuery";
    static final String USAGE_STATISTICS_TOPSUGGESTIONS_TAG = "autn:StatisticsTopSuggestions";
    static final String USAGE_STATISTICS_TOPSUGGESTION_TAG = "autn:TopSuggestion";
    /**
     * USAGE_STATISTICS_DATABASE_SUGGESTION_TAG has the same "autn:Suggestion" text. The parent
     * entry tag, "autn:TopSuggestion" or "autn:TopDatabaseSuggestion", is what shows which list a
     * suggestion belongs to.
     */
    static final String USAGE_STATISTICS_SUGGESTION_TAG = "autn:Suggestion";
    static final String USAGE_STATISTICS_TOP_DATABASE_SUGGESTIONS_TAG = "autn:StatisticsTopDatabaseSuggestions";
    static final String USAGE_STATISTICS_TOP_DATABASE_SUGGESTION_TAG = "autn:TopDatabaseSuggestion";
    static final String USAGE_STATISTICS_DATABASE_SUGGESTION_TAG = "autn:Suggestion";
    static final String USAGE_STATISTICS_TOPRULES_TAG = "autn:StatisticsTopRules";
    static final String USAGE_STATISTICS_TOPRULE_TAG = "autn:TopRule";
    static final String USAGE_STATISTICS_RULE_TAG = "autn:Rule";
    static final String USAGE_STATISTICS_TOPCORRECTIONS_TAG = "autn:StatisticsTopCorrections";
    static final String USAGE_STATISTICS_TOPCORRECTION_TAG = "autn:TopCorrection";
    static final String USAGE_STATISTICS_CORRECTED_TEXT_TAG = "autn:Correction";
    static final String USAGE_STATISTICS_PROFILE_SUGGESTIONS_TAG = "autn:StatisticsTopProfileSuggestions";
    static final String USAGE_STATISTICS_PROFILE_SUGGESTION_TAG = "autn:TopProfileSuggestion";
    /**
     * These three suggestion tags are the parameter names SuggestTitle, SuggestReference and
     * SuggestLinks with the prefix added, so here the tag and parameter texts do line up.
     */
    static final String USAGE_STATISTICS_SUGGEST_TITLE_TAG = "autn:SuggestTitle";
    static final String USAGE_STATISTICS_SUGGEST_REFERENCE_TAG = "autn:SuggestReference";
    static final String USAGE_STATISTICS_SUGGEST_LINKS_TAG = "autn:SuggestLinks";
    static final String USAGE_STATISTICS_PROFILE_QUERIES_TAG = "autn:StatisticsTopProfileQueries";
    static final String USAGE_STATISTICS_PROFILE_QUERY_TAG = "autn:TopProfileQuery";
    static final String USAGE_STATISTICS_WEB_REGISTRATIONS_TAG = "autn:StatisticsWebRegistrations";
    static final String USAGE_STATISTICS_WEB_REGISTRATION_TAG = "autn:WebRegistration";
    /**
     * The site tags match their USAGE_STATISTICS_SITE_ parameter names with the prefix added,
     * except the URL tag, whose casing differs.
     */
    static final String USAGE_STATISTICS_SITE_NAME_TAG = "autn:SiteName";
    static final String USAGE_STATISTICS_SITE_CONTACT_TAG = "autn:SiteContact";
    /**
     * This is "autn:SiteURL", while the parameter USAGE_STATISTICS_SITE_URL is "SiteUrl", so a tag
     * built as prefix plus parameter name would be "autn:SiteUrl" and would not match.
     */
    static final String USAGE_STATISTICS_SITE_URL_TAG = "autn:SiteURL";
    static final String USAGE_STATISTICS_SITE_NATURE_TAG = "autn:SiteNature";
    static final String USAGE_STATISTICS_SITE_RESTRICTIONS_TAG = "autn:SiteRestrictions";
    static final String USAGE_STATISTICS_SITE_ADDITIONAL_TAG = "autn:SiteAdditional";

}
