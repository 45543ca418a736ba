/*
 * Starts the shared GroupLoginWatcher component unless it is already running, configuring it first
 * with the watch group, the post target and the pre-shared key. The order is init, then the
 * setters, then startup.
 */
package com.obmelix.starface.callboard.module;

import com.obmelix.starface.callboard.component.GroupLoginWatcher;

import de.vertico.starface.module.core.model.VariableType;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.InputVar;

@Function
public class StartComponent implements IBaseExecutable {

    @InputVar(type = VariableType.STARFACE_GROUP)
    public int watchGroup = 0;

    @InputVar(type = VariableType.STRING)
    public String postURI;

    @InputVar(type = VariableType.STRING)
    public String psk;

    @Override
    public void execute(IRuntimeEnvironment context) throws Exception {
        GroupLoginWatcher component = context.provider().fetch(GroupLoginWatcher.class);
        // Leaves a running watcher untouched, so a second call does not re-init it or change its
        // settings.
        if(component.isRunning()) return;

        component.init(context);
        component.setWatchGroupId(this.watchGroup);
        component.setPostURI("http://" + this.postURI + "/rest/api/v1/agentdeliberatestate");
        // A null or empty key is replaced by the built-in default before it is passed on.
        if(this.psk == null || this.psk.isEmpty())
            this.psk = "<PSK_PLACEHOLDER>";
        component.setPsk(psk);
        component.startup();
    }
}
