package com.ibm.isim.rest.search;

import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * This class defines a SearchCache key, built from name / value pairs of search components.
 */
public class SearchCacheKey {

    /**
     * The default component separator.
     */
    private static final String COMPONENT_SEPARATOR = ";";
    
    /**
     * The separator between a component name and its value.
     */
    private static final String COMPONENT_NAME_AND_VALUE_SEPARATOR = "=";
    
    /**
     * Map of all components of the search key.
     * There is a consistent ordering of the entries because the map is a sorted tree map on the
     * key name (component name). After initialization, this map is never changed.
     * Component values are toString'd when a search key is constructed, hence the Object values.
     */
    private SortedMap<String, Object> searchKeys;
    
    /**
     * The search key string content.
     * This string is built when a search key is constructed.
     */
    private String searchKeysContent;
    
    /**
     * Constructs a new SearchCacheKey with the specified name / value pair of search key component.
     * @param searchKeys All the search key components in a name / value pair map.
     */
    public SearchCacheKey (Map<String, Object> searchKeys) {
        // Copying into a TreeMap sorts the entries by component name, so the caller's insertion
        // order never changes the key. A null map or a null component name throws
        // NullPointerException.
        this.searchKeys = new TreeMap<String, Object> (searchKeys);
        // Built once here, from each value's toString at this moment. Equality and hashing depend
        // only on this string.
        this.searchKeysContent = getSearchKeyContent ();
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals (Object obj) {
        boolean equal = false;
        
        if (obj != null && obj instanceof SearchCacheKey) {
            SearchCacheKey otherSearchCacheKey = (SearchCacheKey) obj;
            // Keys are equal when their rendered strings match. For example, {b=2, a=1} gives
            // "a=1;b=2", and an Integer 1 equals a String "1".
            equal = this.searchKeysContent.equals (otherSearchCacheKey.searchKeysContent);
        }
        
        return equal;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode () {
        // Uses the same string as equals, which keeps the two consistent.
        return this.searchKeysContent.hashCode ();
    }
    
    /**
     * Returns the string representation of the search key.
     */
    private String getSearchKeyContent () {
        StringBuffer searchKeyContent = new StringBuffer ();
        Iterator<String> keyIterator = this.searchKeys.keySet ().iterator ();
        while (keyIterator.hasNext ()) {
            String searchKeyName = keyIterator.next ();
            searchKeyContent.append (searchKeyName);
            searchKeyContent.append (COMPONENT_NAME_AND_VALUE_SEPARATOR);
            // A null value is written as the text "null".
            searchKeyContent.append (this.searchKeys.get (searchKeyName));
            
            // Add the component separator when needed
            if (keyIterator.hasNext ()) {
                searchKeyContent.append (COMPONENT_SEPARATOR);
            }
        }
        
        return searchKeyContent.toString ();
    }
}
