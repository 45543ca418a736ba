/*
 * Defines a fixed set of time buckets, from five minutes to one year, and does all bucket
 * arithmetic on wall-clock LocalDateTime values. Each constant supplies three adjusters: one snaps
 * a date-time down to the start of its bucket, one moves it to the start of the next bucket, and
 * one to the start of the previous bucket. Each constant also builds ascending and descending step
 * lists and step counts on top of those adjusters. The shared methods at the bottom convert epoch
 * milliseconds to and from LocalDateTime in the system default time zone. Every millisecond entry
 * point first converts, then applies a constant's adjuster, then converts back, so results depend
 * on the JVM's default zone.
 */
package com.obmelix.starface.callboard.calllist.model;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjuster;
import java.time.temporal.TemporalAdjusters;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static java.time.temporal.ChronoUnit.DAYS;
import static java.time.temporal.ChronoUnit.MINUTES;
import static java.time.temporal.ChronoUnit.MONTHS;
import static java.time.temporal.ChronoUnit.WEEKS;
import static java.time.temporal.ChronoUnit.YEARS;

/**
 * Every constant overrides the same abstract methods with its own bucket length. Its From and To
 * adjusters must agree on bucket boundaries, because the step methods divide the distance between
 * a From result and a To result by that length.
 */
public enum Interval {



    /**
     * Five-minute buckets aligned to the hour: minute / 5 * 5 floors by integer division, so
     * 13:07:42.5 becomes 13:05:00.000.
     */
    MINS_5 {
        @Override
        public TemporalAdjuster getAdjusterFrom() {
            // LocalDateTime.from throws DateTimeException when the temporal passed in lacks date
            // or time fields, such as a plain LocalDate.
            return dateTime -> LocalDateTime.from(dateTime)
                    .withMinute(LocalDateTime.from(dateTime).getMinute() / 5 * 5)
                    .withSecond(0)
                    .withNano(0);
        }

        @Override
        public TemporalAdjuster getAdjusterTo() {
            // Floors and then adds one bucket, so a time already on a boundary still moves
            // forward: both 13:05:00 and 13:07 become 13:10:00.
            return dateTime -> LocalDateTime.from(dateTime)
                    .withMinute(LocalDateTime.from(dateTime).getMinute() / 5 * 5)
                    .withSecond(0)
                    .withNano(0)
                    .plusMinutes(5);
        }

        @Override
        public TemporalAdjuster getAdjusterPrev() {
            // Floors and then subtracts one bucket: 13:07 gives 13:00, and 13:00 gives 12:55. At
            // 00:02 the subtraction crosses midnight to 23:55 of the previous day.
            return dateTime -> LocalDateTime.from(dateTime)
                    .withMinute(LocalDateTime.from(dateTime).getMinute() / 5 * 5)
                    .withSecond(0)
                    .withNano(0)
                    .plusMinutes(-5);
        }

        @Override
        public List<LocalDateTime> getStepsBetween(LocalDateTime from, LocalDateTime to) {
            // Snapping from down and to up to the end of its bucket makes the range whole buckets,
            // with the bucket holding to included. From 13:07 to 13:20 becomes 13:05 to 13:25,
            // giving 20 / 5 = 4 steps: 13:05, 13:10, 13:15, 13:20.
            from = from.with(getAdjusterFrom());
            to = to.with(getAdjusterTo());
            // Stream.iterate is endless, so the limit alone ends it. If to lies more than one
            // bucket before from, the minute count is negative and limit throws
            // IllegalArgumentException; a count of zero gives an empty list.
            return Stream.iterate(from, date -> date.plusMinutes(5))
                    .limit(MINUTES.between(from, to)/5)
                    .collect(Collectors.toList());
        }

        // Snaps both ends exactly as getStepsBetween does, so for a forward range the count equals
        // that list's size; a reversed range returns a negative number here instead of throwing.
        @Override
        public long getNumStepsBetween(LocalDateTime from, LocalDateTime to) {
            from = from.with(getAdjusterFrom());
            to = to.with(getAdjusterTo());
            return MINUTES.between(from, to)/5;
        }

        // Starts at the bucket holding from and walks backwards: numSteps 3 from 13:07 gives
        // 13:05, 13:00, 12:55. Zero gives an empty list, and a negative value makes limit throw
        // IllegalArgumentException.
        @Override
        public List<LocalDateTime> getStepsDesc(LocalDateTime from, long numSteps) {
            from = from.with(getAdjusterFrom());
            return Stream.iterate(from, date -> date.plusMinutes(-5))
                    .limit(numSteps)
                    .collect(Collectors.toList());
        }

        @Override
        public String toString(final Locale locale) {
            // Any Locale constant other than DE, EN and FR falls to the English label; a null
            // locale makes the enum switch throw NullPointerException.
            switch (locale) {
                case DE: return "5 Minuten";
                case EN: return "5 minutes";
                case FR: return "5 minutes";
                default: return "5 minutes";
            }
        }
    },

