/*
 * Computes call-centre key figures from a list of call-list rows and turns them into text for
 * report columns. Each constant of the enum filters the rows with its own rule and then counts
 * them. The duration constant instead sums call durations in seconds and prints them as hours,
 * minutes and seconds through a shared Joda-Time formatter. Every constant also supplies a label
 * in German, English or French. getHeader builds a header row from a leading period column plus
 * the label of each chosen KPI, so callers can line up each header cell with the matching
 * getResultAsString value.
 */
package com.obmelix.starface.callboard.calllist.model;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

/**
 * Each constant gives its own body for the five abstract methods declared after the constant list,
 * so a KPI is chosen as a value and asked for its figure, its text and its label. getResult only
 * streams and filters the given list and never changes it. Nearly every count applies to incoming
 * or outgoing rows a test on service id, answered flag or ring duration. A null list fails inside
 * stream() with a NullPointerException. An empty list gives 0, or "00:00:00" for the duration KPI.
 */
public enum KPI {

    /*
     * General
     */

    CALLS_ANSWERED_FROM_QUEUE {
        // Counts in one pass the incoming, answered rows whose service id is 13. For example, the
        // rows (incoming, answered, 13), (incoming, answered, 1) and (outgoing, answered, 13) give
        // 1: the second fails the id test and the third fails the direction test.
        @Override
        public long getResult(List<CallListRow> callListRows) { return callListRows.stream()
                .filter(row -> row.isIncoming() && row.isAnswered() && row.getServiceid()==13)
                .count();
        }
        // Gives the same text as format(getResult(rows)), that is, the plain decimal count such as
        // "42", with no grouping or padding.
        @Override
        public String getResultAsString(List<CallListRow> callListRows) { return String.valueOf(getResult(callListRows)); }
        // Formats a count that the caller supplies, for example a value summed over several lists,
        // in the same way as getResultAsString.
        @Override
        public String format(long value) { return String.valueOf(value); }
        // Rounds to two decimals by scaling by 100, rounding to the nearest long and dividing by
        // 100.0. For example, 3.14159 becomes 314.159, then 314, then 3.14. Trailing zeros are not
        // padded, so 2.5 prints "2.5" and 1 prints "1.0".
        @Override
        public String format(double value) { return String.valueOf(Math.round(value*100)/100.0); }
        @Override
        public String toString(Locale locale) {
            // A switch on a null locale throws a NullPointerException. Any locale constant other
            // than DE, EN and FR reaches the default branch and gets the English label.
            switch(locale) {
                case DE: return "Anrufe beantwortet durch Queue";
                case EN: return "Calls answered from queue";
                case FR: return "Appels répondus par file d'attente";
                default: return "Calls answered from queue";
            }
        }
    },

    /**
     * Complement of CALLS_ANSWERED_FROM_QUEUE within incoming answered rows. The two counts always
     * add up to the number of incoming answered rows.
     */
    CALLS_ANSWERED_NOT_QUEUE {
        @Override
        public long getResult(List<CallListRow> callListRows) {
            // The only difference from the constant above is the != 13 test. Any change to the id
            // must be made in both places, or a row could be counted twice or missed.
            return callListRows.stream().filter(row -> row.isIncoming() && row.isAnswered() && row.getServiceid()!=13).count();
        }
        @Override
        public String getResultAsString(List<CallListRow> callListRows) { return String.valueOf(getResult(callListRows)); }
        @Override
        public String format(long value) { return String.valueOf(value); }
        @Override
        public String format(double value) { return String.valueOf(Math.round(value*100)/100.0); }
        @Override
        public String toString(Locale locale) {
            switch(locale) {
                case DE: return "Anrufe beantwortet nicht Queue";
                case EN: return "Calls answered not from queue";
                case FR: return "Appels répondus non de la file d'attente";
                default: return "Calls answered not from queue";
            }
        }
    },

    /**
     * Incoming rows with service id 13 that were not answered. Together with the three
     * neighbouring constants, it places each incoming row in exactly one of four cells: answered
     * or not, crossed with id 13 or not.
     */
    CALLS_UNANSWERED_FROM_QUEUE {
        @Override
        public long getResult(List<CallListRow> callListRows) {
            // The negated isAnswered is the only change from CALLS_ANSWERED_FROM_QUEUE, so the two
            // counts add up to all incoming rows with id 13.
            return callListRows.stream().filter(row -> row.isIncoming() && !row.isAnswered() && row.getServiceid()==13).count();
        }
        @Override public String getResultAsString(List<CallListRow> callListRows) { return String.valueOf(getResult(callListRows));}
        @Override public String format(long value) { return String.valueOf(value);}
        @Override public String format(double value) { return String.valueOf(Math.round(value*100)/100.0);}
        @Override
        public String toString(Locale locale) {
            switch(locale) {
                case DE: return "Anrufe unbeantwortet an Queue";
                case EN: return "Calls unanswered from queue";
                case FR: return "Appels sans réponse à la file d'attente";
                default: return "Calls unanswered from queue";
            }
        }
    },

