/* Stand-in of the PBX host (stubs/): a module function, called by the host. */
package de.vertico.starface.module.core.runtime;

public interface IBaseExecutable {

    void execute(IRuntimeEnvironment context) throws Exception;
}