    /**
     * Ten-minute buckets on the same scheme as MINS_5: 13:27 floors to 13:20, its To is 13:30 and
     * its Prev is 13:10.
     */
    MINS_10 {
        @Override
        public TemporalAdjuster getAdjusterFrom() {
            return dateTime -> LocalDateTime.from(dateTime)
                    .withMinute(LocalDateTime.from(dateTime).getMinute() / 10 * 10)
                    .withSecond(0)
                    .withNano(0);
        }

        @Override
        public TemporalAdjuster getAdjusterTo() {
            return dateTime -> LocalDateTime.from(dateTime)
                    .withMinute(LocalDateTime.from(dateTime).getMinute() / 10 * 10)
                    .withSecond(0)
                    .withNano(0)
                    .plusMinutes(10);
        }

        @Override
        public TemporalAdjuster getAdjusterPrev() {
            return dateTime -> LocalDateTime.from(dateTime)
                    .withMinute(LocalDateTime.from(dateTime).getMinute() / 10 * 10)
                    .withSecond(0)
                    .withNano(0)
                    .plusMinutes(-10);
        }

        @Override
        public List<LocalDateTime> getStepsBetween(LocalDateTime from, LocalDateTime to) {
            from = from.with(getAdjusterFrom());
            to = to.with(getAdjusterTo());
            // From 13:27 to 13:41 snaps to 13:20 and 13:50, so 30 / 10 = 3 steps: 13:20, 13:30,
            // 13:40.
            return Stream.iterate(from, date -> date.plusMinutes(10))
                         .limit(MINUTES.between(from, to)/10)
                         .collect(Collectors.toList());
        }

        @Override
        public long getNumStepsBetween(LocalDateTime from, LocalDateTime to) {
            from = from.with(getAdjusterFrom());
            to = to.with(getAdjusterTo());
            return MINUTES.between(from, to)/10;
        }

        @Override
        public List<LocalDateTime> getStepsDesc(LocalDateTime from, long numSteps) {
            from = from.with(getAdjusterFrom());
            return Stream.iterate(from, date -> date.plusMinutes(-10))
                         .limit(numSteps)
                         .collect(Collectors.toList());
        }

        @Override
        public String toString(final Locale locale) {
            switch (locale) {
                case DE: return "10 Minuten";
                case EN: return "10 minutes";
                case FR: return "10 minutes";
                default: return "10 minutes";
            }
        }
    },

