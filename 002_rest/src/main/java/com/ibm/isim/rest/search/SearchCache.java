package com.ibm.isim.rest.search;

import com.ibm.isim.config.api.ConfigurationCategory;
import com.ibm.isim.config.api.IConfigurationProperties;
import com.ibm.isim.config.api.IConfigurationService;
import com.ibm.isim.rest.utils.osgi.ServiceLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Per-session cache of search results keyed by search criteria. It is kept as a LinkedHashMap in
 * the session in insertion order, so the least recently added or read entry is first and the
 * newest is last.
 */
public class SearchCache<T> {
	/**
	 * All instances share this one session attribute whatever T is, so the casts on reading it are
	 * unchecked.
	 */
	private static final String ATTRIBUTE_NAME = "com.ibm.isim.rest.search.cache";
	
	private static final String SEARCH_CACHE_ENABLED_KEY = "search.cache.enabled";
	private static boolean SEARCH_CACHE_ENABLED_DEFAULT = true;
	
	private static final String SEARCH_CACHE_LIMIT_KEY = "search.cache.limit";
	private static int SEARCH_CACHE_LIMIT_DEFAULT = 100;
	/**
	 * A limit of 0 means no size limit, not an empty cache.
	 */
	private static int SEARCH_CACHE_LIMIT_UNLIMITED = 0;
	
	private static final String SEARCH_CACHE_TIMEOUT_KEY = "search.cache.timeout";
	private static int SEARCH_CACHE_TIMEOUT_DEFAULT = 600;
	/**
	 * A timeout of 0 means entries never expire.
	 */
	private static int SEARCH_CACHE_TIMEOUT_UNLIMITED = 0;
	
	private boolean searchCacheEnabled;
	private int searchCacheLimit;
	private int searchCacheTimeout;
	
	private HttpServletRequest request;
	
	public SearchCache(HttpServletRequest request) {
		// Reads the enabled flag, limit and timeout from REST configuration on every construction.
		this();
		
		this.request = request;
	}
	
	public SearchCache(ServletRequest request) {
		// Throws ClassCastException if the request is not an HttpServletRequest.
		this((HttpServletRequest)request);
	}
	
	public HttpServletRequest getRequest() {
		return request;
	}
	
	public void addSearchResults(Collection<T> searchResults, Date searchDate, Map<String, Object> searchCriteria) {
		if (searchCacheEnabled) {
			// The no-argument getSession() creates a session when none exists, so caching a search
			// can start one.
			HttpSession session = request.getSession();
			if (session != null) {
				SearchCacheKey key = new SearchCacheKey(searchCriteria);
				SearchCacheEntry searchCacheEntry = new SearchCacheEntry<T>(searchResults, searchDate);
				
				@SuppressWarnings("unchecked")
				Map<SearchCacheKey, SearchCacheEntry> cache = (Map<SearchCacheKey, SearchCacheEntry>)session.getAttribute(ATTRIBUTE_NAME);
				if (cache == null) {
					// new linked hash map to cache based on insertion order
					cache = new LinkedHashMap<SearchCacheKey, SearchCacheEntry>(); 
				}
				else {
					// remove the search cache entry (if already exists)
					// to move it to end of the cache
					// (since removals/additions maintain the cache in insertion order)
					cache.remove(key);
				}
				
				// make room in the cache for new entry if necessary (to maintain size limit)
				if (isSizeLimited() && cache.size() >= searchCacheLimit) {
					// Pruning to limit - 1 leaves one slot for the new entry, e.g. limit 100 with
					// 100 entries prunes to 99 and the put makes 100. With limit 1 this clears the
					// map.
					pruneLeastRecentlyAccessed(cache, searchCacheLimit - 1);
				}
				
				// add the search cache entry to the end of the cache
				cache.put(key, searchCacheEntry);
				
				// Storing the map is required when it was just created; for an existing map it
				// stores the changed map again.
				session.setAttribute(ATTRIBUTE_NAME, cache);
			}
		}
	}
	
