/* Stand-in of the PBX host (stubs/): what the host hands a module function. */
package de.vertico.starface.module.core.runtime;

import de.starface.core.component.StarfaceComponentProvider;

import java.io.File;

import org.apache.commons.logging.Log;

public interface IRuntimeEnvironment {

    Log getLog();

    StarfaceComponentProvider provider();

    InvocationInfo getInvocationInfo();

    /** A file in the module instance's resource folder. */
    File findResourceFile(String name);

    interface InvocationInfo {
        ModuleInstance getModuleInstance();
    }

    interface ModuleInstance {
        String getModuleName();
    }
}