    CALLS_UNANSWERED_NOT_QUEUE {
        @Override
        public long getResult(List<CallListRow> callListRows) {
            // The fourth cell of the split. Adding the four general counts gives the number of
            // incoming rows; outgoing rows are never counted here.
            return callListRows.stream().filter(row -> row.isIncoming() && !row.isAnswered() && row.getServiceid()!=13).count();
        }
        @Override public String getResultAsString(List<CallListRow> callListRows) { return String.valueOf(getResult(callListRows));}
        @Override public String format(long value) { return String.valueOf(value);}
        @Override public String format(double value) { return String.valueOf(Math.round(value*100)/100.0);}
        @Override
        public String toString(Locale locale) {
            switch(locale) {
                case DE: return "Anrufe unbeantwortet nicht an Queue";
                case EN: return "Calls unanswered not from queue";
                case FR: return "Appels sans réponse pas de file d'attente";
                default: return "Calls unanswered not from queue";
            }
        }
    },

    /*
     * General: Quality
     */
    CALLS_ANSWERED_BEFORE_5 {
        // The BEFORE thresholds use a strict less-than on ring duration, so they are cumulative.
        // If answered rows with id 13 rang for 3, 7 and 12 seconds, BEFORE_5 is 1, BEFORE_10 is 2,
        // BEFORE_15 is 3 and BEFORE_30 is 3.
        @Override
        public long getResult(List<CallListRow> callListRows) {
            // A row that rang exactly 5 seconds fails the < 5 test here and is counted by
            // CALLS_ANSWERED_AFTER_5 instead.
            return callListRows.stream().filter(row -> row.isIncoming() && row.isAnswered() && row.getServiceid()==13 && row.getRingdurationseconds()<5).count();
        }
        @Override public String getResultAsString(List<CallListRow> callListRows) { return String.valueOf(getResult(callListRows));}
        @Override public String format(long value) { return String.valueOf(value);}
        @Override public String format(double value) { return String.valueOf(Math.round(value*100)/100.0);}
        @Override
        public String toString(Locale locale) {
            switch(locale) {
                case DE: return "Anrufe beantwortet bevor 5 sec.";
                case EN: return "Calls answered before 5 sec.";
                case FR: return "Appels répondus avant 5 sec.";
                default: return "Calls answered before 5 sec.";
            }
        }
    },

    CALLS_ANSWERED_BEFORE_10 {
        @Override
        public long getResult(List<CallListRow> callListRows) {
            // Same filter as BEFORE_5 with the threshold raised to 10. Every row counted by
            // BEFORE_5 is counted here as well, so this value is never smaller.
            return callListRows.stream().filter(row -> row.isIncoming() && row.isAnswered() && row.getServiceid()==13 && row.getRingdurationseconds()<10).count();
        }
        @Override public String getResultAsString(List<CallListRow> callListRows) { return String.valueOf(getResult(callListRows));}
        @Override public String format(long value) { return String.valueOf(value);}
        @Override public String format(double value) { return String.valueOf(Math.round(value*100)/100.0);}
        @Override
        public String toString(Locale locale) {
            switch(locale) {
                case DE: return "Anrufe beantwortet bevor 10 sec.";
                case EN: return "Calls answered before 10 sec.";
                case FR: return "Appels répondus avant 10 sec.";
                default: return "Calls answered before 10 sec.";
            }
        }
    },

    CALLS_ANSWERED_BEFORE_15 {
        @Override
        public long getResult(List<CallListRow> callListRows) {
            // A threshold of 15 seconds. Like all the BEFORE constants, it only looks at incoming,
            // answered rows with service id 13.
            return callListRows.stream().filter(row -> row.isIncoming() && row.isAnswered() && row.getServiceid()==13 && row.getRingdurationseconds()<15).count();
        }
        @Override public String getResultAsString(List<CallListRow> callListRows) { return String.valueOf(getResult(callListRows));}
        @Override public String format(long value) { return String.valueOf(value);}
        @Override public String format(double value) { return String.valueOf(Math.round(value*100)/100.0);}
        @Override
        public String toString(Locale locale) {
            switch(locale) {
                case DE: return "Anrufe beantwortet bevor 15 sec.";
                case EN: return "Calls answered before 15 sec.";
                case FR: return "Appels répondus avant 15 sec.";
                default: return "Calls answered before 15 sec.";
            }
        }
    },

