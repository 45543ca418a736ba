/* Stand-in of the PBX host (stubs/): the runtime environment of one module instance. */
package de.vertico.starface.module.core.runtime;

import de.starface.core.component.StarfaceComponentProvider;
import de.vertico.starface.HostSettings;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RuntimeEnvironment implements IRuntimeEnvironment {

    private final String moduleName = HostSettings.get("host.module.name");
    private final File resources = new File(HostSettings.get("host.module.resources"));
    private final Log log = LogFactory.getLog(moduleName);

    public RuntimeEnvironment() {
        resources.mkdirs();
    }

    @Override
    public Log getLog() {
        return log;
    }

    @Override
    public StarfaceComponentProvider provider() {
        return StarfaceComponentProvider.getInstance();
    }

    @Override
    public InvocationInfo getInvocationInfo() {
        return () -> () -> moduleName;
    }

    @Override
    public File findResourceFile(String name) {
        return new File(resources, name);
    }
}
