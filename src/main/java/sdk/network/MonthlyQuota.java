/*
 * Computes how many runs remain in a 30-day window starting at windowStart, given how many have
 * already been used.
 */
package sdk.network;

import java.util.concurrent.TimeUnit;

import kotlin.ranges.RangesKt;

public final class MonthlyQuota {
	public final long currentTime;
	public final int maxCount;
	public final long windowStart;
	public final long windowLength;
	public MonthlyQuota(long currentTime, int maxCount, long windowStart) {
	super();
	this.currentTime = currentTime;
	this.maxCount = maxCount;
	this.windowStart = windowStart;
	this.windowLength = TimeUnit.DAYS.toMillis(30);
	}
	public final boolean hasQuotaLeft(int usedCount) {
	return getRemainingQuota(usedCount) > 0;
	}
	// the quota grows linearly over a 30-day window, reaching maxCount at its end
	public final int getRemainingQuota(int usedCount) {
	double remaining;
	long elapsed = this.currentTime - this.windowStart;
	long clampedElapsed = RangesKt.coerceIn(elapsed, 0L, this.windowLength);
	// A time before windowStart clamps to 0, which counts as day 1. Once the full 30 days have
	// passed, all of maxCount minus usage is available, never below 0.
	if (clampedElapsed >= this.windowLength) {
	remaining = (double) (this.maxCount - usedCount);
	return RangesKt.coerceAtLeast((int) remaining, 0);
	}
	int i = this.maxCount;
	double rate = (double) i / 30.0;
	// Days count from 1. With maxCount 10 and 4.5 days elapsed, day 5.5 gives 10/30 × 5.5 ≈ 1.83,
	// which floors to 1 allowed run.
	double currentDay = ((double) clampedElapsed / ((double) TimeUnit.DAYS.toMillis(1))) + 1.0;
	double unlimitedSpeedtests = Math.floor(rate * currentDay);
	int limitedSpeedtests = RangesKt.coerceAtMost((int) unlimitedSpeedtests, i);
	return RangesKt.coerceAtLeast(limitedSpeedtests - usedCount, 0);
	}
}