    CALLS_ANSWERED_BEFORE_30 {
        @Override
        public long getResult(List<CallListRow> callListRows) {
            // The widest answered window. Rows that rang for 30 seconds or more move to
            // CALLS_ANSWERED_AFTER_30.
            return callListRows.stream().filter(row -> row.isIncoming() && row.isAnswered() && row.getServiceid()==13 && row.getRingdurationseconds()<30).count();
        }
        @Override
        public String getResultAsString(List<CallListRow> callListRows) { return String.valueOf(getResult(callListRows)); }
        @Override
        public String format(long value) { return String.valueOf(value); }
        @Override
        public String format(double value) { return String.valueOf(Math.round(value*100)/100.0); }
        @Override
        public String toString(Locale locale) {
            switch(locale) {
                case DE: return "Anrufe beantwortet bevor 30 sec.";
                case EN: return "Calls answered before 30 sec.";
                case FR: return "Appels répondus avant 30 sec.";
                default: return "Calls answered before 30 sec.";
            }
        }
    },

    /**
     * Same ring-duration buckets, but over unanswered rows with id 13. Here the ring duration is
     * how long the call rang before it ended without an answer.
     */
    CALLS_UNANSWERED_BEFORE_5 {
        @Override
        public long getResult(List<CallListRow> callListRows) {
            // Strict < 5, cumulative like the answered BEFORE set. For unanswered rings of 2, 8
            // and 40 seconds this gives 1, and BEFORE_10 gives 2.
            return callListRows.stream().filter(row -> row.isIncoming() && !row.isAnswered() && row.getServiceid()==13 && row.getRingdurationseconds()<5).count();
        }
        @Override
        public String getResultAsString(List<CallListRow> callListRows) { return String.valueOf(getResult(callListRows)); }
        @Override
        public String format(long value) { return String.valueOf(value); }
        @Override
        public String format(double value) { return String.valueOf(Math.round(value*100)/100.0); }
        @Override
        public String toString(Locale locale) {
            switch(locale) {
                case DE: return "Anrufe unbeantwortet bevor 5 sec.";
                case EN: return "Calls unanswered before 5 sec.";
                case FR: return "Appels sans réponse avant 5 sec.";
                default: return "Calls unanswered before 5 sec.";
            }
        }
    },

    CALLS_UNANSWERED_BEFORE_10 {
        @Override
        public long getResult(List<CallListRow> callListRows) {
            // Includes every row counted by CALLS_UNANSWERED_BEFORE_5, plus the rows that rang
            // from 5 up to 9 seconds.
            return callListRows.stream().filter(row -> row.isIncoming() && !row.isAnswered() && row.getServiceid()==13 && row.getRingdurationseconds()<10).count();
        }
        @Override
        public String getResultAsString(List<CallListRow> callListRows) { return String.valueOf(getResult(callListRows)); }
        @Override
        public String format(long value) { return String.valueOf(value); }
        @Override
        public String format(double value) { return String.valueOf(Math.round(value*100)/100.0); }
        @Override
        public String toString(Locale locale) {
            switch(locale) {
                case DE: return "Anrufe unbeantwortet bevor 10 sec.";
                case EN: return "Calls unanswered before 10 sec.";
                case FR: return "Appels sans réponse avant 10 sec.";
                default: return "Calls unanswered before 10 sec.";
            }
        }
    },

    CALLS_UNANSWERED_BEFORE_15 {
        @Override
        public long getResult(List<CallListRow> callListRows) {
            // A threshold of 15 seconds over the same unanswered rows with id 13.
            return callListRows.stream().filter(row -> row.isIncoming() && !row.isAnswered() && row.getServiceid()==13 && row.getRingdurationseconds()<15).count();
        }
        @Override
        public String getResultAsString(List<CallListRow> callListRows) { return String.valueOf(getResult(callListRows)); }
        @Override
        public String format(long value) { return String.valueOf(value); }
        @Override
        public String format(double value) { return String.valueOf(Math.round(value*100)/100.0); }
        @Override
        public String toString(Locale locale) {
            switch(locale) {
                case DE: return "Anrufe unbeantwortet bevor 15 sec.";
                case EN: return "Calls unanswered before 15 sec.";
                case FR: return "Appels sans réponse avant 15 sec.";
                default: return "Calls unanswered before 15 sec.";
            }
        }
    },