    /**
     * Quarter-hour buckets; 60 is a multiple of 15, so they line up with the hour. 13:50 floors to
     * 13:45, because 50 / 15 = 3 and 3 * 15 = 45.
     */
    MINS_15 {
        @Override
        public TemporalAdjuster getAdjusterFrom() {
            return dateTime -> LocalDateTime.from(dateTime)
                    .withMinute(LocalDateTime.from(dateTime).getMinute() / 15 * 15)
                    .withSecond(0)
                    .withNano(0);
        }

        @Override
        public TemporalAdjuster getAdjusterTo() {
            return dateTime -> LocalDateTime.from(dateTime)
                    .withMinute(LocalDateTime.from(dateTime).getMinute() / 15 * 15)
                    .withSecond(0)
                    .withNano(0)
                    .plusMinutes(15);
        }

        @Override
        public TemporalAdjuster getAdjusterPrev() {
            return dateTime -> LocalDateTime.from(dateTime)
                    .withMinute(LocalDateTime.from(dateTime).getMinute() / 15 * 15)
                    .withSecond(0)
                    .withNano(0)
                    .plusMinutes(-15);
        }

        @Override
        public List<LocalDateTime> getStepsBetween(LocalDateTime from, LocalDateTime to) {
            from = from.with(getAdjusterFrom());
            to = to.with(getAdjusterTo());
            // From 13:50 to 14:05 becomes 13:45 and 14:15, so 30 / 15 = 2 steps: 13:45 and 14:00.
            return Stream.iterate(from, date -> date.plusMinutes(15))
                         .limit(MINUTES.between(from, to)/15)
                         .collect(Collectors.toList());
        }

        @Override
        public long getNumStepsBetween(LocalDateTime from, LocalDateTime to) {
            from = from.with(getAdjusterFrom());
            to = to.with(getAdjusterTo());
            return MINUTES.between(from, to)/15;
        }

        @Override
        public List<LocalDateTime> getStepsDesc(LocalDateTime from, long numSteps) {
            from = from.with(getAdjusterFrom());
            return Stream.iterate(from, date -> date.plusMinutes(-15))
                         .limit(numSteps)
                         .collect(Collectors.toList());
        }

        @Override
        public String toString(final Locale locale) {
            switch (locale) {
                case DE: return "15 Minuten";
                case EN: return "15 minutes";
                case FR: return "15 minutes";
                default: return "15 minutes";
            }
        }
    },

    /**
     * Half-hour buckets: minutes 0 to 29 floor to :00 and minutes 30 to 59 floor to :30.
     */
    MINS_30 {
        @Override
        public TemporalAdjuster getAdjusterFrom() {
            return dateTime -> LocalDateTime.from(dateTime)
                    .withMinute(LocalDateTime.from(dateTime).getMinute() / 30 * 30)
                    .withSecond(0)
                    .withNano(0);
        }

        @Override
        public TemporalAdjuster getAdjusterTo() {
            return dateTime -> LocalDateTime.from(dateTime)
                    .withMinute(LocalDateTime.from(dateTime).getMinute() / 30 * 30)
                    .withSecond(0)
                    .withNano(0)
                    .plusMinutes(30);
        }

        @Override
        public TemporalAdjuster getAdjusterPrev() {
            // 13:50 floors to 13:30 and steps back to 13:00, which matches the toPrevInterval
            // example.
            return dateTime -> LocalDateTime.from(dateTime)
                    .withMinute(LocalDateTime.from(dateTime).getMinute() / 30 * 30)
                    .withSecond(0)
                    .withNano(0)
                    .plusMinutes(-30);
        }

        @Override
        public List<LocalDateTime> getStepsBetween(LocalDateTime from, LocalDateTime to) {
            from = from.with(getAdjusterFrom());
            to = to.with(getAdjusterTo());
            return Stream.iterate(from, date -> date.plusMinutes(30))
                         .limit(MINUTES.between(from, to)/30)
                         .collect(Collectors.toList());
        }

        @Override
        public long getNumStepsBetween(LocalDateTime from, LocalDateTime to) {
            from = from.with(getAdjusterFrom());
            to = to.with(getAdjusterTo());
            return MINUTES.between(from, to)/30;
        }

        @Override
        public List<LocalDateTime> getStepsDesc(LocalDateTime from, long numSteps) {
            from = from.with(getAdjusterFrom());
            return Stream.iterate(from, date -> date.plusMinutes(-30))
                         .limit(numSteps)
                         .collect(Collectors.toList());
        }

        @Override
        public String toString(final Locale locale) {
            switch (locale) {
                case DE: return "30 Minuten";
                case EN: return "30 minutes";
                case FR: return "30 minutes";
                default: return "30 minutes";
            }
        }
    },

