/*
 * Mutable JavaBean holding the columns of one call list record: identifiers, caller and called
 * party data, several time values and durations, the call result, line data and boolean flags.
 * Each field has a plain getter and setter that store and return the value unchanged, with no
 * validation and no derived values. It declares no equals or hashCode, so two rows with identical
 * fields still compare unequal and act as distinct map keys.
 */
package com.obmelix.starface.callboard.calllist.model;

public class CallListRow {

    /**
     * Numeric fields start at 0 and booleans at false until a setter runs, so an unset value reads
     * the same as a stored zero or false.
     */
    private long id;
    private long callid;
    /**
     * String fields stay null when never set, so every reader of these getters must handle null.
     */
    private String callleguuid;
    private int cdraccountid;
    private int calleraccountid;
    private String callercallerid;
    private int calledaccountid;
    private String calledcallerid;
    private int serviceid;
    /**
     * The time values are raw long numbers; the class applies no unit or time zone conversion and
     * does not check their order against each other.
     */
    private long starttime;
    private long ringingtime;
    private long linktime;
    private long callresulttime;
    /**
     * The result is kept as free text; nothing here restricts it to a fixed set of values.
     */
    private String callresult;
    private int callresultcausedby;
    private int lineid;
    private String linename;
    private String callbacknumber;
    private String answeredelsewhere;
    /**
     * The is-prefixed getters for these booleans give bean introspection property names equal to
     * the field names, for example isHasvoicemail maps to hasvoicemail.
     */
    private boolean incoming;
    private boolean answered;
    private boolean hasvoicemail;
    private boolean hasmonitor;
    private boolean hasfax;
    private boolean deleted;
    private boolean privatecall;
    private boolean callbacknumberextern;
    /**
     * Both durations are stored on their own and are not recomputed when the time values above
     * change.
     */
    private long calldurationseconds;
    private long ringdurationseconds;
    private boolean transferred;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCallid() {
        return callid;
    }

    public void setCallid(long callid) {
        this.callid = callid;
    }

    public String getCallleguuid() {
        return callleguuid;
    }

    public void setCallleguuid(String callleguuid) {
        this.callleguuid = callleguuid;
    }

    public int getCdraccountid() {
        return cdraccountid;
    }

    public void setCdraccountid(int cdraccountid) {
        this.cdraccountid = cdraccountid;
    }

    public int getCalleraccountid() {
        return calleraccountid;
    }

    public void setCalleraccountid(int calleraccountid) {
        this.calleraccountid = calleraccountid;
    }

    public String getCallercallerid() {
        return callercallerid;
    }

    public void setCallercallerid(String callercallerid) {
        this.callercallerid = callercallerid;
    }

    public int getCalledaccountid() {
        return calledaccountid;
    }

    public void setCalledaccountid(int calledaccountid) {
        this.calledaccountid = calledaccountid;
    }

    public String getCalledcallerid() {
        return calledcallerid;
    }

    public void setCalledcallerid(String calledcallerid) {
        this.calledcallerid = calledcallerid;
    }

    public int getServiceid() {
        return serviceid;
    }

    public void setServiceid(int serviceid) {
        this.serviceid = serviceid;
    }

    public long getStarttime() {
        return starttime;
    }

    /**
     * Any long is accepted, including negative values.
     */
    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public long getRingingtime() {
        return ringingtime;
    }

    public void setRingingtime(long ringingtime) {
        this.ringingtime = ringingtime;
    }

    public long getLinktime() {
        return linktime;
    }

    public void setLinktime(long linktime) {
        this.linktime = linktime;
    }

    public long getCallresulttime() {
        return callresulttime;
    }

    public void setCallresulttime(long callresulttime) {
        this.callresulttime = callresulttime;
    }

    public String getCallresult() {
        return callresult;
    }

    public void setCallresult(String callresult) {
        this.callresult = callresult;
    }

    public int getCallresultcausedby() {
        return callresultcausedby;
    }

    public void setCallresultcausedby(int callresultcausedby) {
        this.callresultcausedby = callresultcausedby;
    }

    public int getLineid() {
        return lineid;
    }

    public void setLineid(int lineid) {
        this.lineid = lineid;
    }

    public String getLinename() {
        return linename;
    }

    public void setLinename(String linename) {
        this.linename = linename;
    }

    public String getCallbacknumber() {
        return callbacknumber;
    }

    public void setCallbacknumber(String callbacknumber) {
        this.callbacknumber = callbacknumber;
    }

    public String getAnsweredelsewhere() {
        return answeredelsewhere;
    }

    public void setAnsweredelsewhere(String answeredelsewhere) {
        this.answeredelsewhere = answeredelsewhere;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    public boolean isAnswered() {
        return answered;
    }

    /**
     * The answered flag is set independently of linktime and callresult; the class keeps no
     * consistency between them.
     */
    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public boolean isHasvoicemail() {
        return hasvoicemail;
    }

    public void setHasvoicemail(boolean hasvoicemail) {
        this.hasvoicemail = hasvoicemail;
    }

    public boolean isHasmonitor() {
        return hasmonitor;
    }

    public void setHasmonitor(boolean hasmonitor) {
        this.hasmonitor = hasmonitor;
    }

    public boolean isHasfax() {
        return hasfax;
    }

    public void setHasfax(boolean hasfax) {
        this.hasfax = hasfax;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isPrivatecall() {
        return privatecall;
    }

    public void setPrivatecall(boolean privatecall) {
        this.privatecall = privatecall;
    }

    public boolean isCallbacknumberextern() {
        return callbacknumberextern;
    }

    public void setCallbacknumberextern(boolean callbacknumberextern) {
        this.callbacknumberextern = callbacknumberextern;
    }

    public long getCalldurationseconds() {
        return calldurationseconds;
    }

    public void setCalldurationseconds(long calldurationseconds) {
        this.calldurationseconds = calldurationseconds;
    }

    public long getRingdurationseconds() {
        return ringdurationseconds;
    }

    public void setRingdurationseconds(long ringdurationseconds) {
        this.ringdurationseconds = ringdurationseconds;
    }

    public boolean isTransferred() {
        return transferred;
    }

    public void setTransferred(boolean transferred) {
        this.transferred = transferred;
    }

}
