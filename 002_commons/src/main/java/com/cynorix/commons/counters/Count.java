/*
 * Keeps a long running total that can be raised, lowered, overwritten or turned into an average or
 * percentage. Before each raise or lower, checkTimeInterval zeroes the total when
 * isWithinTimeInterval returns false. Here that method returns true, so the total is never zeroed;
 * subclasses override it to tie the total to a time window. setCount, setMin and setMax skip the
 * interval check.
 */
package com.cynorix.commons.counters;

public class Count {

	private long count = 0;

	public long getCount() {
		return count;
	}

	public long increment() {
		checkTimeInterval();
		return compute(true, 1);
	}

	public long decrement() {
		checkTimeInterval();
		return compute(false, 1);
	}

	public long increment(long value) {
		checkTimeInterval();
		return compute(true, value);
	}

	public long decrement(long value) {
		checkTimeInterval();
		return compute(false, value);
	}

	/**
	 * Runs under the instance lock so that concurrent updates are not lost, and returns the total
	 * after the change.
	 */
	private synchronized long compute(boolean add, long value) {
		if (add)
			count += value;
		else
			count -= value;
		return count;
	}

	public long setCount(long value) {
		return setValue(value);
	}

	/**
	 * A total of zero counts as unset, so the first value is taken as is. For example, from 0 the
	 * value 50 gives 50, then 30 gives 30, and then 70 leaves 30.
	 */
	public long setMin(long value) {
		if (count == 0 || value < count)
			return setValue(value);
		else
			return count;
	}

	public long setMax(long value) {
		if (value > count)
			return setValue(value);
		else
			return count;
	}

	private synchronized long setValue(long value) {
		count = value;
		return count;
	}

	/**
	 * Checks the interval here, and increment checks it again.
	 */
	public long addCurrCount(long value) {
		checkTimeInterval();
		return increment(value);
	}

	public long subCurrCount(long value) {
		checkTimeInterval();
		return decrement(value);
	}

	public synchronized void reInitCount() {
		count = 0;
	}

	public void computeResponseTime(long startTime) {
		int mSecs = (int) (System.currentTimeMillis() - startTime);
		addCurrCount(mSecs);
	}

	public void addResponseTotalTime(long value) {
		addCurrCount(value);
	}

	/**
	 * Uses integer division. For example, 1050 over 10 gives 105; a total of 0 gives 0.
	 */
	public long getAverage(long total) {
		long currAvg = (total == 0) ? 0 : (count / total);

		return currAvg;
	}

	public int getPercentage(long total) {

		// For example, count 3 over total 8 is 37.5, which is cut to 37.
		return (int) ((total == 0) ? 0 : ((double) count * 100 / (double) total));
	}

	protected void checkTimeInterval() {
		if (!isWithinTimeInterval())
			reInitCount();
	}

	public boolean isWithinTimeInterval() {
		return true;
	}
}
