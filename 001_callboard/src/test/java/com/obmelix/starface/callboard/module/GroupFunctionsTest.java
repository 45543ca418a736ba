/*
 * Runs the account, group, queue and device module functions against the PBX tables and reads
 * their output fields. Each test starts from two users and two groups, with agent 101 an available
 * member of group 201. TestDb.available reads a membership's flag back as "1" or "0", or null once
 * the membership is gone. Some functions take login strings and others take account ids.
 */
package com.obmelix.starface.callboard.module;

import static com.obmelix.starface.callboard.TestDb.CONTEXT;
import static com.obmelix.starface.callboard.TestDb.available;
import static com.obmelix.starface.callboard.TestDb.cdr;
import static com.obmelix.starface.callboard.TestDb.group;
import static com.obmelix.starface.callboard.TestDb.member;
import static com.obmelix.starface.callboard.TestDb.user;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obmelix.starface.callboard.TestDb;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.dao.EmptyResultDataAccessException;

/**
 * The account, group, queue and device functions of 001_callboard on the PBX database.
 */
class GroupFunctionsTest {

    @BeforeEach
    void rows() {
        TestDb.reset();
        user(101, "1001", "Alice Agent", "x");
        user(102, "1002", "Bob Agent", "y");
        group(201, "5001", "Support");
        group(202, "5002", "Sales");
        member(101, 201, true);
    }

    @Test
    void resolvesLoginsAndCreateDate() {
        GetAccountForLogin known = new GetAccountForLogin();
        known.accountIdentifier = "1001";
        known.execute(CONTEXT);
        // A known login resolves to its account id, with exists true and errorMsg OK.
        assertEquals(101, known.accountId);
        assertTrue(known.exists);
        assertEquals("OK", known.errorMsg);
        // A login that is not a number and one that matches no account both give -1 and
        // UNKNOWN_ACCOUNT rather than an exception.
        for (String login : new String[] {"abc", "9999"}) {
            GetAccountForLogin unknown = new GetAccountForLogin();
            unknown.accountIdentifier = login;
            unknown.execute(CONTEXT);
            assertEquals(-1, unknown.accountId);
            assertFalse(unknown.exists);
            assertEquals("UNKNOWN_ACCOUNT", unknown.errorMsg);
        }

        GetAccountCreateDate createDate = new GetAccountCreateDate();
        createDate.accountLogin = "1001";
        createDate.execute(CONTEXT);
        // creationDate is the stored create date in epoch ms, read in this machine's zone as
        // Timestamp.valueOf reads it.
        assertEquals(Timestamp.valueOf("2026-01-02 03:04:05").getTime(), createDate.creationDate);
        createDate.accountLogin = "9999";
        // An unknown login is not caught: the empty query result throws.
        assertThrows(EmptyResultDataAccessException.class, () -> createDate.execute(CONTEXT));
    }

    @Test
    void listsGroupsAndMembership() {
        member(101, 202, false);
        GetGroupsOfUser groups = new GetGroupsOfUser();
        groups.user = 101L;
        groups.execute(CONTEXT);
        // Both the available and the unavailable membership are listed, 201 then 202.
        assertEquals(List.of(201, 202), groups.groupIds);
        GetGroupsOfUser none = new GetGroupsOfUser();
        none.user = -1L;
        none.execute(CONTEXT);
        // An id with no memberships gives an empty list, not null.
        assertTrue(none.groupIds.isEmpty());

        assertTrue(isMember(101, 201, true));
        // activeOnly leaves out memberships whose flag is 0; without it, any membership counts.
        assertTrue(isMember(101, 202, false));
        assertFalse(isMember(101, 202, true));
        assertFalse(isMember(102, 201, false));
    }

    private static boolean isMember(int user, int group, boolean activeOnly) {
        IsMemberOfGroup isMember = new IsMemberOfGroup();
        isMember.userId = user;
        isMember.groupId = group;
        isMember.activeOnly = activeOnly;
        isMember.execute(CONTEXT);
        return isMember.result;
    }

