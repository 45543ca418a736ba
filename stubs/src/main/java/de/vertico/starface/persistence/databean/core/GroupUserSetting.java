/* Stand-in of the PBX host (stubs/): one membership of a user in a group, with its available setting. */
package de.vertico.starface.persistence.databean.core;

public class GroupUserSetting {

    private final int account2parentId;
    private final Group group;
    private boolean available;

    public GroupUserSetting(int account2parentId, Group group, boolean available) {
        this.account2parentId = account2parentId;
        this.group = group;
        this.available = available;
    }

    public int getAccount2parentId() {
        return account2parentId;
    }

    public Group getGroup() {
        return group;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
