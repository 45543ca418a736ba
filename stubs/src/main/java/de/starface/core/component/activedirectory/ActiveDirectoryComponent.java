/* Stand-in of the PBX host (stubs/): sign-in against the directory server that host.ad.url names, over JNDI. */
package de.starface.core.component.activedirectory;

import de.starface.core.component.StarfaceComponentProvider;
import de.starface.core.component.activedirectory.exception.ADAmbiguousEMailException;
import de.starface.core.component.activedirectory.exception.ADCannotFindRemoteUserException;
import de.starface.core.component.activedirectory.exception.ADConnectionFailedException;
import de.starface.core.component.activedirectory.exception.ADInvalidConfigurationException;
import de.starface.core.component.activedirectory.exception.ADInvalidCredentialsException;
import de.starface.core.component.activedirectory.exception.ADLoginNotActiveException;
import de.starface.core.component.activedirectory.exception.ADNoMatchingLocalUserException;
import de.starface.core.component.activedirectory.exception.ADUserHasNoMailException;
import de.vertico.starface.HostSettings;
import de.vertico.starface.persistence.connector.PersonAndAccountHandler;

import java.text.MessageFormat;
import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;

public class ActiveDirectoryComponent {

    /** Directory sign-in is on when a directory URL is set. */
    public boolean isActivated() {
        return !HostSettings.get("host.ad.url").isEmpty();
    }

    /** Binds as the login; returns the local account id of the login, -1 when it has none. */
    public int authenticate(String login, String password) throws ADLoginNotActiveException, ADInvalidConfigurationException,
            ADConnectionFailedException, ADInvalidCredentialsException, ADNoMatchingLocalUserException,
            ADAmbiguousEMailException, ADUserHasNoMailException, ADCannotFindRemoteUserException {
        if (password == null || password.isEmpty()) {
            // an empty password would make a simple bind anonymous
            throw new ADInvalidCredentialsException("Empty password for " + login, null);
        }
        Hashtable<String, String> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, HostSettings.get("host.ad.url"));
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, MessageFormat.format(HostSettings.get("host.ad.principal"), login));
        env.put(Context.SECURITY_CREDENTIALS, password);
        try {
            new InitialDirContext(env).close();
        } catch (AuthenticationException e) {
            throw new ADInvalidCredentialsException("Bind refused for " + login, e);
        } catch (CommunicationException e) {
            throw new ADConnectionFailedException("Directory server not reached", e);
        } catch (NamingException e) {
            throw new ADInvalidConfigurationException("Directory sign-in failed", e);
        }
        return StarfaceComponentProvider.getInstance().fetch(PersonAndAccountHandler.class).getAccountId4Login(login);
    }
}