	/**
	 * Returns null when caching is disabled, no cache exists, or the criteria miss. A hit is moved
	 * to the end of the order.
	 */
	public SearchCacheEntry<T> getSearchResults(Map<String, Object> searchCriteria) {
		SearchCacheEntry<T> searchResults = null;
		
		if (searchCacheEnabled) {
			HttpSession session = request.getSession();
			if (session != null) {
				@SuppressWarnings("unchecked")
				Map<SearchCacheKey, SearchCacheEntry> cache = (Map<SearchCacheKey, SearchCacheEntry>)session.getAttribute(ATTRIBUTE_NAME);
				if (cache != null) {
					SearchCacheKey key = new SearchCacheKey(searchCriteria);
					searchResults = cache.get(key);
					if (searchResults != null) {
						// remove the search cache entry
						// to move it to end of the cache
						// (since removals/additions maintain the cache in insertion order)
						cache.remove(key);
						
						// The access date is updated before the entry goes back to the end, so
						// position order matches access-date order, which the timeout prune relies
						// on.
						searchResults.updateLastAccessDate();
						
						// make room in the cache for the entry if necessary (to maintain size limit)
						if (isSizeLimited() && cache.size() >= searchCacheLimit) {
							pruneLeastRecentlyAccessed(cache, searchCacheLimit - 1);
						}
						
						// add the search cache entry to the end of the cache
						cache.put(key, searchResults);
						
						session.setAttribute(ATTRIBUTE_NAME, cache);
					}
				}
			}
		}
		
		return searchResults;
	}
	
	public boolean isEnabled() {
		return searchCacheEnabled;
	}
	
	/**
	 * Will remove expired/stale cache entries
	 */
	public void prune() {
		try {
			HttpSession session = request.getSession();
			if (session != null) {
				@SuppressWarnings("unchecked")
				Map<SearchCacheKey, SearchCacheEntry> cache = (Map<SearchCacheKey, SearchCacheEntry>)session.getAttribute(ATTRIBUTE_NAME);
				if (cache != null) {
					// if search cache is no longer enabled then remove it
					if (!searchCacheEnabled) {
						session.removeAttribute(ATTRIBUTE_NAME);
					}
					else {
						// if necessary then prune based on size limit
						if (isSizeLimited()) {
							// Prunes to the full limit here, since no entry is being added.
							pruneLeastRecentlyAccessed(cache, searchCacheLimit);
						}
		
						// if necessary then prune based on timeout
						if (isTimeoutLimited()) {
							long now = new Date().getTime();
							// Converts seconds to milliseconds in long arithmetic, e.g. the default
							// 600 gives 600000.
							long millis = searchCacheTimeout * 1000L;
							Date cutoff = new Date(now - millis);
		
							prune(cache, cutoff);
						}
		
						// save cache to session attribute
						// (remove cache attribute if the cache is now empty)
						if (cache.isEmpty()) {
							session.removeAttribute(ATTRIBUTE_NAME);
						}
						else {
							session.setAttribute(ATTRIBUTE_NAME, cache);
						}
					}
				}
			}
		}
		catch(Throwable t) {
			// errors are ignored
		}
	}
	
	/**
	 * Unlike add and get, this runs when caching is disabled, and then drops the whole cache.
	 */
	public void removeSearchResults(Map<String, Object> searchCriteria) {
		HttpSession session = request.getSession();
		if (session != null) {
			@SuppressWarnings("unchecked")
			Map<SearchCacheKey, SearchCacheEntry> cache = (Map<SearchCacheKey, SearchCacheEntry>)session.getAttribute(ATTRIBUTE_NAME);
			if (cache != null) {
				// if search cache is no longer enabled then remove it
				if (!searchCacheEnabled) {
					session.removeAttribute(ATTRIBUTE_NAME);
				}
				else {
					// remove cache entry
					SearchCacheKey key = new SearchCacheKey(searchCriteria);
					cache.remove(key);

					// if necessary then prune based on size limit
					if (isSizeLimited() && cache.size() > searchCacheLimit) {
						pruneLeastRecentlyAccessed(cache, searchCacheLimit);
					}

					// save cache to session attribute
					// (remove cache attribute if the cache is now empty)
					if (cache.isEmpty()) {
						session.removeAttribute(ATTRIBUTE_NAME);
					}
					else {
						session.setAttribute(ATTRIBUTE_NAME, cache);
					}
				}
			}
		}
	}
	
