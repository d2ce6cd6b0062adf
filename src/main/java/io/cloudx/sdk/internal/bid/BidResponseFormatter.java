/*
 * Builds a log-friendly summary of why a bid response carried no bids. describeResponse pulls the
 * response-level nbr code and the per-seat non-bids and passes them to describeNonBids. That
 * method maps each code to a name through errorName and bidStatusName and joins the pieces. It
 * returns null when there is nothing to report.
 */
package io.cloudx.sdk.internal.bid;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;


/**
 * Turns a bid response's {@code nbr} and per-seat non-bid status codes into a single human-readable string,
 * so raw OpenRTB integers don't have to be looked up by hand.
 */
public abstract class BidResponseFormatter {

    /**
     * Maps an OpenRTB non-bid status code to a name; any code not listed, such as 302 or a
     * negative value, yields "Unknown".
     */
    public static String bidStatusName(int i) {
        if (i == 0) return "NoBid";
        if (i == 100) return "Error";
        if (i == 101) return "Timeout";
        if (i == 103) return "BidderUnreachable";
        if (i == 300) return "Rejected";
        if (i == 301) return "BelowFloor";
        if (i == 303) return "CategoryMappingInvalid";
        if (i == 304) return "BelowDealFloor";
        if (i == 351) return "CreativeSizeNotAllowed";
        // The last case is inverted: any value other than 352 that reached here is unlisted, so it
        // returns "Unknown".
        if (i != 352) return "Unknown";
        return "CreativeNotSecure";
    }

    /**
     * Negative values and anything above 10 fall to "Unknown".
     */
    public static String errorName(int i) {
        if (i == 0) return "UnknownError";
        if (i == 1) return "TechnicalError";
        if (i == 2) return "InvalidRequest";
        if (i == 3) return "KnownWebSpider";
        if (i == 4) return "SuspectedNonHumanTraffic";
        if (i == 5) return "ProxyIP";
        if (i == 6) return "UnsupportedDevice";
        if (i == 7) return "BlockedPublisher";
        if (i == 8) return "UnmatchedUser";
        if (i == 9) return "DailyReaderCapMet";
        // Same inverted last case as bidStatusName: only 10 reaches "DailyDomainCapMet".
        if (i != 10) return "Unknown";
        return "DailyDomainCapMet";
    }

    public static String describeResponse(BidResponse bidResponse) {
        // The seat non-bid list from the response is passed straight through, so it must not be
        // null.
        return describeNonBids(bidResponse.getNbr(), bidResponse.getSeatNonBids());
    }

    /**
     * A null nbr adds no NBR part; a null list throws at the isEmpty call.
     */
    public static String describeNonBids(Integer nbr, List<SeatNonBid> list) {
        ArrayList parts = new ArrayList();
        if (nbr != null) {
            int intValue = nbr.intValue();
            parts.add("NBR: " + intValue + " (" + errorName(intValue) + ")");
        }
        // Seats are skipped when the list is empty, so a response with only an nbr gives a single
        // "NBR: ..." part.
        if (!list.isEmpty()) {
            ArrayList seatParts = new ArrayList();
            Iterator seatIterator = list.iterator();
            while (seatIterator.hasNext()) {
                SeatNonBid seatNonBid = (SeatNonBid) seatIterator.next();
                Iterable nonBids = (Iterable) seatNonBid.getNonBids();
                ArrayList entries = new ArrayList();
                Iterator nonBidIterator = nonBids.iterator();
                while (nonBidIterator.hasNext()) {
                    NonBid nonBid = (NonBid) nonBidIterator.next();
                    // Resolved for each entry, so a seat with a null name labels all of its
                    // entries "unknown".
                    String seat = seatNonBid.getSeat();
                    if (seat == null) {
                        seat = "unknown";
                    }
                    String impId = nonBid.getImpId();
                    if (impId == null) impId = "unknown";
                    // For example, seat "a", status 301 and imp "1" give "a=BelowFloor (301) for
                    // 1".
                    entries.add(seat + "=" + bidStatusName(nonBid.getStatusCode()) + " (" + nonBid.getStatusCode() + ") for " + impId);
                }
                seatParts.addAll(entries);
            }
            // Seats whose non-bid lists are all empty add no entries, so the "Seat non-bids" part
            // is left out.
            if (!seatParts.isEmpty()) {
                parts.add("Seat non-bids: " + String.join(", ", seatParts));
            }
        }
        // With nbr 2 and the entry above, the result is "NBR: 2 (InvalidRequest). Seat non-bids:
        // a=BelowFloor (301) for 1".
        String result = String.join(". ", parts);
        // Returns null, not an empty string, when neither part was added, so callers must handle
        // null.
        if (result.length() == 0) {
            return null;
        }
        return result;
    }
}
