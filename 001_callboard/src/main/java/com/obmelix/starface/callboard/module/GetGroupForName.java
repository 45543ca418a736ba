/*
 * Turns a queue group name into its account id using the RestQueueEvents service from the
 * provider. The output starts at -1, and execute replaces it with whatever value the lookup
 * returns.
 */
package com.obmelix.starface.callboard.module;

import de.starface.rest.events.RestQueueEvents;
import de.vertico.starface.module.core.model.VariableType;
import de.vertico.starface.module.core.model.Visibility;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.InputVar;
import de.vertico.starface.module.core.runtime.annotations.OutputVar;

@Function(visibility = Visibility.Private)
public class GetGroupForName implements IBaseExecutable {

    @InputVar(type = VariableType.STRING)
    public String groupname;

    @OutputVar(type = VariableType.STARFACE_ACCOUNT)
    public int accountId = -1;

    @Override
    public void execute(IRuntimeEnvironment context) {

        RestQueueEvents queueCache = context.provider().fetch(RestQueueEvents.class);

        // Overwrites the default unconditionally, so the result depends entirely on what the
        // lookup returns for an unmatched name.
        this.accountId = queueCache.getQueueAccountIdByQueueName(this.groupname);

    }

}
