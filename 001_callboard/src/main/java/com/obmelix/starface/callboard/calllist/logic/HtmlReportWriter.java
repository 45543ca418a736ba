/*
 * Writes an HTML report file in steps, and each step opens the file again and closes it before
 * returning. writeDocStart truncates the file, and every other step appends to it, so the calls
 * must run as start, table header, table rows, summary, end. Every row has one leading cell (a
 * timestamp or a label) and then one cell per selected KPI, in selectedKPI order. An IOException
 * is only logged, so a failed step leaves a partial file and later steps still run.
 */
package com.obmelix.starface.callboard.calllist.logic;

import com.obmelix.starface.callboard.calllist.model.CallListAggregation;
import com.obmelix.starface.callboard.calllist.model.Interval;
import com.obmelix.starface.callboard.calllist.model.KPI;
import com.obmelix.starface.callboard.calllist.model.Locale;

import java.io.FileWriter;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections15.map.LinkedMap;
import org.apache.commons.logging.Log;

public class HtmlReportWriter {
	/**
	 * Gives second resolution for the report range and for each row timestamp.
	 */
	private final static DateTimeFormatter DTF = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"); 

	private final Log log;
	private final String file;
	private final String title;
	private final String agentName;
	private String queues;
	private final Interval interval;
	private final List<KPI> selectedKPI;
	private final long start;
	private final long end;
	private final Locale locale;

	public HtmlReportWriter(Log log, String file, String title, String agentName, String queues, Interval interval, List<KPI> selectedKPI, long start, long end, Locale locale) {
		this.log = log;
		this.file = file;
		this.title = title;
		this.agentName = agentName;
		this.queues = queues;
		this.interval = interval;
		this.selectedKPI = selectedKPI;
		this.start = start;
		this.end = end;
		this.locale = locale;
	}

	public void writeDocStart() {
		// Append mode is false, which truncates any earlier content, so this call must come first.
		try (FileWriter pw = new FileWriter(file, false)) {
			String from = DTF.format(Interval.toLocalDateTime(start));
			String to = DTF.format(Interval.toLocalDateTime(end));
			// The interval description is rendered for the report locale before it goes into the
			// header block.
			String intervalString = interval.toString(locale);
			pw.write(HtmlFactory.INSTANCE.getHtmlDocStart(title, agentName, queues, from, to, intervalString, locale));
		} catch (IOException e) {
			log.error(e);
		}
	}

	public void writeTableHeader() {
		List<String> header = KPI.getHeader(selectedKPI, locale);

		// Append mode adds the header row after the open table element written by writeDocStart.
		try (FileWriter pw = new FileWriter(file, true)) {
			pw.append(HtmlFactory.INSTANCE.getTableHeader(header));
		} catch (IOException e) {
			log.error(e);
		}
	}

	/**
	 * LinkedMap keeps insertion order, so rows appear in the order the aggregations were put into
	 * the map. For selected KPIs [A, B], an entry produces the cells [formatted time, A value, B
	 * value].
	 */
	public void writeTable(LinkedMap<LocalDateTime, CallListAggregation> callListSummaries) {
		try (FileWriter pw = new FileWriter(file, true)) {
			for (Map.Entry<LocalDateTime, CallListAggregation> summary : callListSummaries.entrySet()) {
				LocalDateTime localDateTime = summary.getKey();
				CallListAggregation callListSummary = summary.getValue();
				
				List<String> row = new ArrayList<>();
				row.add(DTF.format(localDateTime));
				row.addAll(selectedKPI.stream()
						.map(kpi -> kpi.format(callListSummary.getValue(kpi).longValue()))
						.collect(Collectors.toList()));				

				pw.append(HtmlFactory.INSTANCE.getTableRow(row));
			}
		} catch (IOException e) {
			log.error(e);
		}
	}

	/**
	 * Appends a blank spacer row and then the Total, Min, Max and Average rows, with the labels
	 * and values in bold. One list is reused for all rows, and it is safe to clear because
	 * getTableRow has already turned it into a String.
	 */
	public void writeSummary(CallListSummarizer summarizer) {			
		try (FileWriter pw = new FileWriter(file, true)) {
			List<String> row = new ArrayList<>();
			// The empty first cell plus one empty cell per KPI gives the spacer the same column
			// count as the data rows.
			row.add("");		
			row.addAll(selectedKPI.stream()
					.map(kpi -> "")
					.collect(Collectors.toList()));

			pw.append(HtmlFactory.INSTANCE.getTableRow(row));
			// Clearing the list before the next row stops the cells of the earlier rows from being
			// repeated.
			row.clear();

			row.add("<b>" + getTotalString() + ":</b>");		
			row.addAll(selectedKPI.stream()
					.map(kpi -> "<b>" + kpi.format(summarizer.getTotal(kpi)) + "</b>")
					.collect(Collectors.toList()));

			pw.append(HtmlFactory.INSTANCE.getTableRow(row));
			row.clear();

			row.add("<b>" + getMinimumString() + ":</b>");		
			row.addAll(selectedKPI.stream()
					.map(kpi -> "<b>" + kpi.format(summarizer.getLowest(kpi)) + "</b>")
					.collect(Collectors.toList()));

			pw.append(HtmlFactory.INSTANCE.getTableRow(row));
			row.clear();

			row.add("<b>" + getMaximumString() + ":</b>");		
			row.addAll(selectedKPI.stream()
					.map(kpi -> "<b>" + kpi.format(summarizer.getHighest(kpi)) + "</b>")
					.collect(Collectors.toList()));		

			pw.append(HtmlFactory.INSTANCE.getTableRow(row));
			row.clear();

			row.add("<b>" + getAverageString() + ":</b>");		
			row.addAll(selectedKPI.stream()
					.map(kpi -> "<b>" + kpi.format(summarizer.getAverage(kpi)) + "</b>")
					.collect(Collectors.toList()));		

			pw.append(HtmlFactory.INSTANCE.getTableRow(row));
		} catch (IOException e) {
			log.error(e);
		}
	}

	/**
	 * Returns the label for the total row, falling back to the English text for any Locale
	 * constant not covered by the cases.
	 */
	private String getTotalString() {
		switch (locale) {
		case DE:
			return "Total";
		case EN:
			return "Total";
		case FR:
			return "Total";
		}

		return "Total";
	}

	private String getMinimumString() {
		switch (locale) {
		case DE:
			return "Min";
		case EN:
			return "Min";
		case FR:
			return "Min";
		}

		return "Min";
	}

	private String getMaximumString() {
		switch (locale) {
		case DE:
			return "Max";
		case EN:
			return "Max";
		case FR:
			return "Max";
		}

		return "Max";
	}

	/**
	 * Average is the only summary label that differs by language, and it falls back to English for
	 * other locales.
	 */
	private String getAverageString() {
		switch (locale) {
		case DE:
			return "Durchschnitt";
		case EN:
			return "Average";
		case FR:
			return "Moyenne";
		}

		return "Average";
	}

	/**
	 * Must run last, because it appends the closing tags for the elements left open by
	 * writeDocStart.
	 */
	public void writeDocEnd() {
		try (FileWriter pw = new FileWriter(file, true)) {
			pw.append(HtmlFactory.INSTANCE.getHtmlDocFinish());
		} catch (IOException e) {
			log.error(e);
		}
	}
}
