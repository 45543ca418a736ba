/*
 * Outputs an identifier for this installation from the license component. It uses the server
 * license key when a server license exists and the hardware id otherwise.
 */
package com.obmelix.starface.callboard.module;

import de.starface.license.manager.LicenseComponent;
import de.starface.license.manager.jpa.v3.License;
import de.vertico.starface.module.core.model.VariableType;
import de.vertico.starface.module.core.runtime.IBaseExecutable;
import de.vertico.starface.module.core.runtime.IRuntimeEnvironment;
import de.vertico.starface.module.core.runtime.annotations.Function;
import de.vertico.starface.module.core.runtime.annotations.OutputVar;

@Function
public class CreateDeviceHash implements IBaseExecutable {


    @OutputVar(label = "Device Id", type = VariableType.STRING)
    public String deviceId;


    @Override
    public void execute(IRuntimeEnvironment context) {
        LicenseComponent licenseComponent = context.provider().fetch(LicenseComponent.class);
        License starfaceLicense = licenseComponent.getServerLicense();
        // Without a server license, the hardware id is used, so deviceId is assigned on both
        // branches.
        if (starfaceLicense != null) {
            deviceId = starfaceLicense.getLicenseKey();
        } else {
            deviceId = licenseComponent.getHardwareId();
        }
    }
}
