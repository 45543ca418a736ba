/*
 * Checks a login and password, then outputs the matching account login together with a status
 * string, as a module function. When the Active Directory component is activated, the credentials
 * go to it and a positive result is mapped to an account login. Otherwise the account table is
 * queried directly, optionally against a SHA-512 hex hash of the password. Both paths start the
 * returned login as an empty string and fill it only on success. Each caught failure becomes a
 * LoginStatus value instead of an exception.
 */
package com.obmelix.starface.callboard.module;

import de.starface.core.component.activedirectory.ActiveDirectoryComponent;
import de.starface.core.component.activedirectory.exception.ADAmbiguousEMailException;
import de.starface.core.component.activedirectory.exception.ADCannotFindRemoteUserException;
import de.starface.core.component.activedirectory.exception.ADConnectionFailedException;
import de.starface.core.component.activedirectory.exception.ADInvalidConfigurationException;
import de.starface.core.component.activedirectory.exception.ADInvalidCredentialsException;
import de.starface.core.component.activedirectory.exception.ADLoginNotActiveException;
import de.starface.core.component.activedirectory.exception.ADNoMatchingLocalUserException;
import de.starface.core.component.activedirectory.exception.ADUserHasNoMailException;
import de.vertico.starface.StarfaceDataSource;
import de.vertico.starface.module.core.model.VariableType;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.InputVar;
import de.vertico.starface.module.core.runtime.annotations.OutputVar;
import de.vertico.starface.persistence.connector.PersonAndAccountHandler;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;

@Function
public class CheckCredentials implements IBaseExecutable {

  /**
   * Yields true only when exactly one account of type id 1 has this login and stored password.
   * Zero matches or duplicate rows both give false.
   */
  private static final String SQL_QUERY = "SELECT COUNT(acc.login) = 1 AS rs FROM account AS acc "
      + "WHERE acc.accounttypeid = 1 "
      + "      AND acc.login = ? "
      + "      AND acc.password = ?;";

  @InputVar(type = VariableType.STRING)
  public String login;

  @InputVar(type = VariableType.STRING)
  public String passwd;

  /**
   * When true, the local path compares the SHA-512 hex of passwd. The Active Directory path always
   * sends passwd unchanged.
   */
  @InputVar(type = VariableType.BOOLEAN)
  public boolean newAuth = true;

  /**
   * Holds a LoginStatus name. toString and name give the same text here, because LoginStatus keeps
   * the default toString.
   */
  @OutputVar(type = VariableType.STRING)
  public String loginStatus;

  /**
   * Left as an empty string whenever authentication does not succeed.
   */
  @OutputVar(type = VariableType.STRING)
  public String sfUserLogin;

  private Log log;

  @Override
  public void execute(IRuntimeEnvironment context) throws Exception {
    // Must be set first, because both authentication paths log through this field.
    log = context.getLog();
    ActiveDirectoryComponent activeDirectoryComponent =
        context.provider().fetch(ActiveDirectoryComponent.class);
    log.debug("Active Directory activation status: " + activeDirectoryComponent.isActivated());
    this.sfUserLogin = activeDirectoryComponent.isActivated() ? authenticationAD(context) : authenticationSF(context);
  }

  private String authenticationAD(IRuntimeEnvironment context) {
    ActiveDirectoryComponent activeDirectoryComponent =
        context.provider().fetch(ActiveDirectoryComponent.class);
    PersonAndAccountHandler personAndAccountHandler =
        context.provider().fetch(PersonAndAccountHandler.class);
    String sfAccountLogin = "";
    try {
      // A positive result is used as the authenticated account id and looked up to get its login.
      // Zero or a negative value is reported as FORBIDDEN.
      int result =
          activeDirectoryComponent.authenticate(this.login, this.passwd);
      if (result > 0) {
        sfAccountLogin = personAndAccountHandler.getLoginIdByAccountId(result);
        log.debug("User " + this.login + " is successfully login");
        this.loginStatus = LoginStatus.SUCCESS.toString();
      } else {
        log.debug("User login " + this.login + " is forbidden");
        this.loginStatus = LoginStatus.FORBIDDEN.toString();
      }
    } catch (ADLoginNotActiveException e) {
      log.warn("Active Directory login is not active. For login: " + this.login);
      this.loginStatus = LoginStatus.AD_LOGIN_NOT_ACTIVE.toString();
    } catch (ADInvalidConfigurationException e) {
      log.error("Invalid Active Directory configuration. For login: " + this.login, e);
      this.loginStatus = LoginStatus.AD_INVALID_CONFIGURATION.toString();
    } catch (ADConnectionFailedException e) {
      log.error("Connection to Active Directory server is failed. For login: " + this.login, e);
      this.loginStatus = LoginStatus.AD_CONNECTION_FAILED.toString();
    } catch (ADInvalidCredentialsException e) {
      log.debug("Invalid Active Directory credentials. For login: " + this.login);
      this.loginStatus = LoginStatus.AD_INVALID_CREDENTIALS.toString();
    } catch (ADNoMatchingLocalUserException e) {
      log.warn("No matching local Active Directory user. For login: " + this.login);
      this.loginStatus = LoginStatus.AD_NO_MATCHING_LOCAL_USER.toString();
    } catch (ADAmbiguousEMailException e) {
      log.warn("E-Mail of the Active Directory user is ambiguous. For login: " + this.login);
      this.loginStatus = LoginStatus.AD_AMBIGUOUS_EMAIL.toString();
    } catch (ADUserHasNoMailException e) {
      log.warn("Active Directory user has no E-Mail. For login: " + this.login);
      this.loginStatus = LoginStatus.AD_USER_HAS_NO_MAIL.toString();
    } catch (ADCannotFindRemoteUserException e) {
      log.warn("Cannot find Active Directory user with these credentials. For login: " + this.login);
      this.loginStatus = LoginStatus.AD_CANNOT_FIND_REMOTE_USER.toString();
    }
    return sfAccountLogin;
  }