    /**
     * Hourly buckets. From and To clear the minutes directly, while Prev keeps the minute
     * division. getMinute() / 60 * 60 is 0 for every minute 0 to 59, so all three agree on the
     * same hour boundary.
     */
    HOUR {
        @Override
        public TemporalAdjuster getAdjusterFrom() {
            return dateTime -> LocalDateTime.from(dateTime)
                    .withMinute(0)
                    .withSecond(0)
                    .withNano(0);
        }

        @Override
        public TemporalAdjuster getAdjusterTo() {
            return dateTime -> LocalDateTime.from(dateTime)
                    .withMinute(0)
                    .withSecond(0)
                    .withNano(0)
                    .plusHours(1);
        }

        @Override
        public TemporalAdjuster getAdjusterPrev() {
            return dateTime -> LocalDateTime.from(dateTime)
                    .withMinute(LocalDateTime.from(dateTime).getMinute() / 60 * 60)
                    .withSecond(0)
                    .withNano(0)
                    .plusMinutes(-60);
        }

        @Override
        public List<LocalDateTime> getStepsBetween(LocalDateTime from, LocalDateTime to) {
            from = from.with(getAdjusterFrom());
            to = to.with(getAdjusterTo());
            // Steps are counted as minutes divided by 60; this is exact because, after snapping,
            // from and to are whole hours apart.
            return Stream.iterate(from, date -> date.plusMinutes(60))
                    .limit(MINUTES.between(from, to)/60)
                    .collect(Collectors.toList());
        }

        @Override
        public long getNumStepsBetween(LocalDateTime from, LocalDateTime to) {
            from = from.with(getAdjusterFrom());
            to = to.with(getAdjusterTo());
            return MINUTES.between(from, to)/60;
        }

        @Override
        public List<LocalDateTime> getStepsDesc(LocalDateTime from, long numSteps) {
            from = from.with(getAdjusterFrom());
            return Stream.iterate(from, date -> date.plusMinutes(-60))
                         .limit(numSteps)
                         .collect(Collectors.toList());
        }

        @Override
        public String toString(final Locale locale) {
            switch (locale) {
                case DE: return "Stündlich";
                case EN: return "Hourly";
                case FR: return "Horaire";
                default: return "Hourly";
            }
        }
    },

    /**
     * Daily buckets start at local midnight: 2020-03-31 13:50 gives From 2020-03-31 00:00, To
     * 2020-04-01 00:00 and Prev 2020-03-30 00:00.
     */
    DAY {
        @Override
        public TemporalAdjuster getAdjusterFrom() {
            return dateTime -> LocalDateTime.from(dateTime)
                    .withHour(0)
                    .withMinute(0)
                    .withSecond(0)
                    .withNano(0);
        }

        @Override
        public TemporalAdjuster getAdjusterTo() {
            return dateTime -> LocalDateTime.from(dateTime)
                    .withHour(0)
                    .withMinute(0)
                    .withSecond(0)
                    .withNano(0)
                    .plusDays(1);
        }

        @Override
        public TemporalAdjuster getAdjusterPrev() {
            return dateTime -> LocalDateTime.from(dateTime)
                    .withHour(0)
                    .withMinute(0)
                    .withSecond(0)
                    .withNano(0)
                    .plusDays(-1);
        }

        @Override
        public List<LocalDateTime> getStepsBetween(LocalDateTime from, LocalDateTime to) {
            from = from.with(getAdjusterFrom());
            to = to.with(getAdjusterTo());
            // DAYS.between counts whole days between the two midnights. From 31 March 13:50 to 2
            // April 08:00 snaps to 31 March and 3 April, giving 3 steps: 31 March, 1 April, 2
            // April.
            return Stream.iterate(from, date -> date.plusDays(1))
                         .limit(DAYS.between(from, to))
                         .collect(Collectors.toList());
        }

        @Override
        public long getNumStepsBetween(LocalDateTime from, LocalDateTime to) {
            from = from.with(getAdjusterFrom());
            to = to.with(getAdjusterTo());
            return DAYS.between(from, to);
        }

        @Override
        public List<LocalDateTime> getStepsDesc(LocalDateTime from, long numSteps) {
            from = from.with(getAdjusterFrom());
            return Stream.iterate(from, date -> date.plusDays(-1))
                         .limit(numSteps)
                         .collect(Collectors.toList());
        }

        @Override
        public String toString(final Locale locale) {
            switch (locale) {
                case DE: return "Täglich";
                case EN: return "Daily";
                case FR: return "Du quotidien";
                default: return "Daily";
            }
        }
    },

