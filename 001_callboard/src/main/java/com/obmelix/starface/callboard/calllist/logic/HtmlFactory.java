/*
 * Builds an HTML call-list report as separate text pieces that a caller writes out one after
 * another. getHtmlDocStart returns the page head, a block of labelled filter values and the
 * creation time, and leaves a table element open. getTableHeader and getTableRow each return one
 * table row, and getHtmlDocFinish closes the table and the page. The pieces are only valid HTML
 * when written in that order: the start, then the rows, then the finish. Labels are chosen by the
 * Locale switches, and all values are inserted as given.
 */
package com.obmelix.starface.callboard.calllist.logic;

import com.obmelix.starface.callboard.calllist.model.Locale;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public enum HtmlFactory {
	/**
	 * The single enum constant is the one shared instance that every caller reaches through
	 * HtmlFactory.INSTANCE.
	 */
	INSTANCE;
	/**
	 * A single formatter is shared by all users of INSTANCE and gives minute resolution for the
	 * "created at" value.
	 */
	DateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
	/**
	 * The method is synchronized because SimpleDateFormat keeps mutable state while formatting,
	 * and SDF is shared. The result ends inside an open table element, which getHtmlDocFinish
	 * closes later.
	 */
	public synchronized String getHtmlDocStart(String title, String agent, String queues, String from, String to, String interval, Locale locale) {
		return 	"<!DOCTYPE html>\n" + 
				"<html>\n" + 
				"<style>\n" + 
				"tr:nth-child(even) {background-color: #f2f2f2;}\n" + 
				".container-full {\n" + 
				"  margin: 0 auto;\n" + 
				"  width: 95%;\n" + 
				"}" +				
				"</style>\n" + 
				"	<head>\n" + 
				"		<title>\n" + 
				"			" + title + "\n" + 
				"		</title>\n" + 
				"		<link rel=\"Stylesheet\" type=\"text/css\" href=\"https://maxcdn.bootstrapcdn.com/bootstrap/3.3.6/css/bootstrap.min.css\">\n" +
				"	</head>\n" + 
				"	<body class=\"container-full\">\n" + 
				"		<h3 style=\"margin-left: 0.3em;\">\n" + 
				"			" + title + "\n" + 
				"		</h3>\n" +				
				"		<div>\n" + 
				"			<span style=\"margin-left: 0.7em; width: 100px; float: left;\">" + getAgentTranslation(locale) + ":</span>\n" + 
				"			<span>" + agent + "</span>\n" + 
				"		</div>\n" +	
				"		<div>\n" + 
				"			<span style=\"margin-left: 0.7em; width: 100px; float: left;\">" + getQueuesTranslation(locale) + ":</span>\n" + 
				"			<span>" + queues + "</span>\n" + 
				"		</div>\n" +
				"		<div>\n" + 
				"			<span style=\"margin-left: 0.7em;width: 100px; float: left;\">" + getFromTranslation(locale) + ":</span>\n" + 
				"			<span>" + from + "</span>\n" + 
				"		</div>\n" + 
				"		<div>\n" + 
				"			<span style=\"margin-left: 0.7em;width: 100px; float: left;\">" + getToTranslation(locale) + ":</span>\n" + 
				"			<span>" + to + "</span>\n" + 
				"		</div>" +
				"  		<div>\n" + 
				"			<span style=\"margin-left: 0.7em;width: 100px; float: left;\">" + getIntervalTranslation(locale) + ":</span>\n" + 
				"			<span>" + interval + "</span>\n" + 
				"		</div>" +
				"  		<div>\n" + 
				"			<span style=\"margin-left: 0.7em;width: 100px; float: left;\">" + getCreatedAtTranslation(locale) + ":</span>\n" + 
				"			<span>" + SDF.format(new Date()) + "</span>\n" + 
				"		</div>" +
				"  		<br/>" +
				"  		<div>\n" + 
				"			<table class=\"table\">\n"; 
	}

	/**
	 * Like the other translation methods, a switch on a null locale throws NullPointerException,
	 * and the return after the switch is reached only for a Locale constant not listed in the
	 * cases.
	 */
	public String getQueuesTranslation(Locale locale) {
		switch (locale) {
		case DE:
			return "Queues";
		case EN:
			return "Queues";
		case FR:
			return "Queues";
		}
		
		return "Agent";
	}

	public String getAgentTranslation(Locale locale) {
		switch (locale) {
		case DE:
			return "Agent";
		case EN:
			return "Agent";
		case FR:
			return "Agent";
		}
		
		return "Agent";
	}

	public String getFromTranslation(Locale locale) {
		switch (locale) {
		case DE:
			return "Von";
		case EN:
			return "From";
		case FR:
			// Unicode escapes keep the accented characters independent of the source file
			// encoding.
			return "Date de D\u00e9but";
		}
		
		return "From";
	}

	public String getToTranslation(Locale locale) {
		switch (locale) {
		case DE:
			return "Bis";
		case EN:
			return "To";
		case FR:
			return "Date de Fin";
		}
		
		return "To";
	}
	
	public String getIntervalTranslation(Locale locale) {
		switch (locale) {
		case DE:
			return "Interval";
		case EN:
			return "Interval";
		case FR:
			return "Interval";
		}
		
		return "Interval";
	}
	
	public String getCreatedAtTranslation(Locale locale) {
		switch (locale) {
		case DE:
			return "Erzeugt am";
		case EN:
			return "Created at";
		case FR:
			return "Cr\u00e9\u00e9 le";
		}
		
		return "Created at";
	}

	/**
	 * Each header is wrapped in th and the cells are joined with no separator, so an empty list
	 * gives a bare "<tr></tr>".
	 */
	public String getTableHeader(List<String> columnHeaders) {
		return "\t\t\t\t<tr>" + columnHeaders.stream()
				 .map(header -> "<th>" + header + "</th>")
				 .collect(Collectors.joining()) + "</tr>\n";
	}
	
	/**
	 * Values are not escaped, so callers can pass markup such as the bold summary cells from the
	 * report writer.
	 */
	public String getTableRow(List<String> columnVals) {
		return "\t\t\t\t<tr>" + columnVals.stream()
				 .map(val -> "<td>" + val + "</td>")
				 .collect(Collectors.joining()) + "</tr>\n";
	}

	/**
	 * Closes, in reverse order, the table, div, body and html elements that getHtmlDocStart left
	 * open.
	 */
	public String getHtmlDocFinish() {
		return "\t\t\t</table>\n" + 
				"		</div>\n" + 
				"	</body>\n" + 
				"</html>";
	}
}
