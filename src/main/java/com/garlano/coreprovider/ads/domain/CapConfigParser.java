/*
 * Turns JSON cap rules into CapConfig values: parseCap reads one object, parseList walks an array
 * and drops entries that fail, and parseSingle wraps one result in a list. parseArray and
 * parseObject are plain aliases for the list and single forms.
 */
package com.garlano.coreprovider.ads.domain;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CapConfigParser {

  public static final List<CapConfig> parseArray(JSONArray json) {
    return parseList(json);
  }

  public static final List<CapConfig> parseObject(JSONObject json) throws JSONException {
    return parseSingle(json);
  }

  // ===================== Core =====================

  /**
   * Parse a JSON array into a list of CapConfig items, skipping malformed entries.
   */
  public static final List<CapConfig> parseList(JSONArray array) {
    List<CapConfig> result = new ArrayList<>();
    for (int i = 0, n = array.length(); i < n; i++) {
      try {
        CapConfig cap = parseCap(array.getJSONObject(i));
        if (cap != null) result.add(cap);
      } catch (Throwable ignored) {
        // skip malformed item
      }
    }
    return CollectionsKt.toList(result);
  }

  /**
   * Returns null when adUnit is missing or blank, since optString yields an empty string for a
   * missing key. The count, period value and period name are required, so getInt or getString
   * throws JSONException if one is absent. Example: adUnit "all", maxImpressions 3, capPeriodValue
   * 1 and capPeriod "hours" give isAll true, a null unit, 3, 1 and HOURS.
   */
  public static final CapConfig parseCap(JSONObject obj) throws JSONException {
    String adUnit = obj.optString("adUnit");
    if (adUnit == null || StringsKt.isBlank(adUnit)) return null;

    boolean isAll = StringsKt.equals(adUnit, "ALL", true);
    String adUnitValue = isAll ? null : adUnit;

    int maxImpressions = obj.getInt("maxImpressions");
    int capPeriodValue = obj.getInt("capPeriodValue");
    String capPeriod = obj.getString("capPeriod").toUpperCase(Locale.ROOT);

    CapPeriod period;
    switch (capPeriod) {
      case "NO_CAPS":
        period = CapPeriod.NO_CAPS;
        break;
      case "MINUTES":
        period = CapPeriod.MINUTES;
        break;
      case "HOURS":
        period = CapPeriod.HOURS;
        break;
      case "DAYS":
        period = CapPeriod.DAYS;
        break;
      // Any unrecognised period string falls back to NO_CAPS rather than failing.
      default:
        period = CapPeriod.NO_CAPS;
        break;
    }
    return new CapConfig(isAll, adUnitValue, maxImpressions, capPeriodValue, period);
  }

  // ===================== Helpers =====================

  public static final List<CapConfig> parseSingle(JSONObject obj) throws JSONException {
    CapConfig cap = parseCap(obj);
    return cap != null ? CollectionsKt.listOf(cap) : CollectionsKt.emptyList();
  }

}