    /**
     * Weeks start on Monday whatever the locale.
     */
    WEEK {
        @Override
        public TemporalAdjuster getAdjusterFrom() {
            // next(MONDAY) always moves strictly forward, so subtracting seven days lands on the
            // Monday on or before the input. Tuesday 2020-03-31 goes to 2020-04-06 and then back
            // to 2020-03-30; Monday 2020-03-30 goes to 2020-04-06 and back to itself.
            return dateTime -> LocalDateTime.from(dateTime)
                    .with(TemporalAdjusters.next(DayOfWeek.MONDAY))
                    .minusDays(7)
                    .withHour(0)
                    .withMinute(0)
                    .withSecond(0)
                    .withNano(0);
        }

        @Override
        public TemporalAdjuster getAdjusterTo() {
            // Same Monday snap plus one week, so Sunday 2020-04-05 at 22:00 yields Monday
            // 2020-04-06 00:00.
            return dateTime -> LocalDateTime.from(dateTime)
                    .with(TemporalAdjusters.next(DayOfWeek.MONDAY))
                    .minusDays(7)
                    .withHour(0)
                    .withMinute(0)
                    .withSecond(0)
                    .withNano(0)
                    .plusWeeks(1);

        }

        @Override
        public TemporalAdjuster getAdjusterPrev() {
            return dateTime -> LocalDateTime.from(dateTime)
                    .with(TemporalAdjusters.next(DayOfWeek.MONDAY))
                    .minusDays(7)
                    .withHour(0)
                    .withMinute(0)
                    .withSecond(0)
                    .withNano(0)
                    .plusWeeks(-1);
        }

        @Override
        public List<LocalDateTime> getStepsBetween(LocalDateTime from, LocalDateTime to) {
            from = from.with(getAdjusterFrom());
            to = to.with(getAdjusterTo());
            // Both ends are Monday midnights after snapping, so WEEKS.between is an exact count of
            // the weeks to step through.
            return Stream.iterate(from, date -> date.plusWeeks(1))
                         .limit(WEEKS.between(from, to))
                         .collect(Collectors.toList());
        }

        @Override
        public long getNumStepsBetween(LocalDateTime from, LocalDateTime to) {
            from = from.with(getAdjusterFrom());
            to = to.with(getAdjusterTo());
            return WEEKS.between(from, to);
        }

        @Override
        public List<LocalDateTime> getStepsDesc(LocalDateTime from, long numSteps) {
            from = from.with(getAdjusterFrom());
            return Stream.iterate(from, date -> date.plusWeeks(-1))
                         .limit(numSteps)
                         .collect(Collectors.toList());
        }

        @Override
        public String toString(final Locale locale) {
            switch (locale) {
                case DE: return "Wöchentlich";
                case EN: return "Weekly";
                case FR: return "Hebdomadaire";
                default: return "Weekly";
            }
        }
    },

