/*
 * Turns batches of timestamp-keyed call row groups into one CallListAggregation per timestamp and
 * passes them to a consumer. A group's rows can span two successive batches, so the last group of
 * each batch is held in prevSummary and then either merged with the next batch or emitted before
 * it. Calls must come in batch order and finish with an empty batch, or the held group is never
 * emitted.
 */
package com.obmelix.starface.callboard.calllist.logic;

import com.obmelix.starface.callboard.calllist.model.CallListAggregation;
import com.obmelix.starface.callboard.calllist.model.CallListRow;
import com.obmelix.starface.callboard.calllist.model.KPI;

import java.time.LocalDateTime;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.collections15.map.LinkedMap;

public class CallListAggregator {
    private final List<KPI> selectedKPI;
    /**
     * Carries the deferred group from one call to the next; it is null when nothing is held.
     */
    private CallListAggregation prevSummary;

    public CallListAggregator(List<KPI> selectedKPI) {
        this.selectedKPI = selectedKPI;
    }

    /**
     * May remove entries from the passed map, so the caller should not reuse it afterwards.
     */
    public void aggregate(LinkedMap<LocalDateTime, List<CallListRow>> groups, Consumer<LinkedMap<LocalDateTime, CallListAggregation>> consumer) {
        if (groups.size() == 0) {
            if (prevSummary != null) {
                consumer.accept(toMap(prevSummary));
                prevSummary = null;
            }
            return;
        }

        LocalDateTime firstTimeStamp = groups.firstKey();
        // A single group is never emitted at once: it joins the held summary when the timestamps
        // match, otherwise the held summary is emitted and the new group is held in its place.
        if (groups.size() == 1) {
            if (prevSummary == null) {
                prevSummary = new CallListAggregation(selectedKPI, firstTimeStamp);
            }
            if (prevSummary.getTimestamp().equals(firstTimeStamp)) {
                prevSummary.addValues(groups.get(firstTimeStamp));
            } else {
                consumer.accept(toMap(prevSummary));
                prevSummary = new CallListAggregation(selectedKPI, firstTimeStamp, groups.get(firstTimeStamp));
            }
        }

        // Example: groups keyed 10:00, 09:00 and 08:00 arrive while a 10:00 summary is held. The
        // 10:00 rows are merged and removed, and the held summary is emitted. Then 08:00 is taken
        // off and held, and 09:00 is emitted alone.
        if (groups.size() > 1) {
            if (prevSummary != null) {
                if (prevSummary.getTimestamp().equals(firstTimeStamp)) {
                    prevSummary.addValues(groups.get(firstTimeStamp));
                    groups.remove(firstTimeStamp);
                }
                consumer.accept(toMap(prevSummary));
            }

            LocalDateTime lastTimestamp = groups.lastKey();
            List<CallListRow> lastCallListRows = groups.remove(lastTimestamp);
            consumer.accept(summarizeGroups(groups));
            // The aggregation on the last group must be deferred until next iteration
            prevSummary = new CallListAggregation(selectedKPI, lastTimestamp, lastCallListRows);
        }
    }

    private LinkedMap<LocalDateTime, CallListAggregation> toMap(CallListAggregation summary) {
        LinkedMap<LocalDateTime, CallListAggregation> singletonMap = new LinkedMap<>();
        singletonMap.put(summary.getTimestamp(), summary);
        return singletonMap;
    }

    /**
     * Builds one aggregation per remaining entry and keeps the map's order; map keys are already
     * unique, so the merge function never runs.
     */
    private LinkedMap<LocalDateTime, CallListAggregation> summarizeGroups(LinkedMap<LocalDateTime, List<CallListRow>> groups) {
        return groups.entrySet().stream()
                .map(entry -> new CallListAggregation(selectedKPI, entry.getKey(), entry.getValue()))
                .collect(Collectors.toMap(
                        CallListAggregation::getTimestamp,
                        summary -> summary,
                        (oldValue, newValue) -> oldValue,
                        LinkedMap::new
                ));
    }
}
