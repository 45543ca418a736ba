/*
 * Keeps one Long total per selected KPI plus a timestamp; totals are either computed from a list
 * of rows at construction or start at zero and grow through repeated addValues calls.
 */
package com.obmelix.starface.callboard.calllist.model;

import edu.emory.mathcs.backport.java.util.Collections;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class CallListAggregation {

    private final Map<KPI, Long> values;
    
    private LocalDateTime timestamp;
    private static final CallListAggregation emptySummary = new CallListAggregation(Collections.emptyList(), null);

    public CallListAggregation(List<KPI> selectedKPI, LocalDateTime timestamp, List<CallListRow> callListRows) {
        this.timestamp = timestamp;
        // Collectors.toMap throws IllegalStateException when the same KPI appears twice in
        // selectedKPI.
        values = selectedKPI.stream().collect(Collectors.toMap(kpi -> kpi, kpi -> kpi.getResult(callListRows)));
    }
    
    public CallListAggregation(List<KPI> selectedKPI, LocalDateTime timestamp) {
        values = selectedKPI.stream().collect(Collectors.toMap(kpi -> kpi, kpi -> 0L));
        this.timestamp = timestamp;
    }

    public void addValues(List<CallListRow> callListRows) {
        // Only KPIs given at construction are updated, so a total of 3 plus a batch result of 2
        // becomes 5.
        values.replaceAll((kpi, old) -> old + kpi.getResult(callListRows));
    }

    public Long getValue(KPI kpi) {
        // Unselected KPIs read as 0, as does every KPI on emptySummary.
        return values.getOrDefault(kpi, 0L);
    }

    public LocalDateTime getTimestamp() {
        return timestamp;
    }
    
    public static CallListAggregation emptySummary() {
        return emptySummary;
    }
}