    /**
     * Monthly buckets start on the first of the month at midnight. plusMonths works on the month
     * field, so every step stays on the first whatever each month's length.
     */
    MONTH {
        @Override
        public TemporalAdjuster getAdjusterFrom() {
            return dateTime -> LocalDateTime.from(dateTime)
                    .with(TemporalAdjusters.firstDayOfMonth())
                    .withHour(0)
                    .withMinute(0)
                    .withSecond(0)
                    .withNano(0);
        }

        @Override
        public TemporalAdjuster getAdjusterTo() {
            return dateTime -> LocalDateTime.from(dateTime)
                    .with(TemporalAdjusters.firstDayOfMonth())
                    .withHour(0)
                    .withMinute(0)
                    .withSecond(0)
                    .withNano(0)
                    .plusMonths(1);
        }

        @Override
        public TemporalAdjuster getAdjusterPrev() {
            return dateTime -> LocalDateTime.from(dateTime)
                    .with(TemporalAdjusters.firstDayOfMonth())
                    .withHour(0)
                    .withMinute(0)
                    .withSecond(0)
                    .withNano(0)
                    .plusMonths(-1);
        }

        @Override
        public List<LocalDateTime> getStepsBetween(LocalDateTime from, LocalDateTime to) {
            from = from.with(getAdjusterFrom());
            to = to.with(getAdjusterTo());
            // From any January 2020 date to any March 2020 date snaps to 2020-01-01 and
            // 2020-04-01, so MONTHS.between gives 3 steps.
            return Stream.iterate(from, date -> date.plusMonths(1))
                         .limit(MONTHS.between(from, to))
                         .collect(Collectors.toList());
        }

        @Override
        public long getNumStepsBetween(LocalDateTime from, LocalDateTime to) {
            from = from.with(getAdjusterFrom());
            to = to.with(getAdjusterTo());
            return MONTHS.between(from, to);
        }

        @Override
        public List<LocalDateTime> getStepsDesc(LocalDateTime from, long numSteps) {
            from = from.with(getAdjusterFrom());
            return Stream.iterate(from, date -> date.plusMonths(-1))
                         .limit(numSteps)
                         .collect(Collectors.toList());
        }

        @Override
        public String toString(final Locale locale) {
            switch (locale) {
                case DE: return "Monatlich";
                case EN: return "Monthly";
                case FR: return "Mensuel";
                default: return "Monthly";
            }
        }
    },

    /**
     * Yearly buckets start on 1 January at midnight: 2020-03-31 gives From 2020-01-01, To
     * 2021-01-01 and Prev 2019-01-01.
     */
    YEAR {
        @Override
        public TemporalAdjuster getAdjusterFrom() {
            return dateTime -> LocalDateTime.from(dateTime)
                    .with(TemporalAdjusters.firstDayOfYear())
                    .withHour(0)
                    .withMinute(0)
                    .withSecond(0)
                    .withNano(0);
        }

        @Override
        public TemporalAdjuster getAdjusterTo() {
            return dateTime -> LocalDateTime.from(dateTime)
                    .with(TemporalAdjusters.firstDayOfYear())
                    .withHour(0)
                    .withMinute(0)
                    .withSecond(0)
                    .withNano(0)
                    .plusYears(1);
        }

        @Override
        public TemporalAdjuster getAdjusterPrev() {
            return dateTime -> LocalDateTime.from(dateTime)
                    .with(TemporalAdjusters.firstDayOfYear())
                    .withHour(0)
                    .withMinute(0)
                    .withSecond(0)
                    .withNano(0)
                    .plusYears(-1);
        }

        @Override
        public List<LocalDateTime> getStepsBetween(LocalDateTime from, LocalDateTime to) {
            from = from.with(getAdjusterFrom());
            to = to.with(getAdjusterTo());
            return Stream.iterate(from, date -> date.plusYears(1))
                         .limit(YEARS.between(from, to))
                         .collect(Collectors.toList());
        }

        @Override
        public long getNumStepsBetween(LocalDateTime from, LocalDateTime to) {
            from = from.with(getAdjusterFrom());
            to = to.with(getAdjusterTo());
            return YEARS.between(from, to);
        }

        @Override
        public List<LocalDateTime> getStepsDesc(LocalDateTime from, long numSteps) {
            from = from.with(getAdjusterFrom());
            return Stream.iterate(from, date -> date.plusYears(-1))
                         .limit(numSteps)
                         .collect(Collectors.toList());
        }

        @Override
        public String toString(final Locale locale) {
            switch (locale) {
                case DE: return "Jährlich";
                case EN: return "Yearly";
                case FR: return "Annuel";
                default: return "Yearly";
            }
        }
    },
    /**
     * The semicolon closes the constant list so that the abstract and shared members can follow.
     */
    ;

