/*
 * Parses the LDAP "filter" request parameter and splits it into a plain filter string and an
 * optional list of organization containers to search in. A single container;x-link term names a
 * person or an organization href. An optional searchEntireOrg;x-property term decides whether the
 * search covers that container's whole organization or only the organization plus the container
 * itself. Both pseudo-terms are removed from the stored filter once they have been read.
 * addToSearchFilter can later AND more conditions onto the stored filter.
 */
package com.ibm.isim.rest.parameters;

import com.ibm.isim.rest.common.RestException;
import com.ibm.isim.rest.utils.filter.LdapFilterHelper;
import com.ibm.isim.rest.utils.id.IGenericIdentifierTransformation;
import com.ibm.isim.rest.utils.id.IdentifierTransformationFactory;
import com.ibm.isim.rest.utils.osgi.ServiceLoader;
import com.ibm.isim.services.api.IOrgContainerManagerService;
import com.ibm.isim.services.api.exceptions.ApplicationFailureException;
import com.ibm.isim.services.api.exceptions.ConnectionException;
import com.ibm.isim.services.api.exceptions.FilterParsingException;
import com.ibm.isim.services.api.exceptions.SearchFailureException;
import com.ibm.isim.services.api.model.IObjectIdentifier;
import com.ibm.isim.services.api.model.IOrgContainer;
import com.ibm.isim.services.api.model.IPerson;
import com.ibm.isim.services.api.search.ISearchService;
import com.ibm.isim.services.api.search.filter.IComparisonExpression;
import com.ibm.isim.services.api.search.filter.ISearchFilterExpression;
import com.ibm.isim.services.api.search.filterparser.ISearchFilterParser;
import com.ibm.isim.services.api.search.filterparser.ISearchFilterParserFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.ws.rs.core.Response;

public class SearchFilterParameter extends RequestParameter
{
  public static final String NAME = "filter";
  public static final String FILTER_REQUESTEE = "requestee";
  public static final String FILTER_BADGES = "badges";
  public static final String FILTER_ACCESS_CATEGORY = "accessCategory";
  private static final String FILTER_ACCESS = "access";
  /**
   * Holds the filter text left after the pseudo-terms are stripped; logicalContext stays null when
   * the filter carries no container link or the link resolves to nothing.
   */
  private String filter;
  private List<IObjectIdentifier<IOrgContainer>> logicalContext;
  
  public SearchFilterParameter()
  {
    super(NAME);
  }
  
  public SearchFilterParameter(String filter)
    throws RestException
  {
    super(NAME, filter);
  }
  
  /**
   * Puts the new condition in front of the existing one inside an AND, so existing "(cn=a)" plus
   * "(sn=b)" gives "(&(sn=b)(cn=a))". A null or empty argument changes nothing and returns the
   * current filter, which may be null. Only a real addition sets isSpecified.
   */
  public String addToSearchFilter(String newFilter)
  {
    if ((newFilter != null) && (newFilter.length() > 0))
    {
      StringBuffer sbuff = new StringBuffer();
      if ((this.filter != null) && (this.filter.length() > 0))
      {
        sbuff.append("(").append("&").append(newFilter).append(this.filter).append(")");
        this.filter = sbuff.toString();
      }
      else
      {
        this.filter = newFilter;
      }
      this.isSpecified = true;
    }
    return this.filter;
  }
  
  public boolean equals(Object other)
  {
    // Equality rests on toString, so two parameters match when their filter text and
    // logical context print the same.
    return (other != null) && ((other instanceof SearchFilterParameter)) && toString().equals(other.toString());
  }
  
  public String getFilter()
  {
    return this.filter;
  }
  
  public void setFilter(String filter)
  {
    this.filter = filter;
  }
  
  public List<IObjectIdentifier<IOrgContainer>> getLogicalContext()
  {
    return this.logicalContext;
  }
  
