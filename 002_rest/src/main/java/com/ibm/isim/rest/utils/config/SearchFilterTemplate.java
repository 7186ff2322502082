/*
 * Builds the LDAP search filter string for a REST search request from a configured filter template
 * and the request's arguments. provideTemplate or provideSubordinateTemplate picks a filter
 * configuration id and wraps its SearchFilterConfiguration. populate then splits the arguments:
 * those named as ${name} placeholders in the template are put into a parsed copy of the template,
 * and all others become comparisons joined into one expression. provideFilterExpression puts that
 * joined expression into the template's ${filterExpression} slot. The two results live in instance
 * fields, so populate or setDefaultTemplateExpression must run before provideFilterExpression can
 * return a non-null value.
 */
package com.ibm.isim.rest.utils.config;

import com.ibm.isim.config.api.ConfigurationCategory;
import com.ibm.isim.config.api.IConfigurationService;
import com.ibm.isim.rest.utils.config.SearchFilterConfiguration.COMPARISION_OPERATOR;
import com.ibm.isim.rest.utils.osgi.ServiceLoader;
import com.ibm.isim.services.api.exceptions.FilterParsingException;
import com.ibm.isim.services.api.search.filter.IComparisonExpression;
import com.ibm.isim.services.api.search.filter.ILogicalExpression;
import com.ibm.isim.services.api.search.filter.ISearchFilterExpression;
import com.ibm.isim.services.api.search.filter.ISearchFilterExpressionFactory;
import com.ibm.isim.services.api.search.filterparser.ISearchFilterParser;
import com.ibm.isim.services.api.search.filterparser.ISearchFilterParserFactory;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.UriInfo;

/**
 * This class represents the LDAP expression filter template and contains methods that allow to populate template parameters with provided argument values
 * and finally constructing the LDAP filter expression string.
 */
class SearchFilterTemplate {

    private static final String CLASSNAME = SearchFilterTemplate.class.getName();
    private static final Logger LOGGER = Logger.getLogger(CLASSNAME);
    private static final String SUBORDINATE_SEARCH_FILTER = "subordinateSearch"; //$NON-NLS-1$

    /**
     * Loaded once when the class initialises; getSearchFilterId reads the REST configuration
     * category through it.
     */
    private static IConfigurationService restproperties = ServiceLoader.load(IConfigurationService.class);
    /**
     * Creates the fresh logical nodes used when a parsed template tree is rebuilt during pruning
     * and population.
     */
    private static ISearchFilterExpressionFactory searchFilterExpressionFactory = ServiceLoader.load(ISearchFilterExpressionFactory.class);
    private ISearchFilterParserFactory filterParserFactory;
    private ISearchFilterParser ldapParser;
    
    /**
     * Names a REST configuration property whose value is a comma-separated attribute list, read
     * once by the static initializer below.
     */
    private static final String EXCLUDED_ATTRIBUTE_PROPERTY = "search.queryfilter.allowedHiddenAttributes"; //$NON-NLS-1$
    
    
    //<editor-fold defaultstate="collapsed" desc="Excluded Attributes">
    private static Set<String> excludedAttributesFromSupportedAttributeCheck = null;
	static {        
        // Runs once per class load, so a change to the property is not seen by later instances.
        // Entries are split on commas with no trimming: "cn,sn" gives {"cn","sn"}, while "cn, sn"
        // keeps " sn" with its leading space.
        String allowedHiddenAttributes = ServiceLoader.load(IConfigurationService.class).getConfig(ConfigurationCategory.REST).getStringValue(EXCLUDED_ATTRIBUTE_PROPERTY);
        if (allowedHiddenAttributes != null && !allowedHiddenAttributes.isEmpty()) {
            String [] attributesList = allowedHiddenAttributes.split(","); //$NON-NLS-1$
            excludedAttributesFromSupportedAttributeCheck = new HashSet<>(Arrays.asList(attributesList));
        }
	}

    /**
     * @return the configured hidden attributes that are allowed, or null if none are configured
     */
    public Set<String> getExcludedAttributesFromSupportedAttributeCheck() {
        // Returns the shared static set itself, which is null when the property is missing or
        // empty, so callers must check for null.
        return excludedAttributesFromSupportedAttributeCheck;
    }
   
