/*
 * Builds one HTML call-list report per agent and emails all of them to every recipient. execute
 * splits the semicolon-separated agent logins and resolves each one to an account id through
 * GetAccountForLogin, dropping ids that are not positive. For each remaining account, writeReport
 * configures a CallListProcessor from the input variables and returns the file it produces.
 * sendEmail then sends those files, and the files are deleted afterwards. execute must set the
 * internal fields before any helper runs, because the helpers read them.
 */
package com.obmelix.starface.callboard.module;

import com.obmelix.starface.callboard.calllist.logic.CallListProcessor;
import com.obmelix.starface.callboard.calllist.logic.StatementFactory;
import com.obmelix.starface.callboard.calllist.model.Interval;
import com.obmelix.starface.callboard.calllist.model.KPI;
import com.obmelix.starface.callboard.calllist.model.Locale;

import de.vertico.starface.StarfaceDataSource;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.InputVar;
import de.vertico.starface.module.core.runtime.functions.net.Email;
import de.vertico.starface.persistence.connector.PersonAndAccountHandler;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;

@Function
public class CreateEmailReport implements IBaseExecutable {

    /**
     * Formats timestamps to the minute in the JVM default time zone, both for report file names
     * and for the mail text; every use is wrapped in synchronized (SDF).
     */
    private static final DateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    // In:

    @InputVar
    public String agentAccountIds;

    /**
     * Must be the exact name of a Locale enum constant, because Locale.valueOf throws
     * IllegalArgumentException for any other text.
     */
    @InputVar
    public String locale;
    /**
     * Semicolon-separated names of KPI constants, converted by getSelectedKpiFromString.
     */
    @InputVar
    public String selectedKPI;
    /**
     * Epoch milliseconds; startTime and endTime bound the queue query and also appear in the
     * report file name.
     */
    @InputVar
    public long startTime;
    @InputVar
    public long endTime;
    /**
     * Must name an Interval constant; the raw text is also part of the file name.
     */
    @InputVar
    public String interval;
    @InputVar
    public boolean generateStepsInbetween;
    @InputVar
    public boolean filterBusinessHours;
    @InputVar
    public long businessHoursStart;
    @InputVar
    public long businessHoursEnd;
    /**
     * Semicolon-separated list; sendEmail sends a separate mail to each entry.
     */
    @InputVar
    public String recipients;

    // internals
    private Log log;
    /**
     * Set by execute and read by writeReport and its helpers from the parallel stream threads.
     */
    private IRuntimeEnvironment context;
    private PersonAndAccountHandler personAndAccountHandler;
    private DataSource dataSource;

