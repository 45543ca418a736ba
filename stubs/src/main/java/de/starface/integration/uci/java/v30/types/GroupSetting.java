/* Stand-in of the PBX host (stubs/): an account's login state in one group. */
package de.starface.integration.uci.java.v30.types;

public class GroupSetting {

    private final String id;
    private boolean loggedOn;

    public GroupSetting(String id, boolean loggedOn) {
        this.id = id;
        this.loggedOn = loggedOn;
    }

    /** The group's account id as text. */
    public String getId() {
        return id;
    }

    public boolean isLoggedOn() {
        return loggedOn;
    }

    public void setLoggedOn(boolean loggedOn) {
        this.loggedOn = loggedOn;
    }
}
