package com.obmelix.starface.callboard.calllist.logic;

import com.obmelix.starface.callboard.calllist.model.CallListAggregation;
import com.obmelix.starface.callboard.calllist.model.Interval;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.collections15.map.LinkedMap;

/**
 * Turns a time range into interval steps and hands them to a consumer in chunks, filling missing
 * steps with empty summaries.
 */
public class MissingStepInjector {
    // maximum number of steps handed to the consumer per chunk
    private static final long LIMIT = 3000L;
    private final Interval interval;
    private final long startMillis;
    private final boolean businessHoursOnly;
    private final LocalTime businessHoursStart;
    private final LocalTime businessHoursEnd;
    private long endMillis;

    public MissingStepInjector(Interval interval, long startMillis, long endMillis, boolean businessHoursOnly, long businessHoursStart, long businessHoursEnd) {
        this.interval = interval;
        this.startMillis = startMillis;
        long now = System.currentTimeMillis();
        // End is capped at the current time, so no steps are produced for the future. It is
        // exclusive like the fetched window, so a step starting at the end is not produced.
        this.endMillis = (now > endMillis ? endMillis : now) - 1;
        this.businessHoursOnly = businessHoursOnly;
        // Only the time of day of the business-hour bounds is kept; their date part is dropped.
        this.businessHoursStart = Interval.toLocalDateTime(businessHoursStart).toLocalTime();
        this.businessHoursEnd = Interval.toLocalDateTime(businessHoursEnd).toLocalTime();
    }

    /**
     * Fills the steps between the last aggregated step and the end with the existing
     * aggregations or empty ones, then moves the end before the last aggregated step.
     */
    public void inject(LinkedMap<LocalDateTime, CallListAggregation> aggregation, Consumer<LinkedMap<LocalDateTime, CallListAggregation>> consumer) {
        // With no aggregations, nothing reaches the consumer and endMillis stays unchanged.
        if (aggregation.isEmpty()) {
            return;
        }
        long steps = interval.getNumStepsBetween(Interval.toMillis(aggregation.lastKey()), endMillis);
        for (long i = 0; i < steps; i += LIMIT) {
            long limit = steps - i < LIMIT ? steps - i : LIMIT;
            List<LocalDateTime> stepsDesc = interval.getStepsDesc(endMillis, limit);
            // The merge keeps the first value for a repeated timestamp, and LinkedMap keeps the
            // descending order of stepsDesc. Because of the business-hours filter, a chunk can be
            // smaller than limit or empty, and it is still passed on.
            LinkedMap<LocalDateTime, CallListAggregation> injected = stepsDesc.stream()
                    .filter(this::isWithinBusinessHours)
                    .collect(Collectors.toMap(
                            ts -> ts,
                            ts -> aggregation.getOrDefault(ts, CallListAggregation.emptySummary()), (v1, v2) -> v1, LinkedMap::new));
            consumer.accept(injected);
            // Moves the end to the step before this chunk, so the next chunk goes on with the gap;
            // after the last chunk, later calls start below the aggregated range.
            endMillis = interval.toPrevInterval(stepsDesc.get(stepsDesc.size() - 1));
        }
    }

    public void getRemainingEmptySteps(Consumer<LinkedMap<LocalDateTime, CallListAggregation>> consumer) {
        long steps = interval.getNumStepsBetween(startMillis, endMillis);
        for (long i = 0; i < steps; i += LIMIT) {
            long limit = steps - i < LIMIT ? steps - i : LIMIT;
            List<LocalDateTime> stepsDesc = interval.getStepsDesc(endMillis, limit);
            LinkedMap<LocalDateTime, CallListAggregation> injected = stepsDesc.stream()
                    .filter(this::isWithinBusinessHours)
                    .collect(Collectors.toMap(
                            timestamp -> timestamp,
                            timestamp -> CallListAggregation.emptySummary(), (v1, v2) -> v1, LinkedMap::new));
            consumer.accept(injected);
            endMillis = interval.toPrevInterval(stepsDesc.get(stepsDesc.size() - 1));
        }
    }

    final boolean isWithinBusinessHours(LocalDateTime dateTime) {
        if (businessHoursOnly) {
            LocalTime localTime = dateTime.toLocalTime();
            // Both bounds are inclusive: with 08:00 to 17:00, 17:00 is kept and 17:01 is dropped.
            // If the start is later than the end, no time of day passes.
            return !localTime.isBefore(businessHoursStart) && !localTime.isAfter(businessHoursEnd);
        } else {
            return true;
        }
    }

}