    @Override
    public void execute(IRuntimeEnvironment context) {
        this.log = context.getLog();
        this.context = context;
        this.personAndAccountHandler = context.provider().fetch(PersonAndAccountHandler.class);
        this.dataSource = context.provider().fetch(StarfaceDataSource.class);

        // The stream is parallel, so everything writeReport touches is shared across threads.
        // Exceptions are only logged, and the delete step runs also when sending failed.
        try {
            // Produce one report per agent and filter out the ones that could not be written
            List<File> reports = Stream.of(agentAccountIds.split(";"))
                    .parallel()
                    .map(login -> getAccountForLogin(context, login))
                    .filter(accountId -> accountId > 0)
                    .map(this::writeReport)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());

            try {
                // Send to recipients
                sendEmail(context, reports);
            } finally {
                // Remove reports from file system
                reports.forEach(File::delete);
            }
        } catch (Exception e) {
            context.getLog().error(e);
        }
    }

    /**
     * Returns -1 for logins that are not purely numeric or are unknown, since GetAccountForLogin
     * keeps its default in those cases; the accountId > 0 filter in execute drops them.
     */
    private int getAccountForLogin(IRuntimeEnvironment context, String login) {
        GetAccountForLogin getAccountForLogin = new GetAccountForLogin();
        getAccountForLogin.accountIdentifier = login;
        getAccountForLogin.execute(context);
        return getAccountForLogin.accountId;
    }

    // Creates a report file or returns null if the report could not be created
    final File writeReport(int accountId) {
        try {
            // The queue names come from a database query made here, so a SQLException there also
            // ends in the catch below; the row limit is fixed at 3000.
            CallListProcessor processor = new CallListProcessor.Builder()
                    .withDataSource(dataSource)
                    .withLog(log)
                    .withFilename(getReportFilePath(accountId))
                    .withReportTitle(getReportTitle())
                    .withInterval(Interval.valueOf(interval))
                    .withOnlyBusinessHours(filterBusinessHours)
                    .withBusinessHoursStartMillis(businessHoursStart)
                    .withBusinessHoursEndMillis(businessHoursEnd)
                    .withQueues(getQueueNamesForAgentWithinTimeRange(accountId))
                    .withStartMillis(startTime)
                    .withEndMillis(endTime)
                    .withSelectedKPI(getSelectedKpiFromString(selectedKPI))
                    .withAgentName(getAgentName(accountId))
                    .withAccountId(accountId)
                    .withLimit(3000)
                    .withLocale(Locale.valueOf(locale))
                    .createCallListProcessor();

            return processor.process();
        } catch (Exception e) {
            // Any failure for one agent, such as a bad enum name or an SQL error, is logged and
            // turns into null, so the other agents' reports are still produced.
            log.error(e);
            return null;
        }
    }

    private String getAgentName(int accountId) {
        // Falls back to "Unknown agent" when no name is found for the account.
        return personAndAccountHandler.getNameForAccountIdOrDefault(accountId, "Unknown agent");
    }

    private void sendEmail(IRuntimeEnvironment context, List<File> reports) throws Exception {
        // A single Email instance is reused; to and attachments are overwritten for each
        // recipient, while the remaining fields stay the same.
        Email email = new Email();

        email.fromName = getFromName(context);
        email.subject = getReportTitle();
        email.text = getEmailText();
        email.mailBrandingFlag = true;

        for (String recipient : recipients.split(";")) {
            // Every recipient gets the full set of report files; if no report was written, the
            // mail is still sent with an empty attachment list.
            email.attachments = reports.stream().map(File::getAbsolutePath).collect(Collectors.toList());
            email.to = recipient;
            email.execute(context);
        }
    }

    private String getFromName(IRuntimeEnvironment context) {
        String moduleName = context.getInvocationInfo().getModuleInstance().getModuleName();
        // A module instance named X sends as "X@starface".
        return moduleName + "@starface";
    }

    private String getReportFilePath(int agentAccountId) {
        String period;
        // SDF is shared by the parallel report threads and is not thread-safe
        synchronized (SDF) {
            period = SDF.format(new Date(startTime)) + "-" + SDF.format(new Date(endTime));
        }
        // For account 42, the name is report_42_ followed by the interval text, the two formatted
        // times joined by "-" (each has a space and a colon), and ".html", placed in the directory
        // that context.findResourceFile("") returns.
        return new File(context.findResourceFile(""),
                "report_" + agentAccountId + "_" + interval + "_" + period).getAbsolutePath() + ".html";
    }

    private String getReportTitle() {
        String reportTitle = "";
        // A locale text with no matching constant throws here; a constant without a case leaves
        // the title empty.
        switch (Locale.valueOf(locale)) {
            case DE:
                reportTitle = "Automatischer E-Mail Report";
                break;
            case EN:
                reportTitle = "Automated email report";
                break;
            case FR:
                reportTitle = "Rapport automatique par e-mail";
                break;
            default:
                break;

        }
        return reportTitle;
    }

    private String getQueueNamesForAgentWithinTimeRange(int accountId) throws SQLException {
        StatementFactory factory = new StatementFactory();
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = factory.selectQueueNamesForAccount(connection, accountId, startTime, endTime);
             ResultSet resultSet = statement.executeQuery()) {

            // Each row contributes the first column; with no rows the joined result is an empty
            // string.
            List<String> queueNames = new ArrayList<>();
            while (resultSet.next()) {
                queueNames.add(resultSet.getString(1));
            }

            return String.join(", ", queueNames);
        }
    }

    private String getEmailText() {
        String emailText = "";
        String now;
        synchronized (SDF) {
            // Stamps the mail with the current time, not with the report period.
            now = SDF.format(new Date());
        }
        switch (Locale.valueOf(locale)) {
            case DE:
                emailText = "Automatischer E-Mail Report vom " + now;
                break;
            case EN:
                emailText = "Automated email report from " + now;
                break;
            case FR:
                emailText = "Rapport automatique par e-mail du " + now;
                break;
            default:
                break;

        }
        return emailText;
    }

    private List<KPI> getSelectedKpiFromString(String selectedKPI) {
        // Keeps the order given in the input; an unknown name throws, and writeReport's catch
        // handles it.
        return Stream.of(selectedKPI.split(";")).map(KPI::valueOf).collect(Collectors.toList());
    }


}