    //</editor-fold>
    
    
    private SearchFilterConfiguration filterConfiguration;
    /**
     * Joined expression built from arguments the template does not reference; null until populate
     * adds one, and each further populate call joins more onto it.
     */
    private FilterBuilder.Expression filterExpression;
    /**
     * Template text with its parameter placeholders resolved; it may still hold the literal
     * ${filterExpression} slot, which provideFilterExpression fills.
     */
    private String templateExpression;

    /**
     * This method retrieves search filter template corresponding to the resource end point the search request was created for.
     *
     * @return SearchFilterTemplate representing template string for the specified search filter
     * @throws ConfigException
     */
    public static SearchFilterTemplate provideTemplate(HttpServletRequest servReq, UriInfo uriInfo) throws ConfigException, IOException {
        // An explicit filterId query parameter takes precedence over the id derived from the
        // resource path.
        String filterConfigurationId = uriInfo.getQueryParameters().getFirst(QueryParamType.filterId.toString());
        if (filterConfigurationId == null) {
            filterConfigurationId = getSearchFilterId(servReq, uriInfo);
        }
        // The configuration may turn out invalid; most public methods below check isValid and then
        // do nothing or return null.
        return new SearchFilterTemplate(new SearchFilterConfiguration(servReq, filterConfigurationId));
    }
    
    public static SearchFilterTemplate provideSubordinateTemplate(HttpServletRequest servReq) throws ConfigException, IOException {
        // Subordinate searches always use the fixed "subordinateSearch" configuration id, whatever
        // the request URI.
        return new SearchFilterTemplate(new SearchFilterConfiguration(servReq, SUBORDINATE_SEARCH_FILTER));
    }
    
    /**
     * Looks up the configured search filter id for the dictionary key of the requested resource.
     * @param servReq
     * @param uriInfo
     * @return the filter configuration id, or null if the resource has no dictionary key
     */
    public static String getSearchFilterId(HttpServletRequest servReq, UriInfo uriInfo) {
    	
        // The dictionary key derived from the URI is itself a property name in the REST
        // configuration; a null key skips the lookup and null is returned.
        String filterConfigurationId = DictionaryUtil.getDictionaryKey(uriInfo);
        
        if (filterConfigurationId != null) {
            LOGGER.log(Level.FINE, "dictionaryKey: " + filterConfigurationId);
            // Turns the key into a filter id by reading the property of that name, falling back to
            // "default" when it is not set.
            filterConfigurationId = restproperties.getConfig(ConfigurationCategory.REST).getValue(filterConfigurationId,"default");
            LOGGER.log(Level.FINE,"filterConfigurationId: "+filterConfigurationId);
        }
        
        return filterConfigurationId;
    }

    private SearchFilterTemplate(SearchFilterConfiguration configuration) {
        filterParserFactory = ServiceLoader.load(ISearchFilterParserFactory.class);
        // Each instance holds its own LDAP parser, used both to parse templates and to reparse
        // expressions built from argument values.
        ldapParser = filterParserFactory.createParser(ISearchFilterExpression.FilterType.LDAP);
        filterConfiguration = null;
        filterExpression = null;
        templateExpression = null;
        this.filterConfiguration = configuration;
    }

    public SearchFilterConfiguration getFilterConfiguration() {
        // Hides an invalid configuration from callers by returning null rather than the object.
        return filterConfiguration.isValid() ? filterConfiguration : null;
    }
    
    /**
     * Resolves the template with no arguments at all: every ${name} placeholder except
     * ${filterExpression} is removed. Parse errors propagate as FilterParsingException.
     */
    public void setDefaultTemplateExpression() throws FilterParsingException {
        
        if (!filterConfiguration.isValid()) {
            LOGGER.log(Level.FINE, "Invalid filter configuration, failed to populate filter expression template");
            return;
        }
        
        String filterTemplateString = filterConfiguration.getFilterTemplate();
        if (filterTemplateString == null || filterTemplateString.isEmpty()) {
            return;
        }
        
        // Wrap the bare placeholder so the LDAP parser sees it as a comparison
        if (filterTemplateString.contains("${filterExpression}")) {
            filterTemplateString = filterTemplateString.replace("${filterExpression}", "(filterExpression=${filterExpression})");
        }
        
        ISearchFilterExpression parsedFilterTemplate = ldapParser.parse(filterTemplateString);
        // The true flag prunes every placeholder without consulting the argument map, which is why
        // null can be passed. For "(&(cn=${name})(objectclass=person))" the AND is left with one
        // operand and collapses to "(objectclass=person)".
        ISearchFilterExpression prunedFilterTemplate = removeNoParameterValueExpressionFromFilter(parsedFilterTemplate, null, true);
        // When pruning removes everything, templateExpression keeps whatever value it had before.
        if (prunedFilterTemplate != null) {
            filterTemplateString = prunedFilterTemplate.toString();
            // Undoes the earlier wrapping so provideFilterExpression can find the bare slot.
            if (filterTemplateString.contains("(filterExpression=${filterExpression})")) {
                filterTemplateString = filterTemplateString.replace("(filterExpression=${filterExpression})", "${filterExpression}");
            }
            templateExpression = filterTemplateString;
        }
        
    }
    