  private String authenticationSF(IRuntimeEnvironment context) {
    DataSource ds = context.provider().fetch(StarfaceDataSource.class);
    String sfAccountLogin = "";
    // try-with-resources closes the statement and then the connection, and closing the statement
    // also closes its ResultSet.
    try (Connection connection = ds.getConnection();
        PreparedStatement stmt = connection.prepareStatement(SQL_QUERY)) {
      stmt.setString(1, this.login);
      // With newAuth true, passwd is bound as its 128-character lowercase hex SHA-512 digest; with
      // newAuth false, it is bound as given.
      stmt.setString(2, getPassword());
      ResultSet rs = stmt.executeQuery();
      // A COUNT query without grouping returns a single row. rs.next guards that row, and rs is
      // true only for exactly one match.
      if (rs.next() && rs.getBoolean("rs")) {
        sfAccountLogin = this.login;
        this.loginStatus = LoginStatus.SUCCESS.name();
        log.debug("User " + this.login + " is successfully login");
      } else {
        this.loginStatus = LoginStatus.FORBIDDEN.name();
        log.debug("User login " + this.login + " is forbidden");
      }
    } catch (SQLException e) {
      log.error("Sql query exception. For login: " + this.login, e);
      // Any database failure reports SQL_QUERY_EXCEPTION and keeps the empty login.
      this.loginStatus = LoginStatus.SQL_QUERY_EXCEPTION.toString();
    }
    return sfAccountLogin;
  }

  private String getPassword() {
    return this.newAuth ? hash(this.passwd) : this.passwd;
  }

  private String hash(String textToHash) {
    MessageDigest sha512;
    try {
      sha512 = MessageDigest.getInstance("SHA-512");
    } catch (NoSuchAlgorithmException e) {
      // Every Java platform must provide SHA-512, so this wrap should not be reached.
      throw new RuntimeException(e);
    }

    // getBytes uses the JVM default charset, so non-ASCII passwords hash according to that
    // encoding.
    sha512.update(textToHash.getBytes());

    byte[] data = sha512.digest();
    StringBuilder hexData = new StringBuilder();
    for (byte dataByte : data) {
      // Adding 0x100 forces a three-digit hex string, and substring(1) then keeps two zero-padded
      // digits. For example, byte 0x0A gives 266, which is "10a" and becomes "0a"; byte -1 gives
      // 511, which is "1ff" and becomes "ff".
      hexData.append(Integer.toString((dataByte & 0xff) + 0x100, 16).substring(1));
    }

    return hexData.toString();
  }

  /**
   * SUCCESS and FORBIDDEN come from both paths. SQL_QUERY_EXCEPTION comes only from the local
   * query, and the AD_ values only from the Active Directory path.
   */
  public enum LoginStatus {
    SUCCESS,
    FORBIDDEN,
    SQL_QUERY_EXCEPTION,
    AD_LOGIN_NOT_ACTIVE,
    AD_INVALID_CONFIGURATION,
    AD_CONNECTION_FAILED,
    AD_INVALID_CREDENTIALS,
    AD_NO_MATCHING_LOCAL_USER,
    AD_AMBIGUOUS_EMAIL,
    AD_USER_HAS_NO_MAIL,
    AD_CANNOT_FIND_REMOTE_USER
  }
}