    CALLS_UNANSWERED_BEFORE_30 {
        @Override
        public long getResult(List<CallListRow> callListRows) {
            // With rings of 2, 8 and 40 seconds this gives 2, because the 40-second row fails the
            // < 30 test.
            return callListRows.stream().filter(row -> row.isIncoming() && !row.isAnswered() && row.getServiceid()==13 && row.getRingdurationseconds()<30).count();
        }
        @Override
        public String getResultAsString(List<CallListRow> callListRows) { return String.valueOf(getResult(callListRows)); }
        @Override
        public String format(long value) { return String.valueOf(value); }
        @Override
        public String format(double value) { return String.valueOf(Math.round(value*100)/100.0); }
        @Override
        public String toString(Locale locale) {
            switch(locale) {
                case DE: return "Anrufe unbeantwortet bevor 30 sec.";
                case EN: return "Calls unanswered before 30 sec.";
                case FR: return "Appels sans réponse avant 30 sec.";
                default: return "Calls unanswered before 30 sec.";
            }
        }
    },

    /**
     * Uses >= on the same threshold as its BEFORE partner, so BEFORE_n plus AFTER_n always equals
     * CALLS_ANSWERED_FROM_QUEUE. With rings of 3, 7 and 12 seconds, AFTER_5 is 2, AFTER_10 is 1,
     * AFTER_15 is 0 and AFTER_30 is 0.
     */
    CALLS_ANSWERED_AFTER_5 {
        @Override
        public long getResult(List<CallListRow> callListRows) {
            // A ring of exactly 5 seconds is counted here, because the boundary belongs to the
            // AFTER side.
            return callListRows.stream().filter(row -> row.isIncoming() && row.isAnswered() && row.getServiceid()==13 && row.getRingdurationseconds()>=5).count();
        }
        @Override public String getResultAsString(List<CallListRow> callListRows) { return String.valueOf(getResult(callListRows));}
        @Override public String format(long value) { return String.valueOf(value);}
        @Override public String format(double value) { return String.valueOf(Math.round(value*100)/100.0);}
        @Override
        public String toString(Locale locale) {
            switch(locale) {
                case DE: return "Anrufe beantwortet nach 5 sec.";
                case EN: return "Calls answered after 5 sec.";
                case FR: return "Appels répondus après 5 sec.";
                default: return "Calls answered after 5 sec.";
            }
        }
    },

    CALLS_ANSWERED_AFTER_10 {
        @Override
        public long getResult(List<CallListRow> callListRows) {
            // Never larger than AFTER_5, since any ring of 10 seconds or more also passes the >= 5
            // test.
            return callListRows.stream().filter(row -> row.isIncoming() && row.isAnswered() && row.getServiceid()==13 && row.getRingdurationseconds()>=10).count();
        }
        @Override public String getResultAsString(List<CallListRow> callListRows) { return String.valueOf(getResult(callListRows));}
        @Override public String format(long value) { return String.valueOf(value);}
        @Override public String format(double value) { return String.valueOf(Math.round(value*100)/100.0);}
        @Override
        public String toString(Locale locale) {
            switch(locale) {
                case DE: return "Anrufe beantwortet nach 10 sec.";
                case EN: return "Calls answered after 10 sec.";
                case FR: return "Appels répondus après 10 sec.";
                default: return "Calls answered after 10 sec.";
            }
        }
    },

    CALLS_ANSWERED_AFTER_15 {
        @Override
        public long getResult(List<CallListRow> callListRows) {
            // Together with BEFORE_15, this places each answered row with id 13 in exactly one of
            // the two.
            return callListRows.stream().filter(row -> row.isIncoming() && row.isAnswered() && row.getServiceid()==13 && row.getRingdurationseconds()>=15).count();
        }
        @Override public String getResultAsString(List<CallListRow> callListRows) { return String.valueOf(getResult(callListRows));}
        @Override public String format(long value) { return String.valueOf(value);}
        @Override public String format(double value) { return String.valueOf(Math.round(value*100)/100.0);}
        @Override
        public String toString(Locale locale) {
            switch(locale) {
                case DE: return "Anrufe beantwortet nach 15 sec.";
                case EN: return "Calls answered after 15 sec.";
                case FR: return "Appels répondus après 15 sec.";
                default: return "Calls answered after 15 sec.";
            }
        }
    },

