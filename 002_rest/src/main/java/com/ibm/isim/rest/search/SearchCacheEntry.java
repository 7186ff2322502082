package com.ibm.isim.rest.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * This class defines one entry in the search cache.
 * 
 * @param <T> The concrete type of the objects in the collection.
 */
public class SearchCacheEntry <T> {
    /**
     * When this cache entry was created.
     */
    private Date creationDate;
    
    /**
     * The last time this cache entry was accessed (date).
     */
    private Date lastAccessDate;
    
    /**
     * The search results.
     */
    private Collection<T> results;
    
    /**
     * Constructs a new search cache entry with the specified result collection and creation date.
     * @param results The results to be stored in the cache. If null, defaults to an empty list.
     * @param creationDate The creation date to set. If null, defaults to <code>new Date()</code>. 
     */
    public SearchCacheEntry (Collection<T> results, Date creationDate) {
        // Clears every field first. Each field is then set below, so none of them stays null.
        this ();
        
        if (results == null) {
            // A null result set becomes an empty list, so getResults never returns null.
            this.results = new ArrayList<T>(0);
        }
        else {
            // The caller's collection is stored as given, so later changes to it show up in this
            // entry.
            this.results = results;
        }
        
        if (creationDate == null) {
            this.creationDate = new Date ();
        }
        else {
            this.creationDate = creationDate;
        }
        
        // Both fields point to the same Date object until the first updateLastAccessDate call.
        this.lastAccessDate = this.creationDate;
    }

    /**
     * Returns the creation date of this cache entry.
     */
    public Date getCreationDate () {
        return this.creationDate;
    }
    
    /**
     * Returns the last access date of this cache entry, 
     * which is the creation date if the entry has never been accessed since its creation.
     */
    public Date getLastAccessDate () {
        return this.lastAccessDate;
    }
    
    /**
     * Returns this cache entry actual search results.
     */
    public Collection<T> getResults () {
        return this.results;
    }
    
    /**
     * Call this method when this cache entry has been accessed, for any reason,
     * whether it was only checked for existence, or returned to the client.
     */
    public void updateLastAccessDate () {
        // Assigns a new Date rather than changing the shared one, so the creation date stays as it
        // was.
        this.lastAccessDate = new Date ();
    }
    
    /**
     * Hidden constructor initializing all fields to null.
     */
    private SearchCacheEntry () {
        this.creationDate = null;
        this.lastAccessDate = null;
        this.results = null;
    }
}
