/*
 * Keeps running per-KPI figures over aggregated time steps: a sum and a count of positive values,
 * the highest value, and the lowest positive value. The processor calls addValues once per
 * aggregated batch, then reads the getters when it writes the report summary.
 */
package com.obmelix.starface.callboard.calllist.logic;

import com.obmelix.starface.callboard.calllist.model.CallListAggregation;
import com.obmelix.starface.callboard.calllist.model.KPI;

import java.time.LocalDateTime;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections15.map.LinkedMap;

public class CallListSummarizer {

	/**
	 * For each KPI, the key counts the steps with a positive value and the value holds their sum.
	 */
	private final Map<KPI, SimpleEntry<Long, Long>> total;
	/**
	 * Counts every step added, including steps whose values are all zero.
	 */
	private long cnt = 0;
	private final Map<KPI, Long> highest;
	/**
	 * A 0 here means no positive value has been seen yet for that KPI.
	 */
	private final Map<KPI, Long> lowest;

	public CallListSummarizer(List<KPI> selectedKPI) {
		this.total = selectedKPI.stream().collect(Collectors.toMap(
			kpi -> kpi,
			kpi -> new SimpleEntry<Long, Long>(0L, 0L)
		));
		this.highest = selectedKPI.stream().collect(Collectors.toMap(
			kpi -> kpi,
			kpi -> 0L
		));
		this.lowest = selectedKPI.stream().collect(Collectors.toMap(
			kpi -> kpi,
			kpi -> 0L
		));
	}

	public void addValues(LinkedMap<LocalDateTime, CallListAggregation> summaries) {
		new ArrayList<>(summaries.values()).forEach(summary -> {
			addTotal(summary);
			addHighest(summary);
			addLowest(summary);
			cnt++;
		});
	}

	private void addTotal(CallListAggregation summary) {
		this.total.replaceAll((kpi, value) -> {
			long oldCnt = value.getKey();
			long oldVal = value.getValue();

			long newValue = summary.getValue(kpi);
			if (newValue > 0) {
				oldCnt++;
				oldVal += newValue;
			}

			return new SimpleEntry<Long, Long>(oldCnt, oldVal);
		});
	}

	private void addHighest(CallListAggregation summary) {
		this.highest.replaceAll((kpi, value) -> {
			long newVal = summary.getValue(kpi);
			return newVal > value ? newVal : value;
		});
	}

	private void addLowest(CallListAggregation summary) {
		this.lowest.replaceAll((kpi, value) -> {
			long newVal = summary.getValue(kpi);
			// Zero values are skipped: for inputs 5, 0 and 3, lowest goes 5, stays 5, then becomes
			// 3.
			if (value == 0 && newVal > 0) {
				return newVal;
			}
			return newVal > 0 && newVal < value ? newVal : value;
		});
	}

	/**
	 * The kpi must be one of the selected KPIs, because the maps hold no other keys.
	 */
	public long getTotal(KPI kpi) {
		return this.total.get(kpi).getValue();
	}

	public long getHighest(KPI kpi) {
		return this.highest.get(kpi);
	}

	public long getLowest(KPI kpi) {
		return this.lowest.get(kpi);
	}

	/**
	 * For step values 10, 0 and 20, this KPI averages 30/2 = 15 over the steps with a positive
	 * value, while the other KPIs average 30/3 = 10 over every step.
	 */
	public double getAverage(KPI kpi) {
		if (kpi.equals(KPI.DURATION_EXT_TO_AGENT_ANSWERED)) {
			return (double) this.total.get(kpi).getValue() / this.total.get(kpi).getKey();
		}
		return (double) this.total.get(kpi).getValue() / this.cnt;
	}
}
