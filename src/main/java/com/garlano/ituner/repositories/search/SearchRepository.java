/*
 * Runs search queries against the API client, either remotely for a single result or locally
 * against the app database for a list. Both paths collapse whitespace in the query and attach the
 * app id, the stored country and the device's primary locale. Blank queries return early without
 * any API call. Search statistics are forwarded to the API client, with the search type mapped to
 * its API value.
 */
package com.garlano.ituner.repositories.search;

import androidx.core.os.ConfigurationCompat;

import com.garlano.ituner.AppServices;
import com.garlano.ituner.application.AppConfig;
import com.garlano.ituner.preference.AppPreferences;
import com.garlano.mytuner.dataprovider.api.ApiClient;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class SearchRepository implements SearchDataSource {
    public static final SearchRepository INSTANCE = new SearchRepository();

    @Override
    public SearchResult search(String query, String source) {
        // A query that is empty or only whitespace yields an empty SearchResult rather than null;
        // only a non-blank query can come back null from searchRemote.
        if (StringsKt.isBlank(query)) {
            return new SearchResult();
        }
        return searchRemote(query, source);
    }

    @Override
    public List searchAll(String query, String source) {
        if (StringsKt.isBlank(query)) {
            // Blank queries give an empty list, and the database is never touched.
            return CollectionsKt.emptyList();
        }
        return searchLocal(query, source);
    }

    @Override
    public void reportSearch(String query, int resultCount, SearchType searchType, long durationMs) {
        String appId = AppConfig.INSTANCE.getAppId();
        // The search type is converted by SearchTypeMapper before it is sent.
        ApiClient.INSTANCE.reportSearch(appId, query, resultCount, SearchTypeMapper.toApiValue(searchType), durationMs);
    }

    public final SearchResult searchRemote(String query, String source) {
        // Collapse runs of whitespace into single spaces
        String cleanedQuery = new Regex("\\s+").replace(query, " ");
        // Leading and trailing whitespace are not trimmed, only shortened: "  jazz   fm " is sent
        // as " jazz fm ".
        ApiClient.SearchResultResponse apiResult = ApiClient.INSTANCE.searchRemote(
                cleanedQuery,
                AppConfig.INSTANCE.getAppId(),
                AppPreferences.INSTANCE.getCountry(),
                getLanguageCode(),
                source
        );

        // A null API response passes straight through as null, so callers of search must handle
        // null for non-blank queries.
        if (apiResult == null) {
            return null;
        }

        return new SearchResult(
                apiResult.getTitle(),
                apiResult.getSubtitle(),
                apiResult.getUrl()
        );
    }

    public final List searchLocal(String query, String source) {
        // Uses the same whitespace normalization as searchRemote, so both paths send the same
        // query text.
        String cleanedQuery = new Regex("\\s+").replace(query, " ");
        return ApiClient.INSTANCE.searchLocal(
                AppServices.Companion.getInstance().getDatabase(),
                cleanedQuery,
                AppConfig.INSTANCE.getAppId(),
                AppPreferences.INSTANCE.getCountry(),
                getLanguageCode(),
                source
        );
    }

    public final String getLanguageCode() {
        // Takes the first locale of the app's current configuration; Locale.toString gives forms
        // such as "en_US", or just "en" when no country is set.
        return ConfigurationCompat.getLocales(AppServices.Companion.getInstance().getResources().getConfiguration())
                .get(0).toString();
    }
}