    CALLS_ANSWERED_AFTER_30 {
        @Override
        public long getResult(List<CallListRow> callListRows) {
            // Counts only the longest waits among answered rows with id 13.
            return callListRows.stream().filter(row -> row.isIncoming() && row.isAnswered() && row.getServiceid()==13 && row.getRingdurationseconds()>=30).count();
        }
        @Override public String getResultAsString(List<CallListRow> callListRows) { return String.valueOf(getResult(callListRows));}
        @Override public String format(long value) { return String.valueOf(value);}
        @Override public String format(double value) { return String.valueOf(Math.round(value*100)/100.0);}
        @Override
        public String toString(Locale locale) {
            switch(locale) {
                case DE: return "Anrufe beantwortet nach 30 sec.";
                case EN: return "Calls answered after 30 sec.";
                case FR: return "Appels répondus après 30 sec.";
                default: return "Calls answered after 30 sec.";
            }
        }
    },

    /**
     * The unanswered mirror of the AFTER set. BEFORE_n plus AFTER_n equals
     * CALLS_UNANSWERED_FROM_QUEUE for each threshold n.
     */
    CALLS_UNANSWERED_AFTER_5 {
        @Override
        public long getResult(List<CallListRow> callListRows) {
            // With unanswered rings of 2, 8 and 40 seconds this gives 2, AFTER_10 and AFTER_15
            // give 1, and AFTER_30 gives 1.
            return callListRows.stream().filter(row -> row.isIncoming() && !row.isAnswered() && row.getServiceid()==13 && row.getRingdurationseconds()>=5).count();
        }
        @Override public String getResultAsString(List<CallListRow> callListRows) { return String.valueOf(getResult(callListRows));}
        @Override public String format(long value) { return String.valueOf(value);}
        @Override public String format(double value) { return String.valueOf(Math.round(value*100)/100.0);}
        @Override
        public String toString(Locale locale) {
            switch(locale) {
                case DE: return "Anrufe unbeantwortet nach 5 sec.";
                case EN: return "Calls unanswered after 5 sec.";
                case FR: return "Appels sans réponse après 5 sec.";
                default: return "Calls unanswered after 5 sec.";
            }
        }
    },

    CALLS_UNANSWERED_AFTER_10 {
        @Override
        public long getResult(List<CallListRow> callListRows) {
            // The >= 10 test means a row that rang exactly 10 seconds counts here, not in
            // UNANSWERED_BEFORE_10.
            return callListRows.stream().filter(row -> row.isIncoming() && !row.isAnswered() && row.getServiceid()==13 && row.getRingdurationseconds()>=10).count();
        }
        @Override public String getResultAsString(List<CallListRow> callListRows) { return String.valueOf(getResult(callListRows));}
        @Override public String format(long value) { return String.valueOf(value);}
        @Override public String format(double value) { return String.valueOf(Math.round(value*100)/100.0);}
        @Override
        public String toString(Locale locale) {
            switch(locale) {
                case DE: return "Anrufe unbeantwortet nach 10 sec.";
                case EN: return "Calls unanswered after 10 sec.";
                case FR: return "Appels sans réponse après 10 sec.";
                default: return "Calls unanswered after 10 sec.";
            }
        }
    },

    CALLS_UNANSWERED_AFTER_15 {
        @Override
        public long getResult(List<CallListRow> callListRows) {
            // A threshold of 15 seconds over unanswered rows with id 13.
            return callListRows.stream().filter(row -> row.isIncoming() && !row.isAnswered() && row.getServiceid()==13 && row.getRingdurationseconds()>=15).count();
        }
        @Override public String getResultAsString(List<CallListRow> callListRows) { return String.valueOf(getResult(callListRows));}
        @Override public String format(long value) { return String.valueOf(value);}
        @Override public String format(double value) { return String.valueOf(Math.round(value*100)/100.0);}
        @Override
        public String toString(Locale locale) {
            switch(locale) {
                case DE: return "Anrufe unbeantwortet nach 15 sec.";
                case EN: return "Calls unanswered after 15 sec.";
                case FR: return "Appels sans réponse après 15 sec.";
                default: return "Calls unanswered after 15 sec.";
            }
        }
    },