	private SearchCache() {
		IConfigurationService configurationService = ServiceLoader.load(IConfigurationService.class);
		IConfigurationProperties configurationProperties = configurationService.getConfig(ConfigurationCategory.REST);
		
		searchCacheEnabled = getSearchCacheEnabled(configurationProperties);
		searchCacheLimit = getSearchCacheLimit(configurationProperties);
		searchCacheTimeout = getSearchCacheTimeout(configurationProperties);
		
		request = null;
	}
	
	private boolean getSearchCacheEnabled(IConfigurationProperties configurationProperties) {
		return configurationProperties.getValue(SEARCH_CACHE_ENABLED_KEY, SEARCH_CACHE_ENABLED_DEFAULT);
	}
	
	private int getSearchCacheLimit(IConfigurationProperties configurationProperties) {
		int searchCacheLimit = configurationProperties.getValue(SEARCH_CACHE_LIMIT_KEY, SEARCH_CACHE_LIMIT_DEFAULT);
		// A negative limit becomes 0, which means unlimited.
		if (searchCacheLimit < 0) {
			searchCacheLimit = SEARCH_CACHE_LIMIT_UNLIMITED;
		}
		
		return searchCacheLimit;
	}
	
	private int getSearchCacheTimeout(IConfigurationProperties configurationProperties) {
		int searchCacheTimeout = configurationProperties.getValue(SEARCH_CACHE_TIMEOUT_KEY, SEARCH_CACHE_TIMEOUT_DEFAULT);
		// A negative timeout becomes 0, which means no expiry.
		if (searchCacheTimeout < 0) {
			searchCacheTimeout = SEARCH_CACHE_TIMEOUT_UNLIMITED;
		}
		
		return searchCacheTimeout;
	}
	
	private boolean isSizeLimited() {
		return searchCacheLimit != SEARCH_CACHE_LIMIT_UNLIMITED;
	}
	
	private boolean isTimeoutLimited() {
		return searchCacheTimeout != SEARCH_CACHE_TIMEOUT_UNLIMITED;
	}
	
	private void prune(Map<SearchCacheKey, SearchCacheEntry> cache, Date cutoff) {
		Set<SearchCacheKey> cacheKeySet = cache.keySet();
		if (cacheKeySet != null) {
			// copy the keys to a list so entries can be removed from the cache while iterating
			List<SearchCacheKey> cacheKeyList = new ArrayList<SearchCacheKey>(cacheKeySet);
			SearchCacheKey cacheKey;
			SearchCacheEntry cacheEntry;
			
			// from least to most recently accessed, removing stale entries
			for (int i = 0; i < cacheKeyList.size(); i++) {
				cacheKey = cacheKeyList.get(i);
				if (cacheKey != null) {
					cacheEntry = cache.get(cacheKey);
					if (cacheEntry != null) {
						Date lastAccessDate = cacheEntry.getLastAccessDate();
						if (lastAccessDate == null) {
							// remove entries without last access date
							cache.remove(cacheKey);
						}
						else {
							// Stopping at the first fresh entry is only correct while entries stay
							// ordered by access date.
							if (lastAccessDate.compareTo(cutoff) < 0) {
								// last access date is before the cutoff date
								cache.remove(cacheKey);
							}
							else {
								// stop on first found that is within the cutoff, short-circuit
								// since all others will also be within cutoff
								i = cacheKeyList.size();
							}
						}
					}
				}
			}
		}
	}
	
	private void pruneLeastRecentlyAccessed(Map<SearchCacheKey, SearchCacheEntry> cache, int maxSize) {
		// maxSize 0 is reached only as limit - 1 with a limit of 1, because a limit of 0 never
		// prunes.
		if (maxSize == 0) {
			// remove all cache entries if max size limit is zero
			cache.clear();
		}
		else {
			Set<SearchCacheKey> cacheKeySet = cache.keySet();
			if (cacheKeySet != null) {
				// copy the keys to a list so entries can be removed from the cache while iterating
				List<SearchCacheKey> cacheKeyList = new ArrayList<SearchCacheKey>(cacheKeySet);
				SearchCacheKey cacheKey;
				
				// remove the earliest entries until the cache is at or below max size
				for (int i = 0; i < cacheKeyList.size() && cache.size() > maxSize; i++) {
					cacheKey = cacheKeyList.get(i);
					if (cacheKey != null) {
						cache.remove(cacheKey);
					}
				}
			}
		}
	}
}
