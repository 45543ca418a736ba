/*
 * Fetches the live snapshot of a queue by name and exposes its group id, caller list and agent map
 * as outputs, together with the server time in milliseconds. After the snapshot is unpacked from
 * its XML-RPC map form, every agent entry gets an extra agentQueueLoginState value. That value
 * comes from a single GetAgentQueueLoginState instance, which the helper method refills and runs
 * once per agent, passing along the context stored by execute. Because this instance and the
 * context live in fields, the agents are handled one after another and the helper is only usable
 * after execute has set both fields.
 */
package com.obmelix.starface.callboard.module;

import de.starface.bo.QueueBusinessObject;
import de.vertico.starface.module.core.model.VariableType;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.InputVar;
import de.vertico.starface.module.core.runtime.annotations.OutputVar;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Function
public class GetLiveData implements IBaseExecutable {

    @InputVar(label = "iQueue Name", type = VariableType.STRING)
    public String queueName = "";

    @OutputVar(label = "Callers Live Data", type = VariableType.LIST)
    public List<Object> callersLiveData;

    @OutputVar(label = "Agents Live Data", type = VariableType.MAP)
    public Map<String, Object> agentsLiveData;

    @OutputVar(label = "Group Id", type = VariableType.STRING)
    public String groupId;

    @OutputVar(label = "Server Timestamp", type = VariableType.NUMBER)
    public long timestamp;

    /**
     * One shared instance whose input fields are overwritten before each run, so runs must stay
     * sequential.
     */
    private GetAgentQueueLoginState getAgentQueueLoginState;
    private IRuntimeEnvironment context;

    @Override
    public void execute(IRuntimeEnvironment context) {
        this.context = context;
        this.getAgentQueueLoginState = new GetAgentQueueLoginState();

        QueueBusinessObject queueBusinessObject = context.provider().fetch(QueueBusinessObject.class);

        QueueBusinessObject.LiveData data = queueBusinessObject.getLiveData(this.queueName);

        // The keys groupId, callersLiveData and agentsLiveData read below come from this map.
        Map<String, Object> liveData = data.toXMLRPCValue();

        this.groupId = (String) liveData.get("groupId");
        this.callersLiveData = (List<Object>) liveData.get("callersLiveData");
        this.agentsLiveData = (Map<String, Object>) liveData.get("agentsLiveData");

        // Each agent value is cast to HashMap and changed in place, so the new key shows up in the
        // agentsLiveData output; a value of another Map type would throw ClassCastException.
        this.agentsLiveData.forEach((String agentLoginId, Object agentData) -> {
            ((HashMap<String, Object>)agentData).put("agentQueueLoginState", getAgentQueueLoginState(agentLoginId, groupId));
        });

        // Drops the entry with a null key, if present, after the loop above has already processed
        // it, so the output map has no null key.
        this.agentsLiveData.remove(null);

        this.timestamp = new Date().getTime();

    }

    /**
     * Returns the state string computed by the shared instance; any exception is logged and turned
     * into AgentQueueLoginState.ERROR's name, so a failure for one agent does not stop the others.
     */
    private String getAgentQueueLoginState(String agentLoginId, String groupId) {
        try {
            this.getAgentQueueLoginState.agentLoginId = agentLoginId;
            this.getAgentQueueLoginState.groupLoginId = groupId;

            this.getAgentQueueLoginState.execute(context);

            return this.getAgentQueueLoginState.state;
        } catch (Exception e) {
            this.context.getLog().error("Fetching login state of queue " + groupId + " for agent " + agentLoginId + " error", e);
            return AgentQueueLoginState.ERROR.name();
        }
    }
}
