/*
 * Checks CheckCredentials against hashed and plain stored passwords and against an in-memory LDAP
 * directory. check() joins the login status and the returned login with a space, so a failed check
 * ends in a bare space. Setting host.ad.url switches the check to the directory. directoryOff
 * clears both directory properties after each test so the next test checks local accounts again.
 */
package com.obmelix.starface.callboard.module;

import static com.obmelix.starface.callboard.TestDb.CONTEXT;
import static com.obmelix.starface.callboard.TestDb.JDBC;
import static com.obmelix.starface.callboard.TestDb.user;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obmelix.starface.callboard.TestDb;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.ServerSocket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * CheckCredentials against local accounts, and against a directory server on this machine.
 */
class CheckCredentialsTest {

    @BeforeEach
    void accounts() {
        TestDb.reset();
        user(101, "1001", "Alice Agent", null);
        // Account 101 stores its password as the hex of a SHA-512 hash and account 102 as plain
        // text, so the two newAuth modes can be told apart.
        JDBC.update("UPDATE account SET password = encode(sha512('secret'), 'hex') WHERE id = 101");
        user(102, "1002", "Bob Agent", "plain");
    }

    @AfterEach
    void directoryOff() {
        System.clearProperty("host.ad.url");
        System.clearProperty("host.ad.principal");
    }

    private static String check(String login, String passwd, boolean newAuth) throws Exception {
        CheckCredentials check = new CheckCredentials();
        check.login = login;
        check.passwd = passwd;
        check.newAuth = newAuth;
        check.execute(CONTEXT);
        return check.loginStatus + " " + check.sfUserLogin;
    }

    @Test
    void checksLocalAccounts() throws Exception {
        assertEquals("SUCCESS 1001", check("1001", "secret", true));
        assertEquals("FORBIDDEN ", check("1001", "wrong", true));
        // With newAuth, a plain stored password is refused even when typed correctly; without
        // newAuth it is accepted.
        assertEquals("FORBIDDEN ", check("1002", "plain", true));
        assertEquals("SUCCESS 1002", check("1002", "plain", false));
    }

    @Test
    void checksDirectoryUsers() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // Port 0 picks a free port, which is passed on through getListenPort().
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
        directory.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        directory.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
        // 1001 exists both locally and in the directory, while 7777 exists only in the directory.
        for (String uid : new String[] {"1001", "7777"}) {
            directory.add("dn: uid=" + uid + ",ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: " + uid,
                    "cn: " + uid, "sn: " + uid, "userPassword: dirpw");
        }
        directory.startListening();
        try {
            System.setProperty("host.ad.url", "ldap://127.0.0.1:" + directory.getListenPort());
            // The login takes the place of {0} to form the entry the check binds as.
            System.setProperty("host.ad.principal", "uid={0},ou=people,dc=example,dc=com");
            assertEquals("SUCCESS 1001", check("1001", "dirpw", true));
            // Once a directory is set, the local password no longer counts: the local one gives
            // AD_INVALID_CREDENTIALS, and a directory user with no local account is FORBIDDEN.
            assertEquals("AD_INVALID_CREDENTIALS ", check("1001", "secret", true));
            assertEquals("FORBIDDEN ", check("7777", "dirpw", true));
        } finally {
            directory.shutDown(true);
        }
        int closedPort;
        // Binding to port 0 and closing the socket again yields a port with no listener, so the
        // connection attempt fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("host.ad.url", "ldap://127.0.0.1:" + closedPort);
        assertEquals("AD_CONNECTION_FAILED ", check("1001", "dirpw", true));
    }
}
