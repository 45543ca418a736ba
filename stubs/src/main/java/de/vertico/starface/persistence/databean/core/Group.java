/* Stand-in of the PBX host (stubs/): a group, by its account. */
package de.vertico.starface.persistence.databean.core;

public class Group {

    private final int accountId;
    private final String description;

    public Group(int accountId, String description) {
        this.accountId = accountId;
        this.description = description;
    }

    public int getAccountId() {
        return accountId;
    }

    /** The group's name. */
    public String getDescription() {
        return description;
    }
}