    CALLS_UNANSWERED_AFTER_30 {
        @Override
        public long getResult(List<CallListRow> callListRows) {
            // Counts unanswered rows with id 13 that rang for at least 30 seconds.
            return callListRows.stream().filter(row -> row.isIncoming() && !row.isAnswered() && row.getServiceid()==13 && row.getRingdurationseconds()>=30).count();
        }
        @Override public String getResultAsString(List<CallListRow> callListRows) { return String.valueOf(getResult(callListRows));}
        @Override public String format(long value) { return String.valueOf(value);}
        @Override public String format(double value) { return String.valueOf(Math.round(value*100)/100.0);}
        @Override
        public String toString(Locale locale) {
            switch(locale) {
                case DE: return "Anrufe unbeantwortet nach 30 sec.";
                case EN: return "Calls unanswered after 30 sec.";
                case FR: return "Appels sans réponse après 30 sec.";
                default: return "Calls unanswered after 30 sec.";
            }
        }
    },

    /*
     * Calls: Types
     */
    AGENT_TO_INT {
        @Override
        public long getResult(List<CallListRow> callListRows) {
            // Outgoing rows with service id 1, with no answered test, so calls that were not
            // answered are counted too. INT_TO_AGENT uses the same id for incoming rows, so the
            // two together count every row with id 1.
            return callListRows.stream().filter(row->!row.isIncoming() && row.getServiceid()==1).count();
        }
        @Override public String getResultAsString(List<CallListRow> callListRows) { return String.valueOf(getResult(callListRows)); }
        @Override public String format(long value) { return String.valueOf(value); }
        @Override public String format(double value) { return String.valueOf(Math.round(value*100)/100.0); }
        @Override
        public String toString(Locale locale) {
            switch(locale) {
                case DE: return "Ausgehende interne Anrufe von Agent";
                case EN: return "Outgoing internal calls from agent";
                case FR: return "Appels internes sortants de l'agent";
                default: return "Outgoing internal calls from agent";
            }
        }
    },

    AGENT_TO_EXT {
        @Override
        public long getResult(List<CallListRow> callListRows) {
            // Outgoing rows with service id 3. There is no incoming counterpart for this id in the
            // enum.
            return callListRows.stream().filter(row->!row.isIncoming() && row.getServiceid()==3).count();
        }
        @Override public String getResultAsString(List<CallListRow> callListRows) { return String.valueOf(getResult(callListRows)); }
        @Override public String format(long value) { return String.valueOf(value); }
        @Override public String format(double value) { return String.valueOf(Math.round(value*100)/100.0); }
        @Override
        public String toString(Locale locale) {
            switch(locale) {
                case DE: return "Ausgehende externe Anrufe von Agent";
                case EN: return "Outgoing external calls from agent";
                case FR: return "Appels externes sortants de l'agent";
                default: return "Outgoing external calls from agent";
            }
        }
    },

    INT_TO_AGENT {
        @Override
        public long getResult(List<CallListRow> callListRows) {
            // Incoming rows with service id 1, whether answered or not.
            return callListRows.stream().filter(row->row.isIncoming() && row.getServiceid()==1).count();
        }
        @Override public String getResultAsString(List<CallListRow> callListRows) { return String.valueOf(getResult(callListRows)); }
        @Override public String format(long value) { return String.valueOf(value); }
        @Override public String format(double value) { return String.valueOf(Math.round(value*100)/100.0); }
        @Override
        public String toString(Locale locale) {
            switch(locale) {
                case DE: return "Eingehende interne Anrufe zu Agent";
                case EN: return "Incoming internal calls to agent";
                case FR: return "Appels internes entrants à l'agent";
                default: return "Incoming internal calls to agent";
            }
        }
    },

    EXT_TO_AGENT {
        @Override
        public long getResult(List<CallListRow> callListRows) {
            // Selected by the external callback flag instead of a service id, so incoming rows
            // with id 13 can be counted here and also in the queue counts. The two chained filters
            // have the same effect as joining the tests with &&.
            return callListRows.stream()
                    .filter(row -> row.isIncoming())
                    .filter(row->row.isCallbacknumberextern())
                    .count();

        }
        @Override public String getResultAsString(List<CallListRow> callListRows) { return String.valueOf(getResult(callListRows)); }
        @Override public String format(long value) { return String.valueOf(value); }
        @Override public String format(double value) { return String.valueOf(Math.round(value*100)/100.0); }
        @Override
        public String toString(Locale locale) {
            switch(locale) {
                case DE: return "Extern zu Agent";
                case EN: return "Extern to Agent";
                case FR: return "Externe à l'agent";
                default: return "Extern to Agent";
            }
        }
    },