  /**
   * Built on toString like equals, so equal parameters always share a hash code.
   */
  public int hashCode()
  {
    return toString().hashCode();
  }
  
  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("Filter : " + getFilter() + "\n");
    if (this.logicalContext != null)
    {
      buffer.append("Logical Context:\n");
      for (IObjectIdentifier<IOrgContainer> oid : this.logicalContext) {
        buffer.append("\t" + oid.toString() + "\n");
      }
    }
    return buffer.toString();
  }
  
  protected void parseParameter(String filterString)
    throws RestException
  {
    ISearchFilterParser parser = ServiceLoader.load(ISearchFilterParserFactory.class).createParser(ISearchFilterExpression.FilterType.LDAP);
    try
    {
      ISearchFilterExpression expr = parser.parse(filterString);
      
      // Each returned string is itself a parseable comparison term. A single container link is
      // resolved, none leaves the filter as is, and two or more are rejected with 400.
      Set<String> filterVal = LdapFilterHelper.searchFilterForParameter(expr, "container;x-link");
      if (filterVal.size() == 1)
      {
        String org = filterVal.iterator().next();
        
        filterVal = LdapFilterHelper.searchFilterForParameter(expr, "searchEntireOrg;x-property");
        // Without a searchEntireOrg term the whole parent organization is searched.
        boolean searchEntireOrg = true;
        if (filterVal.size() == 1)
        {
          String search = filterVal.iterator().next();
          searchEntireOrg = Boolean.valueOf(((IComparisonExpression)parser.parse(search)).getParameterValue());
          // The searchEntireOrg term is removed and the result re-parsed, so the container-link
          // removal below works on the reduced expression rather than the original one.
          this.filter = LdapFilterHelper.removeExpressionFromFilter(expr, (IComparisonExpression)parser.parse(search));
          expr = parser.parse(this.filter);
        }
        else if (filterVal.size() > 1)
        {
          throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.search.INVALID_FILTER_PARAM", new Object[] { filterString });
        }
        // Resolved before the link is stripped, and a null result still lets the link term be
        // removed below.
        this.logicalContext = resolveLogicalContext(org, searchEntireOrg);
        
        this.filter = LdapFilterHelper.removeExpressionFromFilter(expr, (IComparisonExpression)parser.parse(org));
      }
      else if (filterVal.size() == 0)
      {
        // With no container link the text is kept verbatim and any earlier context is cleared.
        this.filter = filterString;
        this.logicalContext = null;
      }
      else
      {
        throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.search.INVALID_FILTER_PARAM", new Object[] { filterString });
      }
    }
    catch (FilterParsingException e)
    {
      // Reports the stored filter if one was already set during this parse or earlier, otherwise
      // the text the parser failed on.
      throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.search.INVALID_FILTER_PARAM", new Object[] { this.filter == null ? e.getFilter() : this.filter });
    }
  }
  
  /*
   * Resolves the href of a person or organization to the containers to search in;
   * returns null if the href refers to neither.
   */
  private List<IObjectIdentifier<IOrgContainer>> resolveLogicalContext(String href, boolean searchEntireOrg)
    throws RestException
  {
    IGenericIdentifierTransformation transformer = IdentifierTransformationFactory.getStringTransformation();
    IObjectIdentifier<IOrgContainer> orgId = null;
    ISearchService<IPerson> personSearch = ServiceLoader.loadSearch(IPerson.class);
    ISearchService<IOrgContainer> orgSearch = ServiceLoader.loadSearch(IOrgContainer.class);
    IOrgContainerManagerService orgService = ServiceLoader.load(IOrgContainerManagerService.class);
    List<IObjectIdentifier<IOrgContainer>> result = new ArrayList<>();
    try
    {
      IObjectIdentifier entityId = transformer.generateDNIdentifierFromHref(href);
      IObjectIdentifier<IOrgContainer> containerId;
      // The "people" check comes first, so an href containing both words is treated as a person
      // and its parent container is used.
      if (href.contains("people"))
      {
        IPerson person = personSearch.lookup(entityId);
        containerId = person.getParent();
      }
      else if (href.contains("organization"))
      {
        containerId = entityId;
      }
      else
      {
        // A null return leaves logicalContext null, so the search is not limited to any container.
        return null;
      }
      // The first entry is always the organization that owns the container. The container itself
      // is added second only when searchEntireOrg is false, giving a list of one or two ids.
      orgId = orgService.getParentOrganizationDn(orgSearch.lookup(containerId));
      result.add(orgId);
      if (!searchEntireOrg) {
        result.add(containerId);
      }
    }
    catch (SearchFailureException e)
    {
      // A failed lookup means the href points at no existing entry and is reported as a bad
      // reference; connection and application failures are wrapped as they are.
      throw new RestException(Response.Status.BAD_REQUEST, "com.ibm.isim.rest.request.INVALID_URI_REFERENCE", new Object[] { href });
    }
    catch (ConnectionException | ApplicationFailureException e)
    {
      throw new RestException(e);
    }
    return result;
  }
}
