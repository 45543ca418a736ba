/*
 * Shuts down the shared GroupLoginWatcher if it is running and does nothing otherwise, the
 * counterpart of StartComponent.
 */
package com.obmelix.starface.callboard.module;

import com.obmelix.starface.callboard.component.GroupLoginWatcher;

import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;

@Function
public class StopComponent implements IBaseExecutable {
    @Override
    public void execute(IRuntimeEnvironment context) throws Exception {
        GroupLoginWatcher component = context.provider().fetch(GroupLoginWatcher.class);
        // The guard makes repeated stop calls harmless, because shutdown is only reached while the
        // watcher runs.
        if(!component.isRunning()) return;

        component.shutdown();
    }
}