    /**
     * Moves template-referenced arguments out of the given map, which is mutated; populate passes
     * it a copy. Template "(&(uid=${user})${filterExpression})" with {user:[a], sn:[b]} returns
     * {user:[a]} and leaves {sn:[b]}. The name test is a case-sensitive text search.
     */
    private Map<String, List<String>> extractTemplatedParameters(Map<String, List<String>> arguments) {
        Map<String, List<String>> templatedParameters = new HashMap<>();
        
        String filterTemplateString = filterConfiguration.getFilterTemplate();
        for (String paramName : arguments.keySet()) {
            // A filterExpression argument never fills the template; it stays in the map and later
            // becomes an ordinary comparison.
            if ("filterExpression".equalsIgnoreCase(paramName)) {
                continue;
            }
            if (filterTemplateString.contains("${"+paramName+"}")) {
                templatedParameters.put(paramName, arguments.get(paramName));
            }
        }
        
        // Removal happens after the first loop because removing from a HashMap while iterating its
        // keySet with a for-each throws ConcurrentModificationException.
        for (String paramName : templatedParameters.keySet() ) {
            arguments.remove(paramName);
        }
        
        return templatedParameters;
    }

    /*
     * Arguments referenced by the template fill the template; all remaining
     * arguments are joined into the filter expression.
     */
    public final void populate(Map<String, List<String>> arguments) throws FilterParsingException {
        // Empty or null arguments leave the current template and filter expressions untouched.
        if ((arguments == null || arguments.isEmpty())) {
            LOGGER.log(Level.FINE, "No argumentes to populate filter expression template.");
            return;
        }
        if (!filterConfiguration.isValid()) {
            LOGGER.log(Level.FINE, "Invalid filter configuration, failed to populate filter expression template");
            return;
        }
        
        if (filterConfiguration.getFilterTemplate() != null && !filterConfiguration.getFilterTemplate().isEmpty()) {
            // Shallow copy, so extracting template parameters does not remove entries from the
            // caller's map; the value lists are still shared.
            arguments = new HashMap<>(arguments);
            // Without a template this step is skipped and every argument goes into the joined
            // filter expression.
            populateTemplateExpression(extractTemplatedParameters(arguments));
        }
        
        for (String param : arguments.keySet()) {
            populate(param, arguments.get(param));
        }
        LOGGER.log(Level.FINEST, "Filter expression: " + filterExpression);
    }

    private final void populateTemplateExpression(Map<String, List<String>> arguments) throws FilterParsingException {
        templateExpression = populateTemplateExpression(filterConfiguration.getFilterTemplate(), arguments);
    }

    /**
     * The first argument becomes the expression itself; each later one is combined with the
     * existing one through the configured join operator, so params a then b give join(a, b).
     */
    private final void populate(String param, List<String> values) {
        LOGGER.log(Level.FINEST, "populate: param: " + param + ", values: " + values);
        FilterBuilder.Expression newFilterExp = createLDAPExpression(param, values, filterConfiguration.getComparisonOperator());
        // If exists, filterExpression could already be a composite.
        if (filterExpression == null) {
            filterExpression = newFilterExp;
        } else {
            filterExpression = filterConfiguration.getJoinOperator().apply(filterExpression, newFilterExp);
        }
    }