    EXT_TO_AGENT_ANSWERED {
        @Override
        public long getResult(List<CallListRow> callListRows) {
            // Adds an answered test to EXT_TO_AGENT, so this value is never larger than that
            // count.
            return callListRows.stream()
                    .filter(row -> row.isIncoming())
                    .filter(row->row.isCallbacknumberextern())
                    .filter(row->row.isAnswered())
                    .count();

        }
        @Override public String getResultAsString(List<CallListRow> callListRows) { return String.valueOf(getResult(callListRows)); }
        @Override public String format(long value) { return String.valueOf(value); }
        @Override public String format(double value) { return String.valueOf(Math.round(value*100)/100.0); }
        @Override
        public String toString(Locale locale) {
            switch(locale) {
                case DE: return "Beantwortet Extern zu Agent";
                case EN: return "Answered Extern to Agent";
                case FR: return "Réponse externe à l'agent";
                default: return "Answered Extern to Agent";
            }
        }
    },

    DURATION_EXT_TO_AGENT_ANSWERED {
        // Unlike the counting constants, this one returns seconds, so its text goes through
        // formatSeconds. The service-id exclusions apply only here: a row with id 17 still counts
        // in EXT_TO_AGENT_ANSWERED but adds no time. The long sum wraps silently on overflow.
        @Override
        public long getResult(List<CallListRow> callListRows) {
            // sum of call durations, rows with service ids 17, 18 and 19 excluded
            return callListRows.stream()
                    .filter(row -> row.isIncoming())
                    .filter(row->row.isCallbacknumberextern())
                    .filter(row->row.isAnswered())
                    .filter(callListRow -> callListRow.getServiceid() != 17)
                    .filter(callListRow -> callListRow.getServiceid() != 18)
                    .filter(callListRow -> callListRow.getServiceid() != 19)
                    .mapToLong(row -> row.getCalldurationseconds()).sum();
        }
        // For a total of 3725 seconds this gives "01:02:05". String.valueOf of a String gives the
        // same text back.
        @Override public String getResultAsString(List<CallListRow> callListRows) { return String.valueOf(formatSeconds(getResult(callListRows))); }
        @Override public String format(long value) { return String.valueOf(formatSeconds(value)); }
        // The cast drops the fraction instead of rounding, so 59.9 prints "00:00:59".
        @Override public String format(double value) { return String.valueOf(formatSeconds((long)value)); }
        @Override
        public String toString(Locale locale) {
            // The labels include the HH:mm:ss pattern so a reader of the column knows its unit.
            // Every other KPI shows a plain number.
            switch(locale) {
                case DE: return "Dauer Extern zu Agent beantwortet (HH:mm:ss)";
                case EN: return "Duration answered Extern to Agent (HH:mm:ss)";
                case FR: return "Durée de la réponse externe à l'agent (HH:mm:ss)";
                default: return "Duration answered Extern to Agent (HH:mm:ss)";
            }
        }
    },

