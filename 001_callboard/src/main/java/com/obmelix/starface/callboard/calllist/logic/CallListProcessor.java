/*
 * Builds an HTML call report for one account and time range by chaining fetch, group, aggregate,
 * gap-fill and summarize stages, where each stage hands its output to the next through a callback
 * and table rows are written as batches arrive. The nested Builder collects every setting and
 * passes it to the private constructor; anything not set keeps its Java default (null, 0 or
 * false), and nothing is validated. The writer must open the document and write the header before
 * rows are produced, and it writes the trailing empty steps, the summary and the closing markup
 * only after fetching has finished.
 */
package com.obmelix.starface.callboard.calllist.logic;

import com.obmelix.starface.callboard.calllist.model.Interval;
import com.obmelix.starface.callboard.calllist.model.KPI;
import com.obmelix.starface.callboard.calllist.model.Locale;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;

public class CallListProcessor {

	private final DataSource dataSource;
	/**
	 * The same start and end bounds go to the fetcher, the step injector and the writer, so the
	 * query, the gap filling and the report heading all cover one range.
	 */
	private final long startMillis;
	private final long endMillis;
	private final Interval interval;
	private final boolean businessHoursOnly;
	/**
	 * The business-hours window goes to both the grouper and the injector, so both work within the
	 * same daily window.
	 */
	private final long businessHoursStart;
	private final long businessHoursEnd;
	private final List<KPI> selectedKPI;
	private final Log log;
	private final String filename;
	private final String reportTitle;
	private final String agentName;
	private final int accountId;
	private final int limit;
	private final Locale locale;
	private String queues;

	private CallListProcessor(DataSource dataSource,
			Log log,
			String filename,
			String reportTitle,
			String queues,
			Interval interval,
			long startMillis,
			long endMillis,
			boolean businessHoursOnly,
			long businessHoursStart,
			long businessHoursEnd,
			List<KPI> selectedKPI,
			String agentName,
			int accountId,
			int limit,
			Locale locale) {
		this.dataSource = dataSource;
		this.log = log;
		this.filename = filename;
		this.reportTitle = reportTitle;
		this.queues = queues;
		this.startMillis = startMillis;
		this.endMillis = endMillis;
		this.interval = interval;
		this.businessHoursOnly = businessHoursOnly;
		this.businessHoursStart = businessHoursStart;
		this.businessHoursEnd = businessHoursEnd;
		this.selectedKPI = selectedKPI;
		this.agentName = agentName;
		this.accountId = accountId;
		this.limit = limit;
		this.locale = locale;
	}

	/**
	 * All stages are built fresh on each call, so the injector's and the summarizer's running
	 * state never carries over from an earlier report.
	 */
	public File process() throws SQLException, IOException {
		CallListFetcher callListFetcher = new CallListFetcher(this.dataSource, this.accountId, this.startMillis, this.endMillis, this.limit);
		CallListGrouper callListGrouper = new CallListGrouper(this.interval, this.businessHoursOnly, this.businessHoursStart, this.businessHoursEnd);
		CallListAggregator callListAggregator = new CallListAggregator(this.selectedKPI);
		MissingStepInjector missingStepInjector = new MissingStepInjector(this.interval, this.startMillis, this.endMillis, this.businessHoursOnly, this.businessHoursStart, this.businessHoursEnd);
		CallListSummarizer callListSummarizer = new CallListSummarizer(this.selectedKPI);
		HtmlReportWriter htmlWriter = new HtmlReportWriter(this.log, this.filename, this.reportTitle, this.agentName, this.queues, this.interval, this.selectedKPI, this.startMillis, this.endMillis, this.locale);

		// The header has to be written before the fetch, because table rows are written from
		// inside the fetch callback as each batch arrives.
		htmlWriter.writeDocStart();
		htmlWriter.writeTableHeader();
		callListFetcher.fetch(callListRows -> {
			callListGrouper.group(callListRows, callListGroupedRows -> {
				callListAggregator.aggregate(callListGroupedRows, aggregatedCalls -> {
					// Each aggregated batch is passed to the injector with writeTable as its sink,
					// and only after that is it added to the summary totals.
					missingStepInjector.inject(aggregatedCalls, htmlWriter::writeTable);
					callListSummarizer.addValues(aggregatedCalls);
				});
			});
		});
		// Runs after fetch returns, so the injector can pass to writeTable whatever steps it still
		// holds once no more data will arrive.
		missingStepInjector.getRemainingEmptySteps(htmlWriter::writeTable);
		htmlWriter.writeSummary(callListSummarizer);
		htmlWriter.writeDocEnd();

		// The writer returns nothing, so the only check that the report was produced is whether a
		// file now exists at the given name.
		File reportFile = new File(this.filename);
		if (!reportFile.exists()) {
			throw new IOException ("Error writing report file " + this.filename);
		}
		return reportFile;
	}