    /**
     * Adjuster that floors a date-time to the start of its bucket; the step methods and
     * toCurrentInterval build on it.
     */
    public abstract TemporalAdjuster getAdjusterFrom();
    /**
     * Start of the bucket after the one holding the input, even when the input is already on a
     * boundary.
     */
    public abstract TemporalAdjuster getAdjusterTo();
    /**
     * Start of the bucket before the one holding the input.
     */
    public abstract TemporalAdjuster getAdjusterPrev();
    /**
     * Ascending bucket starts from the bucket holding from through the bucket holding to, both
     * ends included.
     */
    public abstract List<LocalDateTime> getStepsBetween(LocalDateTime from, LocalDateTime to);
    public abstract long getNumStepsBetween(LocalDateTime from, LocalDateTime to);
    /**
     * Converts both epoch values to local date-times in the system default zone, then counts with
     * the constant's own overload.
     */
    public long getNumStepsBetween(final long from, final long to) {
        final LocalDateTime fromDate = toLocalDateTime(from);
        final LocalDateTime toDate   = toLocalDateTime(to);
        return getNumStepsBetween(fromDate, toDate);
    }

    /**
     * Reverses the list built by this call in place, so the latest bucket comes first: 13:05,
     * 13:10, 13:15 becomes 13:15, 13:10, 13:05.
     */
    public List<LocalDateTime> getStepsBetweenDesc(LocalDateTime from, LocalDateTime to) {
        List<LocalDateTime> stepsBetween = getStepsBetween(from, to);
        Collections.reverse(stepsBetween);
        return stepsBetween;
    }

    /**
     * Same reversal for epoch-millisecond bounds; it goes through the long overload of
     * getStepsBetween near the end.
     */
    public List<LocalDateTime> getStepsBetweenDesc(long from, long to) {
        final List<LocalDateTime> stepsBetween = getStepsBetween(from, to);
        Collections.reverse(stepsBetween);
        return stepsBetween;
    }

    /**
     * Returns numSteps bucket starts, counting backwards from the bucket holding from, newest
     * first.
     */
    public abstract List<LocalDateTime> getStepsDesc(LocalDateTime from, long numSteps);
    /**
     * Epoch-millisecond variant; the conversion uses the system default zone.
     */
    public List<LocalDateTime> getStepsDesc(long from, long numSteps) {
        return getStepsDesc(toLocalDateTime(from), numSteps);
    }
    /**
     * Display label for the bucket length in the given language.
     */
    public abstract String toString(final Locale locale);



    /**
     * Finds the current time interval start date time (rounded) for the given timestamp.
     * Example: [2020-03-31 13:50] Returns [2020-03-31 13:30:00:00000] for interval 30 minutes,
     *          [2020-03-31 13:00]                                      for interval one hour,
     *          [2020-03-31 00:00]                                      for interval one day,
     *          [2020-03-30 00:00]                                      for interval one week,
     *          [2020-03-01 00:00]                                      for interval one month,
     *          [2020-01-01 00:00]                                      for interval one year.
     *
     * @param timestamp the date/time to determine the requested interval value from.
     * @return long a time in milliseconds containing the value with the rest cut-off according to the desired length.
     */
    public long toCurrentInterval(final long timestamp) {
        // Conversion, snapping and back-conversion all use the system default zone, so the result
        // is a local bucket start expressed as epoch millis.
        LocalDateTime date = toLocalDateTime(timestamp);
        date = date.with(getAdjusterFrom());
        return Interval.toMillis(date);
    }

