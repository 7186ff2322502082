// Stand-in for the host server's API: only the members that 002_rest calls.
package com.ibm.isim.services.api.search;

/**
 * The account search used for password changes (the accounts whose password the current user
 * may change); 002_rest only uses the members of {@link ISearchService}.
 *
 * @param <T> the model type found, IAccount
 */
public interface IAccountSearchService<T> extends ISearchService<T> {
}
