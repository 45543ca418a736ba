/*
 * Runs the login watcher against a local HTTP listener and checks what it posts. Setup writes two
 * agents, each an unavailable member of its own group, and starts a listener on a free port. The
 * listener records the method and body of each request and answers with the current status.
 * StartComponent must run before updates can cause posts. stop() runs StopComponent after every
 * test, including one that has already stopped it, so stopping twice must work.
 */
package com.obmelix.starface.callboard.component;

import static com.obmelix.starface.callboard.TestDb.CONTEXT;
import static com.obmelix.starface.callboard.TestDb.group;
import static com.obmelix.starface.callboard.TestDb.member;
import static com.obmelix.starface.callboard.TestDb.user;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obmelix.starface.callboard.TestDb;
import com.obmelix.starface.callboard.module.StartComponent;
import com.obmelix.starface.callboard.module.StopComponent;
import com.obmelix.starface.callboard.module.UpdateAgentQueueLoginState;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * StartComponent, the states GroupLoginWatcher posts when UpdateAgentQueueLoginState changes a
 * login, and StopComponent, against a callboard listener on this machine.
 */
class GroupLoginWatcherTest {

    /**
     * Each entry is the request method, a space and the body.
     */
    private final List<String> posts = new ArrayList<>();
    /**
     * This is the status the listener answers with; it is set to 500 to show that a failed post
     * does not stop later ones.
     */
    private int status = 200;
    private HttpServer server;

    @BeforeEach
    void start() throws Exception {
        TestDb.reset();
        user(101, "1001", "Alice Agent", "x");
        user(102, "1002", "Bob Agent", "y");
        group(201, "5001", "Support");
        group(202, "5002", "Sales");
        member(101, 201, false);
        member(102, 202, false);
        // Port 0 lets the system pick a free port, which startComponent reads back through
        // getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rest/api/v1/agentdeliberatestate", exchange -> {
            posts.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
    }

    @AfterEach
    void stop() throws Exception {
        new StopComponent().execute(CONTEXT);
        server.stop(0);
    }

    private void startComponent(int watchGroup, String psk) throws Exception {
        StartComponent start = new StartComponent();
        start.watchGroup = watchGroup;
        // The address holds only host and port; the listener records only requests under the
        // agentdeliberatestate path, so the component must add that path itself.
        start.postURI = "localhost:" + server.getAddress().getPort();
        start.psk = psk;
        start.execute(CONTEXT);
    }

    private static void update(String agent, String group, String state) throws Exception {
        UpdateAgentQueueLoginState update = new UpdateAgentQueueLoginState();
        update.agentLoginId = agent;
        update.groupLoginId = group;
        update.requestState = state;
        update.execute(CONTEXT);
        // Every update must still report the requested state, whether or not a post follows.
        assertEquals(state, update.responseState);
    }

    private static String post(String agent, String state, String psk) {
        return "POST {\"agent\":\"" + agent + "\",\"deliberatestate\":\"" + state + "\",\"psk\":\"" + psk + "\"}";
    }

    @Test
    void postsStateOfWatchedGroupWhileRunning() throws Exception {
        startComponent(201, "k1");
        update("1001", "5001", "ACTIVE");
        // ACTIVE is posted as AVAILABLE and INACTIVE as UNAVAILABLE, with the psk given at start.
        assertEquals(List.of(post("1001", "AVAILABLE", "k1")), posts);
        update("1001", "5001", "INACTIVE");
        assertEquals(post("1001", "UNAVAILABLE", "k1"), posts.get(1));

        posts.clear();
        update("1002", "5002", "ACTIVE");
        // Group 5002 is not the watched group 201, so nothing is posted.
        assertEquals(List.of(), posts);

        status = 500;
        update("1001", "5001", "ACTIVE");
        status = 200;
        update("1001", "5001", "INACTIVE");
        // The post answered with 500 is still recorded, and the next change is posted as normal.
        assertEquals(List.of(post("1001", "AVAILABLE", "k1"), post("1001", "UNAVAILABLE", "k1")), posts);

        posts.clear();
        startComponent(202, "k2");
        update("1001", "5001", "ACTIVE");
        // Starting again while running keeps the first watch group and psk: a change in 201 still
        // posts with k1.
        assertEquals(List.of(post("1001", "AVAILABLE", "k1")), posts);
    }

    @Test
    void stopsPostingAfterStopAndStartsAnew() throws Exception {
        startComponent(201, "k1");
        new StopComponent().execute(CONTEXT);
        update("1001", "5001", "ACTIVE");
        // After StopComponent, a change posts nothing.
        assertEquals(List.of(), posts);

        startComponent(201, "");
        update("1001", "5001", "INACTIVE");
        // An empty psk still leads to a post, carrying the psk text shown here.
        assertEquals(List.of(post("1001", "UNAVAILABLE", "<PSK_PLACEHOLDER>")), posts);
    }
}