    TRANSFER_FROM_OTHER {
        @Override
        public long getResult(List<CallListRow> callListRows) {
            // Incoming rows marked as transferred. TRANSFER_TO_OTHER takes the outgoing ones, so
            // each transferred row is counted by exactly one of the two.
            return callListRows.stream().filter(row -> (row.isIncoming() && row.isTransferred())).count();
        }
        @Override public String getResultAsString(List<CallListRow> callListRows) { return String.valueOf(getResult(callListRows)); }
        @Override public String format(long value) { return String.valueOf(value); }
        @Override public String format(double value) { return String.valueOf(Math.round(value*100)/100.0); }
        @Override
        public String toString(Locale locale) {
            switch(locale) {
                case DE: return "";
                case EN: return "Transfer from other";
                case FR: return "";
                default: return "";
            }
        }
    },
    TRANSFER_TO_OTHER {
        @Override
        public long getResult(List<CallListRow> callListRows) {
            // Outgoing transferred rows, whether answered or not.
            return callListRows.stream()
                    .filter(row -> (!row.isIncoming() && row.isTransferred()))
                    .count();
        }
        @Override public String getResultAsString(List<CallListRow> callListRows) { return String.valueOf(getResult(callListRows)); }
        @Override public String format(long value) { return String.valueOf(value); }
        @Override public String format(double value) { return String.valueOf(Math.round(value*100)/100.0); }
        @Override
        public String toString(Locale locale) {
            switch(locale) {
                case DE: return "";
                case EN: return "Transfer to other";
                case FR: return "";
                default: return "";
            }
        }
    },
    CALLS_WITH_BACKUP {
        @Override
        public long getResult(List<CallListRow> callListRows) { return 0; }
        @Override public String getResultAsString(List<CallListRow> callListRows) { return String.valueOf(getResult(callListRows)); }
        @Override public String format(long value) { return String.valueOf(value); }
        @Override public String format(double value) { return String.valueOf(Math.round(value*100)/100.0); }
        @Override
        public String toString(Locale locale) {
            switch(locale) {
                case DE: return "";
                case EN: return "Calls with backup";
                case FR: return "";
                default: return "";
            }
        }
    },
    HUNG_UP_BY_USER {
        @Override
        public long getResult(List<CallListRow> callListRows) { return 0; }
        @Override public String getResultAsString(List<CallListRow> callListRows) { return String.valueOf(getResult(callListRows)); }
        @Override public String format(long value) { return String.valueOf(value); }
        @Override public String format(double value) { return String.valueOf(Math.round(value*100)/100.0); }
        @Override
        public String toString(Locale locale) {
            switch(locale) {
                case DE: return "";
                case EN: return "Calls hung up by agent";
                case FR: return "";
                default: return "";
            }
        }
    },
    CALLS_ON_HOLD {
        @Override
        public long getResult(List<CallListRow> callListRows) { return 0; }
        @Override public String getResultAsString(List<CallListRow> callListRows) { return String.valueOf(getResult(callListRows)); }
        @Override public String format(long value) { return String.valueOf(value); }
        @Override public String format(double value) { return String.valueOf(Math.round(value*100)/100.0); }
        @Override
        public String toString(Locale locale) {
            switch(locale) {
                case DE: return "";
                case EN: return "Calls put on hold";
                case FR: return "";
                default: return "";
            }
        }
    }
    /**
     * The semicolon ends the constant list. Everything below is shared by all constants.
     */
    ;

    /**
     * Declared abstract, so every constant must override each of these five methods. A new
     * constant without them will not compile.
     */
    public abstract long getResult(List<CallListRow> callListRows);
    public abstract String getResultAsString(List<CallListRow> callListRows);
    /**
     * Lets a caller render a value it has computed in the same unit as getResultAsString: a plain
     * count for most KPIs, or HH:mm:ss for the duration KPI.
     */
    public abstract String format(long value);
    public abstract String format(double value);
    public abstract String toString(Locale locale);

    /**
     * Builds a header row whose cells match getResultAsString values taken in the same order of
     * kpis, after a leading period column.
     */
    public static List<String> getHeader(List<KPI> kpis, Locale locale) {
        List<String> kpiHeader = new ArrayList<>();
        // This switch has no default branch. For a locale constant other than DE, EN or FR, no
        // period column is added and the row is one cell shorter. A null locale throws a
        // NullPointerException here.
        switch(locale) {
            case DE: kpiHeader.add("Zeitraum"); break;
            case EN: kpiHeader.add("Timespan"); break;
            case FR: kpiHeader.add("Période"); break;
        }
        // Keeps the order of kpis and repeats duplicates. An empty kpis list leaves only the
        // period label.
        kpiHeader.addAll(kpis.stream().map(kpi -> kpi.toString(locale)).collect(Collectors.toList()));
        return kpiHeader;
    }

    /**
     * Built once and shared. Each field is padded to two digits and printed even when it is zero,
     * so 0 seconds prints "00:00:00". The field is set after the enum constants, but it is only
     * read when formatSeconds is called, which happens after the class has been initialised.
     */
    private static final PeriodFormatter PERIOD_FORMATTER = new PeriodFormatterBuilder()
            .printZeroAlways()
            .minimumPrintedDigits(2)
            .appendHours()
            .appendSeparator(":")
            .printZeroAlways()
            .minimumPrintedDigits(2)
            .appendMinutes()
            .appendSeparator(":")
            .printZeroAlways()
            .minimumPrintedDigits(2)
            .appendSeconds()
            .toFormatter();

    /**
     * Converts seconds to milliseconds because the Joda Period(long) constructor takes a
     * millisecond duration. That constructor fills only the time fields, so hours are not folded
     * into days: 90000 seconds prints "25:00:00". Multiplying by 1000 overflows a long for inputs
     * above about 9.2 × 10^15 seconds.
     */
    public static String formatSeconds(long seconds) {
        Period period = new Period(seconds * 1000);
        return PERIOD_FORMATTER.print(period);
    }
}