    /**
     * For several values, each value is compared with the parameter and the rendered strings are
     * concatenated; the multivalue join operator then receives the last comparison and that
     * concatenated text. For [x, y] the text is the value of op(param, x) followed by that of
     * op(param, y). Values must hold at least one entry, since a single-value list is read with
     * get(0).
     */
    private final FilterBuilder.Expression createLDAPExpression(String param, 
            List<String> values, 
            COMPARISION_OPERATOR op) {
        
        FilterBuilder.Expression filterExpr;
        FilterBuilder.ValueExpression valueExp = FilterBuilder.Argument(param);

        if (values.size() > 1) {
            SearchFilterConfiguration.LOGICAL_OPERATOR mvJoin = filterConfiguration.getMultivalueJoinOperator();
            FilterBuilder.Expression tmpExpr = null;
            String value = "";
            for (String next : values) {
                tmpExpr = op.apply(valueExp, next);
                value += tmpExpr.getValue();
            }
            filterExpr = mvJoin.apply(tmpExpr, value);
        } else {
            filterExpr = op.apply(valueExp, values.get(0));
        }
        return filterExpr;
    }

    /**
     * Used for template placeholders: the operator written in the template, not the
     * configuration's comparison operator, decides the comparison. Only the six listed operators
     * are mapped; others leave compOp null.
     */
    private final FilterBuilder.Expression createLDAPExpression(String param, List<String> values, IComparisonExpression.ComparisonOperator op) {
        COMPARISION_OPERATOR compOp = null;
        switch (op) {
            case NE:
                compOp = COMPARISION_OPERATOR.NOT_EQ;
                break;
            case GT:
                compOp = COMPARISION_OPERATOR.GT;
                break;
            case GE:
                compOp = COMPARISION_OPERATOR.GT_EQ;
                break;
            case LT:
                compOp = COMPARISION_OPERATOR.LT;
                break;
            case LE:
                compOp = COMPARISION_OPERATOR.LT_EQ;
                break;
            case EQ:
                compOp = COMPARISION_OPERATOR.EQ;
                break;
            default:
                break;
        }
        return createLDAPExpression(param, values, compOp);
    }

    /**
     * With template "(&(objectclass=person)${filterExpression})" and joined expression "(sn=b)"
     * the result is "(&(objectclass=person)(sn=b))". Without a joined expression the slot becomes
     * empty text, and an empty final string is returned as null.
     */
    public String provideFilterExpression() {
        String filterExpressionString = null;

        if(filterConfiguration.isValid() && (filterExpression != null || templateExpression != null)) {

            if (filterExpression != null) {
                // Renders the joined expression with the configuration's wildcard setting.
                filterExpressionString = filterExpression.getValue(true, filterConfiguration.allowWildcard());
            }

            if (templateExpression != null) {
                if (filterExpressionString == null) {
                    filterExpressionString = "";
                }
                filterExpressionString = templateExpression.replace("${filterExpression}", filterExpressionString );
                if (filterExpressionString.isEmpty()) {
                    filterExpressionString = null;
                }
            }

            LOGGER.log(Level.FINE, "Filter expression (sanitized): " + filterExpressionString);
        }

        return filterExpressionString;
    }

    /**
     * Returns the configured base filter unchanged, or null when the configuration is invalid or
     * has no non-empty base filter.
     */
    public String provideBaseFilterExpression() {
        String baseFilterExpressionString = null;
        if(!filterConfiguration.isValid()) {
         return baseFilterExpressionString;  
        }
        
        if (filterConfiguration.getBaseFilter() != null && !filterConfiguration.getBaseFilter().isEmpty()) {
            baseFilterExpressionString = filterConfiguration.getBaseFilter();
        }
        return baseFilterExpressionString;
    }
    
    /**
     * Works in two passes on a parsed copy of the template: placeholders with no argument are
     * pruned, then the rest are replaced by comparisons built from their values. With an empty
     * arguments map the pruning returns null, so the result is then only the ${filterExpression}
     * slot, or null when the template has none.
     */
    private String populateTemplateExpression(String template, Map<String, List<String>> arguments) throws FilterParsingException {
        String outputFilterExpressionString = null;
        
        if (template.contains("${filterExpression}")) {
            template = template.replace("${filterExpression}", "(filterExpression=${filterExpression})");
        }

        ISearchFilterExpression parsedFilterTemplate = ldapParser.parse(template);
        // Keeps ${filterExpression} and placeholders whose name is a key in arguments; drops the
        // others.
        ISearchFilterExpression prunedFilterTemplate = removeNoParameterValueExpressionFromFilter(parsedFilterTemplate, arguments);
        if (prunedFilterTemplate != null) {
            prunedFilterTemplate.toString();
            
            // Runs only on the pruned tree, so every placeholder left, apart from the slot, has an
            // argument.
            ISearchFilterExpression resolvedTemplate = populateParameterValueExpressions(prunedFilterTemplate, arguments);

            outputFilterExpressionString = resolvedTemplate.toString();
            // Restores the bare slot so provideFilterExpression can substitute into it.
            if (outputFilterExpressionString.contains("(filterExpression=${filterExpression})")) {
                outputFilterExpressionString = outputFilterExpressionString.replace("(filterExpression=${filterExpression})", "${filterExpression}");
            }
        } else if(template.contains("${filterExpression}")) {
            outputFilterExpressionString = "${filterExpression}";
        }
        
        return outputFilterExpressionString;
    }


