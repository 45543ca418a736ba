/*
 * Looks up when a login's account was created and returns that moment as epoch milliseconds. It
 * runs two queries in sequence through a JdbcTemplate built on the system data source: first the
 * login's account id from accountlogin, then that account's createdate. If the first query gives a
 * null id, creationDate keeps its default of 0.
 */
package com.obmelix.starface.callboard.module;

import de.vertico.starface.StarfaceDataSource;
import de.vertico.starface.module.core.model.VariableType;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.InputVar;
import de.vertico.starface.module.core.runtime.annotations.OutputVar;

import java.util.Date;
import java.util.Objects;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

@Function
public class GetAccountCreateDate implements IBaseExecutable {

    @InputVar(type = VariableType.STRING)
    public String accountLogin;

    @OutputVar(type = VariableType.NUMBER)
    public long creationDate;

    /**
     * A new template is created on every execute, backed by the fetched data source.
     */
    private JdbcTemplate jdbcTemplate;

    @Override
    public void execute(IRuntimeEnvironment context) {
        DataSource ds = context.provider().fetch(StarfaceDataSource.class);
        jdbcTemplate = new JdbcTemplate(ds);
        String starfaceAccountId = getStarfaceAccountId();
        if (Objects.nonNull(starfaceAccountId)) {
            // Converts the fetched Date to milliseconds since the epoch.
            creationDate = getAccountCreationDate(starfaceAccountId).getTime();
        }
    }

    private String getStarfaceAccountId() {
        // queryForObject expects exactly one row; zero or several matching rows throw, and the
        // exception leaves execute.
        return jdbcTemplate.queryForObject("select accountid from accountlogin where login=?", String.class, accountLogin);
    }

    private Date getAccountCreationDate(String starfaceAccountId) {
        return jdbcTemplate.queryForObject("select createdate from account where id='" + starfaceAccountId + "'", Date.class);
    }
}
