/*
 * Builds a display list by wrapping each item as a StationListItem and, when AdManager allows ads,
 * inserting AdItem entries at regular gaps. insertAdsFromStart calls insertAds with spanCount 0,
 * which selects the list layout. The result is a copy made with toList.
 */
package com.tordato.countryradios.base.adapters.utils;

import com.garlano.ituner.ad.AdManager;
import com.garlano.ituner.ad.natives.NativeAdView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

public abstract class ListAdInserter {
    public static final List<ListItem> insertAds(Function0 adProvider, List items, int spanCount, int adSpanSize, int itemsBetweenAds) {
        if (items.isEmpty()) {
            return CollectionsKt.emptyList();
        }
        ArrayList listItems = new ArrayList();
        Iterator it = items.iterator();
        while (it.hasNext()) {
            listItems.add(new ListItem.StationListItem(it.next()));
        }
        if (!AdManager.Companion.shouldShowAds()) {
            return CollectionsKt.toList(listItems);
        }
        boolean isGrid = spanCount > 0;
        int firstAdPosition = isGrid ? spanCount : 1;
        // size is the index of the last ad to try, so at most size + 1 ads go in. An
        // itemsBetweenAds of 0 throws ArithmeticException here. For example, 7 items with
        // itemsBetweenAds 3 give size 2.
        int size = listItems.size() / itemsBetweenAds;
        int adIndex = 0;
        if (size >= 0) {
            while (true) {
                // The provider is called before the bounds check, so a view made on a pass that
                // then breaks is never inserted.
                NativeAdView nativeAdView = (NativeAdView) adProvider.invoke();
                // In list mode with 7 items and a gap of 3, the ads land at 1, 5 and 9. Position 9
                // equals the list size at that point, so that ad is appended.
                int position = (adIndex * itemsBetweenAds) + adIndex + firstAdPosition;
                if (isGrid) {
                    // Column where the ad's span would end; move the ad back when it overflows the row
                    int lastColumn = ((position + ((adSpanSize - 1) * adIndex)) % spanCount) + (adSpanSize - 1);
                    // For example, with spanCount 3, adSpanSize 2 and a gap of 3, the second ad
                    // starts at 7. lastColumn is (8 % 3) + 1 = 3, so the ad moves back one place
                    // to 6.
                    if (lastColumn >= spanCount) {
                        position -= (lastColumn - spanCount) + 1;
                    }
                }
                if (position > listItems.size()) {
                    break;
                }
                listItems.add(position, new ListItem.AdItem(nativeAdView));
                if (adIndex == size) {
                    break;
                }
                adIndex++;
            }
        }
        return CollectionsKt.toList(listItems);
    }

    public static final List<ListItem> insertAdsFromStart(Function0 adProvider, List items, int adSpanSize, int itemsBetweenAds) {
        // adSpanSize is read only in the grid branch, so it has no effect here.
        return insertAds(adProvider, items, 0, adSpanSize, itemsBetweenAds);
    }
}