    private ISearchFilterExpression removeNoParameterValueExpressionFromFilter(ISearchFilterExpression filter,
                                                                               Map<String, List<String>> arguments) {
        // Keeps placeholders that have a matching argument.
        return removeNoParameterValueExpressionFromFilter(filter, arguments, false);
    }

    private ISearchFilterExpression removeNoParameterValueExpressionFromFilter(ISearchFilterExpression filter,
                                                                               Map<String, List<String>> arguments,
                                                                               boolean removeAllPlaceholders) {
        ISearchFilterExpression prunedFilterTemplate = null;
        // Without arguments, and unless all placeholders are to be removed, nothing of the
        // template is kept.
        if ( (arguments == null || arguments.isEmpty()) && !removeAllPlaceholders ) {
            return null;
        }

        // A leaf is dropped only when its value is a placeholder other than ${filterExpression}
        // that is unmatched or being removed; the name is the text between "${" and "}", so
        // "${user}" checks key "user".
        if (filter != null && filter instanceof IComparisonExpression) {
            String paramValue = ((IComparisonExpression)filter).getParameterValue();
            // Drop placeholders that have no matching argument (or all placeholders when requested)
            if ( paramValue.startsWith("${") && paramValue.endsWith("}") &&
                    !"${filterExpression}".equals(paramValue) &&
                    !(!removeAllPlaceholders && arguments.containsKey(paramValue.substring(2, paramValue.length()-1)))) {
                return null;
            }
            return filter;
        }
        else if (filter != null && filter instanceof ILogicalExpression) {
            // Rebuilds the logical node with the same filter type and operator and adds to it only
            // the children that survive pruning.
            prunedFilterTemplate = searchFilterExpressionFactory.createLogicalExpression(filter.getFilterType(),
                                                                                    ((ILogicalExpression) filter).getOperator());
            if (filter.hasChildren()) {
                ISearchFilterExpression expTmp;
                for (ISearchFilterExpression expr : filter.getChildren()) {

                    // Applies the same leaf test as above, skipping dropped children before
                    // recursing.
                    if (expr instanceof IComparisonExpression) {
                        String paramValue = ((IComparisonExpression) expr).getParameterValue();
                        if (paramValue.startsWith("${") && paramValue.endsWith("}") &&
                                !"${filterExpression}".equals(paramValue) &&
                                !(!removeAllPlaceholders && arguments.containsKey(paramValue.substring(2, paramValue.length()-1)))) {
                            continue;
                        }
                    }
                    expTmp = removeNoParameterValueExpressionFromFilter(expr, arguments, removeAllPlaceholders);
                    
                    if (expTmp != null) {
                        // Kept children are re-parented to the rebuilt node before being added.
                        expTmp.setParent(prunedFilterTemplate);
                        ((ILogicalExpression)prunedFilterTemplate).addOperand(expTmp);
                    }
                }
            }
        }
        
        // A single operand replaces its logical parent unless the parent is a NOT; no operands leaves nothing
        if (prunedFilterTemplate != null && 
                prunedFilterTemplate.getChildren().size() == 1 &&
                !(prunedFilterTemplate instanceof ILogicalExpression &&
                ((ILogicalExpression)prunedFilterTemplate).getOperator() != null &&
                ((ILogicalExpression)prunedFilterTemplate).getOperator().toString().equalsIgnoreCase(ILogicalExpression.LogicalOperator.NOT.toString()))
        ) {
            // The existing parent is replaced by its one surviving child; a NOT keeps its single
            // operand so the negation is not lost, and a node with no operands becomes null.
            prunedFilterTemplate = prunedFilterTemplate.getChildren().get(0);
        }
        else if (prunedFilterTemplate != null && 
                prunedFilterTemplate.getChildren().size() == 0) {
            prunedFilterTemplate = null;
        }
        return prunedFilterTemplate;
    }


