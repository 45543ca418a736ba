/* Stand-in of the PBX host (stubs/): published when an account's group settings change. */
package de.starface.bo.events;

import de.starface.integration.uci.java.v30.types.GroupSetting;

import java.util.List;

public class NewGroupSettingsEvent {

    private final int accountId;
    private final List<GroupSetting> groupSettings;

    public NewGroupSettingsEvent(int accountId, List<GroupSetting> groupSettings) {
        this.accountId = accountId;
        this.groupSettings = groupSettings;
    }

    public int getAccountId() {
        return accountId;
    }

    public List<GroupSetting> getGroupSettings() {
        return groupSettings;
    }
}