	/**
	 * Every setter returns the builder so calls can be chained; call createCallListProcessor last.
	 */
	public static class Builder {
		private DataSource dataSource;
		private Log log;
		private String filename;
		private String reportTitle;
		private Interval interval;
		private long startMillis;
		private long endMillis;
		private boolean onlyBusinessHours;
		private long businessHoursStartMillis;
		private long businessHoursEndMillis;
		private List<KPI> selectedKPI;
		private String agentName;
		private int accountId;
		private int limit;
		private Locale locale;
		private String queues;

		public Builder withDataSource(DataSource dataSource) {
			this.dataSource = dataSource;
			return this;
		}

		public Builder withLog(Log log) {
			this.log = log;
			return this;
		}

		public Builder withFilename(String filename) {
			this.filename = filename;
			return this;
		}

		public Builder withReportTitle(String reportTitle) {
			this.reportTitle = reportTitle;
			return this;
		}

		public Builder withInterval(Interval interval) {
			this.interval = interval;
			return this;
		}

		public Builder withStartMillis(long startMillis) {
			this.startMillis = startMillis;
			return this;
		}

		public Builder withEndMillis(long endMillis) {
			this.endMillis = endMillis;
			return this;
		}

		public Builder withOnlyBusinessHours(boolean onlyBusinessHours) {
			this.onlyBusinessHours = onlyBusinessHours;
			return this;
		}

		public Builder withBusinessHoursStartMillis(long businessHoursStartMillis) {
			this.businessHoursStartMillis = businessHoursStartMillis;
			return this;
		}

		public Builder withBusinessHoursEndMillis(long businessHoursEndMillis) {
			this.businessHoursEndMillis = businessHoursEndMillis;
			return this;
		}

		public Builder withSelectedKPI(List<KPI> selectedKPI) {
			this.selectedKPI = selectedKPI;
			return this;
		}

		public Builder withAgentName(String agentName) {
			this.agentName = agentName;
			return this;
		}

		public Builder withAccountId(int accountId) {
			this.accountId = accountId;
			return this;
		}

		public Builder withLimit(int limit) {
			this.limit = limit;
			return this;
		}

		public Builder withLocale(Locale locale) {
			this.locale = locale;
			return this;
		}

		/**
		 * Builds the processor from whatever has been set so far, with no checks; fields never set
		 * are passed on as null, 0 or false.
		 */
		public CallListProcessor createCallListProcessor() {
			return new CallListProcessor(
					this.dataSource,
					this.log,
					this.filename,
					this.reportTitle,
					this.queues,
					this.interval,
					this.startMillis,
					this.endMillis,
					this.onlyBusinessHours,
					this.businessHoursStartMillis,
					this.businessHoursEndMillis,
					this.selectedKPI,
					this.agentName,
					this.accountId,
					this.limit,
					this.locale
				);
		}

		public Builder withQueues(String queues) {
			this.queues = queues;
			return this;
		}
	}
}