    /**
     * Mirrors the pruning walk but substitutes: an empty or null argument map returns the template
     * unchanged.
     */
    private ISearchFilterExpression populateParameterValueExpressions(ISearchFilterExpression filterTemplate,
            Map<String, List<String>> arguments) throws FilterParsingException {
        ISearchFilterExpression populatedFilterTemplate = null;
        if ( arguments == null || arguments.isEmpty()) {
            return filterTemplate;
        }

        if ( filterTemplate != null && filterTemplate instanceof IComparisonExpression ) {
            String paramValue = ((IComparisonExpression)filterTemplate).getParameterValue();
            // Replace a placeholder with the expression built from its argument values
            if( paramValue.startsWith("${") && paramValue.endsWith("}") && !"${filterExpression}".equals(paramValue) &&
                    arguments.containsKey(paramValue.substring(2, paramValue.length()-1))
                ) {
                // Combines the template's attribute name, the argument's values and the template's
                // operator; for "(sn>=${min})" with min=[5] the GE operator maps to GT_EQ.
                FilterBuilder.Expression filterExp = createLDAPExpression(((IComparisonExpression)filterTemplate).getParameterName(),
                        arguments.get(paramValue.substring(2, paramValue.length()-1)),
                        ((IComparisonExpression)filterTemplate).getOperator());
                // The built expression is rendered to text and reparsed to get a tree node; parse
                // errors propagate.
                populatedFilterTemplate = ldapParser.parse(filterExp.getValue(true, filterConfiguration.allowWildcard()));
                return populatedFilterTemplate;
            }
            
            return filterTemplate;
        }
        
        if (filterTemplate != null && filterTemplate instanceof ILogicalExpression) {
            populatedFilterTemplate =
                    searchFilterExpressionFactory.createLogicalExpression(filterTemplate.getFilterType(),
                                    ((ILogicalExpression)filterTemplate).getOperator());
            
            
            if (filterTemplate.hasChildren()) {
                ISearchFilterExpression expTmp;
                for (ISearchFilterExpression expr : filterTemplate.getChildren()) {
                    expTmp = null;
                    
                    // Same substitution as the leaf branch, applied directly to a child.
                    if (expr instanceof IComparisonExpression) {
                        String paramValue = ((IComparisonExpression) expr).getParameterValue();
                        if (paramValue.startsWith("${") && paramValue.endsWith("}") && !"${filterExpression}".equals(paramValue) &&
                                arguments.containsKey(paramValue.substring(2, paramValue.length() - 1))) {
                            FilterBuilder.Expression filterExp = createLDAPExpression(((IComparisonExpression)expr).getParameterName(),
                                    arguments.get(paramValue.substring(2, paramValue.length() - 1)),
                                    ((IComparisonExpression) expr).getOperator());
                            expTmp = ldapParser.parse(filterExp.getValue(true, filterConfiguration.allowWildcard()));
                        }
                    }
                    if (expTmp == null) {
                        // Children that are not substituted placeholders are handled recursively:
                        // plain leaves come back as they are and nested logical nodes are rebuilt.
                        expTmp = populateParameterValueExpressions(expr, arguments);
                    }
                    if (expTmp != null) {
                        expTmp.setParent(populatedFilterTemplate);
                        ((ILogicalExpression)populatedFilterTemplate).addOperand(expTmp);
                    }
                }
            }
        }
        
        if (populatedFilterTemplate != null && 
                populatedFilterTemplate.getChildren().size() == 1 &&
                !(populatedFilterTemplate instanceof ILogicalExpression &&
                ((ILogicalExpression)populatedFilterTemplate).getOperator() != null &&
                ((ILogicalExpression)populatedFilterTemplate).getOperator().toString().equalsIgnoreCase(ILogicalExpression.LogicalOperator.NOT.toString()))
        ) {
            // Same collapse as in pruning: a single operand replaces its non-NOT parent, and an
            // empty node becomes null.
            populatedFilterTemplate = populatedFilterTemplate.getChildren().get(0);
        }
        else if (populatedFilterTemplate != null &&
                populatedFilterTemplate.getChildren().size() == 0) {
            populatedFilterTemplate = null;
        }
        
        return populatedFilterTemplate;
    }

}
