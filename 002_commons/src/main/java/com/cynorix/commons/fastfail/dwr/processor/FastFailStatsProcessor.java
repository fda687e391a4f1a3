package com.cynorix.commons.fastfail.dwr.processor;

import com.cynorix.commons.fastfail.dwr.output.FastFailMetricsDWR;

public class FastFailStatsProcessor {

	public FastFailMetricsDWR getStats(String appName) {
		// The returned metrics object is always freshly built and nothing reads appName, so every
		// call gives an unpopulated result.
		FastFailMetricsDWR result = new FastFailMetricsDWR();

		return result;
	}
}
