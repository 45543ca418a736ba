/*
 * Splits one batch of call rows into time buckets and passes the buckets to a consumer, newest
 * first. Each row's bucket key is its start time adjusted with the interval's adjuster. Buckets
 * outside business hours can optionally be dropped.
 */
package com.obmelix.starface.callboard.calllist.logic;

import com.obmelix.starface.callboard.calllist.model.CallListRow;
import com.obmelix.starface.callboard.calllist.model.Interval;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.collections15.map.LinkedMap;

public class CallListGrouper {
    private final Interval interval;
    private final boolean businessHoursOnly;
    private final LocalTime businessHoursStart;
    private final LocalTime businessHoursEnd;

    public CallListGrouper(Interval interval, boolean businessHoursOnly, long businessHoursStart, long businessHoursEnd) {
        this.interval = interval;
        this.businessHoursOnly = businessHoursOnly;
        // Only the time of day of the given business-hour millis is kept.
        this.businessHoursStart = Interval.toLocalDateTime(businessHoursStart).toLocalTime();
        this.businessHoursEnd = Interval.toLocalDateTime(businessHoursEnd).toLocalTime();
    }

    public void group(List<CallListRow> callInfos, Consumer<LinkedMap<LocalDateTime, List<CallListRow>>> consumer) {
        // Rows are sorted newest first before grouping, and groupingBy keeps that order inside
        // each list. The buckets are then re-sorted by key in descending order, and the LinkedMap
        // keeps that order. groupingBy yields unique keys, so the merge function never runs.
        LinkedMap<LocalDateTime, List<CallListRow>> groupedCallList = callInfos.
                stream().
                sorted(Comparator.comparingLong(CallListRow::getStarttime).reversed()).
                collect(Collectors.groupingBy((CallListRow item) -> Interval.toLocalDateTime(item.getStarttime()).with(interval.getAdjusterFrom()))).entrySet().
                stream().
                filter(this::isWithinBusinessHours).
                sorted(Collections.reverseOrder(Map.Entry.comparingByKey())).
                collect(Collectors.toMap(
                        Map.Entry::getKey,
                        Map.Entry::getValue,
                        (oldValue, newValue) -> oldValue,
                        LinkedMap::new
                ));

        consumer.accept(groupedCallList);
    }

    /**
     * Tests the bucket key, not each row. Both bounds are inclusive, so with 08:00–17:00 a 17:00
     * bucket passes and a 17:30 bucket does not. If the start is after the end, no bucket passes.
     */
    final boolean isWithinBusinessHours(Map.Entry<LocalDateTime, List<CallListRow>> entry) {
        if (businessHoursOnly) {
            LocalTime time = entry.getKey().toLocalTime();
            return !time.isBefore(businessHoursStart) && !time.isAfter(businessHoursEnd);
        }
        return true;
    }
}
