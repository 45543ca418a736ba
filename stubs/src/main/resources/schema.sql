-- Stand-in of the PBX host: the part of its PostgreSQL database that the modules read and write.
-- StarfaceDataSource runs this file on first use; every statement leaves existing data alone.
CREATE TABLE IF NOT EXISTS account (
    id            SERIAL PRIMARY KEY,
    login         TEXT,
    password      TEXT,             -- SHA-512 hex
    accounttypeid INTEGER,          -- 1: user; a group or queue has another type
    personid      INTEGER,
    comment       TEXT,             -- the account's name
    createdate    TIMESTAMP DEFAULT now()
);
CREATE TABLE IF NOT EXISTS accountlogin (
    accountid INTEGER,
    login     TEXT
);
-- one row a group membership: accountid is the member, parentid the group account
CREATE TABLE IF NOT EXISTS account2parent (
    id        SERIAL PRIMARY KEY,
    accountid INTEGER,
    parentid  INTEGER
);
CREATE TABLE IF NOT EXISTS logicalgroupagentsettingtype (
    id   SERIAL PRIMARY KEY,
    name TEXT
);
INSERT INTO logicalgroupagentsettingtype (name)
    SELECT 'available' WHERE NOT EXISTS (SELECT 1 FROM logicalgroupagentsettingtype WHERE name = 'available');
-- value '1': the member is logged on to the group, '0': logged off
CREATE TABLE IF NOT EXISTS logicalgroupagentsetting (
    account2parentid               INTEGER,
    logicalgroupagentsettingtypeid INTEGER,
    value                          TEXT
);
-- call records; times are epoch milliseconds
CREATE TABLE IF NOT EXISTS cdrdata (
    id                   BIGSERIAL PRIMARY KEY,
    callid               BIGINT,
    callleguuid          TEXT,
    cdraccountid         INTEGER,
    calleraccountid      INTEGER,
    callercallerid       TEXT,
    callernumber         TEXT,
    callername           TEXT,
    calledaccountid      INTEGER,
    calledcallerid       TEXT,
    callednumber         TEXT,
    calledname           TEXT,
    serviceid            INTEGER,
    starttime            BIGINT,
    ringingtime          BIGINT,
    linktime             BIGINT,
    callresulttime       BIGINT,
    callresult           TEXT,
    callresultcausedby   INTEGER,
    lineid               INTEGER,
    linename             TEXT,
    dialednumber         TEXT,
    callbacknumber       TEXT,
    answeredelsewhere    TEXT,
    incoming             BOOLEAN NOT NULL DEFAULT false,
    answered             BOOLEAN NOT NULL DEFAULT false,
    hasvoicemail         BOOLEAN NOT NULL DEFAULT false,
    hasmonitor           BOOLEAN NOT NULL DEFAULT false,
    hasfax               BOOLEAN NOT NULL DEFAULT false,
    deleted              BOOLEAN NOT NULL DEFAULT false,
    privatecall          BOOLEAN NOT NULL DEFAULT false,
    callbacknumberextern BOOLEAN NOT NULL DEFAULT false,
    duration             BIGINT
);
CREATE OR REPLACE VIEW cdrsummary AS SELECT * FROM cdrdata;