    @Test
    void addsRemovesAndActivatesMembers() throws Exception {
        AddUserToGroup add = new AddUserToGroup();
        add.userId = 102;
        add.groupId = 201;
        add.execute(CONTEXT);
        assertTrue(add.result);
        // Adding creates the membership with its flag set to 1.
        assertEquals("1", available(102, 201));

        ActivateUserInGroup off = new ActivateUserInGroup();
        off.user = 102;
        off.group = 201;
        off.active = false;
        off.execute(CONTEXT);
        assertTrue(off.success);
        // Deactivating keeps the membership and sets its flag to 0.
        assertEquals("0", available(102, 201));

        RemoveUserFromGroup remove = new RemoveUserFromGroup();
        remove.userId = 102;
        remove.groupId = 201;
        remove.execute(CONTEXT);
        assertTrue(remove.result);
        // Removing drops the membership together with its setting; a second remove finds nothing
        // and reports false.
        assertNull(available(102, 201));
        remove.execute(CONTEXT);
        assertFalse(remove.result);

        ActivateUserInGroup notMember = new ActivateUserInGroup();
        notMember.user = 102;
        notMember.group = 201;
        notMember.active = true;
        // Activating a non-member throws and leaves success false.
        assertThrows(RuntimeException.class, () -> notMember.execute(CONTEXT));
        assertFalse(notMember.success);
    }

    @Test
    void readsAgentQueueLoginState() {
        member(102, 202, false);
        // An available member reads ACTIVE, an unavailable one INACTIVE, and no membership reads
        // DISABLED.
        assertEquals("ACTIVE", state("1001", "5001"));
        assertEquals("INACTIVE", state("1002", "5002"));
        assertEquals("DISABLED", state("1002", "5001"));
        // A blank agent login or an empty group login yields null instead of a state.
        assertNull(state(" ", "5001"));
        assertNull(state("1001", ""));
    }

    private static String state(String agent, String group) {
        GetAgentQueueLoginState get = new GetAgentQueueLoginState();
        get.agentLoginId = agent;
        get.groupLoginId = group;
        get.execute(CONTEXT);
        return get.state;
    }

    @Test
    void updatesAgentQueueLoginState() throws Exception {
        // ACTIVE on a non-member adds the membership as available; INACTIVE then sets its flag to
        // 0.
        assertEquals("ACTIVE", update("1002", "5001", "ACTIVE"));
        assertEquals("1", available(102, 201));
        assertEquals("INACTIVE", update("1002", "5001", "INACTIVE"));
        assertEquals("0", available(102, 201));
        assertEquals("ACTIVE", update("1002", "5001", "ACTIVE"));
        assertEquals("DISABLED", update("1002", "5001", "DISABLED"));
        // DISABLED removes the membership, and asking for DISABLED again is still answered
        // DISABLED.
        assertNull(available(102, 201));
        assertEquals("DISABLED", update("1002", "5001", "DISABLED"));

        // An unknown agent, an unknown group or a requested ERROR each come back as ERROR; a name
        // outside the known states throws IllegalArgumentException.
        assertEquals("ERROR", update("9999", "5001", "ACTIVE"));
        assertEquals("ERROR", update("1002", "9999", "ACTIVE"));
        assertEquals("ERROR", update("1002", "5001", "ERROR"));
        assertThrows(IllegalArgumentException.class, () -> update("1002", "5001", "BUSY"));
    }

    private static String update(String agent, String group, String state) throws Exception {
        UpdateAgentQueueLoginState update = new UpdateAgentQueueLoginState();
        update.agentLoginId = agent;
        update.groupLoginId = group;
        update.requestState = state;
        update.execute(CONTEXT);
        return update.responseState;
    }

    @Test
    void logsOffFromCallboardGroupsAndBackIn() {
        group(203, "5003", "Other");
        member(101, 202, true);
        member(101, 203, true);
        // Agent 101 is available in 201, 202 and 203; only 202 belongs to a group named in
        // callboardGroups, and 201 is the watch group.
        LogOffUserFromCallboardGroups off = new LogOffUserFromCallboardGroups();
        off.user = 101;
        off.watchGroup = 201;
        off.callboardGroups = List.of("Sales");
        off.execute(CONTEXT);
        // groupIds lists only the callboard groups logged off, here 202; the watch group 201 is
        // also set to 0 but not listed, and 203 is untouched.
        assertEquals(List.of(202), off.groupIds);
        assertEquals("0", available(101, 201));
        assertEquals("0", available(101, 202));
        assertEquals("1", available(101, 203));

        LogUserIntoCallboardGroups in = new LogUserIntoCallboardGroups();
        in.user = 101;
        in.watchGroup = 201;
        in.callboardGroups = List.of("Sales");
        // The ids from the log-off are passed back, so only those groups are logged in again.
        in.groupIds = off.groupIds;
        in.execute(CONTEXT);
        // Logging back in leaves the watch group at 0 and sets 202 back to 1.
        assertEquals("0", available(101, 201));
        assertEquals("1", available(101, 202));

        // With no user set, nothing is found and 202 keeps its flag.
        LogOffUserFromCallboardGroups noUser = new LogOffUserFromCallboardGroups();
        noUser.callboardGroups = List.of("Sales");
        noUser.execute(CONTEXT);
        assertTrue(noUser.groupIds.isEmpty());
        assertEquals("1", available(101, 202));
    }

