/*
 * Holds a month key and a day count, compared by value.
 */
package com.garlano.ituner.usagetracker

data class DayUsage(val monthKey: Int, val dayCount: Long)