    /**
     * Start of the following bucket as epoch millis. With MINS_30, 13:50 gives 14:00, and exactly
     * 13:30 also gives 14:00, because the To adjuster adds a full bucket after flooring.
     */
    public long toNextInterval(final long timestamp) {
        LocalDateTime date = Interval.toLocalDateTime(timestamp);
        date = date.with(getAdjusterTo());
        return Interval.toMillis(date);
    }

    /**
     * Finds the previous time interval start date time (rounded) for the given timestamp.
     * Example: [2020-03-31 13:50] Returns [2020-03-31 13:00:00:00000] for interval 30 minutes,
     *          [2020-03-31 12:00]                                      for interval one hour,
     *          [2020-03-30 00:00]                                      for interval one day,
     *          [2020-02-01 00:00]                                      for interval one month.
     *          [2019-01-01 00:00]                                      for interval one year.
     *
     * @param timestamp the date/time to determine the requested interval value from.
     * @return long a time in milliseconds containing the value with the rest cut-off according to the desired length.
     */
    public long toPrevInterval(final long timestamp) {
        LocalDateTime date = toLocalDateTime(timestamp);
        // The Prev adjuster floors first and then subtracts one bucket, so a timestamp exactly on
        // a boundary still moves back a full bucket: with HOUR, 13:00 gives 12:00.
        date = date.with(getAdjusterPrev());
        return Interval.toMillis(date);
    }

    public long toPrevInterval(final LocalDateTime date) {
        // Converts to millis and back in the system default zone before snapping, so the input is
        // read as a local time in that zone.
        return toPrevInterval(toMillis(date));
    }

    /**
     * Convenience method to translate a timestamp in millis to a LocalDateTime object.
     * @param timestamp       a timestamp.
     * @return LocalDateTime  The {@link LocalDateTime} of the timestamp in the system default time zone.
     */
    public static LocalDateTime toLocalDateTime(final long timestamp) {
        // Goes through java.util.Date to reach an Instant and then applies the system default
        // zone. The zone is read on each call, so changing the JVM default changes later results.
        final Date date = new Date(timestamp);
        final ZoneId defaultZoneId = ZoneId.systemDefault();
        final Instant instant = date.toInstant();
        return instant.atZone(defaultZoneId).toLocalDateTime();
    }

    /**
     * Convenience method to translate a LocalDateTime to milliseconds.
     * @param datetime the datetime to translate.
     * @return the epoch milliseconds of the datetime in the system default time zone.
     */
    public static long toMillis(final LocalDateTime datetime) {
        // A local time inside a daylight-saving gap is moved later by the gap length, and one
        // inside an overlap takes the earlier offset, so toLocalDateTime(toMillis(x)) need not
        // give back x.
        return datetime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * Returns the timestamp for the next step according to this interval.
     *
     * @param timestampCurrentStep  the timestamp of the date to find the next step for.
     * @return long the timestamp for the next step.
     */
    public long getNextIntervalStepMillis(final long timestampCurrentStep) {
        // Gives the same value as toNextInterval: the timestamp is floored to its bucket and one
        // bucket is added, so with MINS_15, 13:35 gives 13:45.
        LocalDateTime nextStepDate = toLocalDateTime(timestampCurrentStep);
        nextStepDate = nextStepDate.with(getAdjusterTo());
        return toMillis(nextStepDate);
    }

    public List<LocalDateTime> getStepsBetween(long from, long to) {
        // Both bounds are converted in the system default zone before the constant's own
        // getStepsBetween snaps them; getStepsBetweenDesc(long, long) relies on this overload.
        return getStepsBetween(toLocalDateTime(from), toLocalDateTime(to));
    }
}