    @Test
    void findsQueueAndItsLiveData() {
        GetGroupForName byName = new GetGroupForName();
        byName.groupname = "Support";
        byName.execute(CONTEXT);
        // The group is found by the name stored as its account comment, and an unknown name gives
        // -1; the same instance is reused, so each run overwrites accountId.
        assertEquals(201, byName.accountId);
        byName.groupname = "Nobody";
        byName.execute(CONTEXT);
        assertEquals(-1, byName.accountId);

        member(102, 201, false);
        long now = System.currentTimeMillis();
        // Call 7 still waits in the queue with no link or result time, while call 8 was answered
        // by 101 and has ended.
        cdr(7, 201, 201, false, now - 60_000, null, null, null);
        cdr(8, 201, 201, true, now - 120_000, now - 110_000, now - 100_000, 101);
        GetLiveData live = new GetLiveData();
        live.queueName = "Support";
        live.execute(CONTEXT);
        assertEquals("5001", live.groupId);
        // Agents are keyed by login and carry a name and a queue login state; only the waiting
        // call 7 is listed among the callers.
        assertEquals(Map.of("name", "Alice Agent", "agentQueueLoginState", "ACTIVE"), live.agentsLiveData.get("1001"));
        assertEquals(Map.of("name", "Bob Agent", "agentQueueLoginState", "INACTIVE"), live.agentsLiveData.get("1002"));
        assertEquals(1, live.callersLiveData.size());
        assertEquals(7L, ((Map<?, ?>) live.callersLiveData.get(0)).get("callId"));
        // timestamp is taken when the data is read, so it is no earlier than now.
        assertTrue(live.timestamp >= now);
    }

    @Test
    void readsQueueHistory() throws Exception {
        // t is a fixed epoch ms; the records lie at t, t + 10 min and t + 1 h.
        long t = 1_796_889_600_000L;
        cdr(1, 201, 201, true, t, t + 20_000, t + 80_000, 101);
        // Call 1 has a queue record (account 201, answered by 101) and an agent record (account
        // 101), yet the history lists it once.
        cdr(1, 101, 201, true, t + 5_000, t + 20_000, t + 80_000, null);
        cdr(2, 201, 201, false, t + 600_000, null, t + 630_000, null);
        // Call 3 starts exactly at to and is left out, so the range excludes its end.
        cdr(3, 201, 201, false, t + 3_600_000, null, t + 3_630_000, null);
        GetHistoryData history = new GetHistoryData();
        history.queueAccount = 201;
        history.from = t;
        history.to = t + 3_600_000;
        history.execute(CONTEXT);
        // There are two entries: the answered call 1, then the unanswered call 2.
        assertEquals(2, history.historyData.size());
        Map<String, Object> answered = history.historyData.get(0);
        assertEquals("1", answered.get("callId"));
        assertEquals(true, answered.get("answered"));
        // Call duration runs from link to result, 80 s - 20 s = 60 s, and the wait runs from start
        // to link, 20 s; agentLoginId is the login of callresultcausedby 101.
        assertEquals(60, answered.get("callDurationSeconds"));
        assertEquals(20, answered.get("waitDurationSeconds"));
        assertEquals("1001", answered.get("agentLoginId"));
        Map<String, Object> unanswered = history.historyData.get(1);
        assertEquals(false, unanswered.get("answered"));
        assertEquals(0, unanswered.get("callDurationSeconds"));
        // An unanswered call has duration 0 and waits from start to result, 630 s - 600 s = 30 s;
        // with no callresultcausedby, agentLoginId is "0".
        assertEquals(30, unanswered.get("waitDurationSeconds"));
        assertEquals("0", unanswered.get("agentLoginId"));
    }

    @Test
    void createsDeviceIdWithoutLicence() {
        CreateDeviceHash hash = new CreateDeviceHash();
        hash.execute(CONTEXT);
        // Even without a licence, deviceId is 64 lowercase hex digits.
        assertTrue(hash.deviceId.matches("[0-9a-f]{64}"), hash.deviceId);
    }
}
