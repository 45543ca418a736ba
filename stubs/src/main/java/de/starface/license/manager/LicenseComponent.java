/* Stand-in of the PBX host (stubs/): the host's licence and hardware id; the stand-in holds no licence and makes none. */
package de.starface.license.manager;

import de.starface.license.manager.jpa.v3.License;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HexFormat;
import java.util.TreeSet;

public class LicenseComponent {

    /** Always null: the stand-in has no server licence. */
    public License getServerLicense() {
        return null;
    }

    /** SHA-256 hex of this machine's network hardware addresses, sorted. */
    public String getHardwareId() {
        TreeSet<String> addresses = new TreeSet<>();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = networkInterface.getHardwareAddress();
                if (address != null) {
                    addresses.add(HexFormat.of().formatHex(address));
                }
            }
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            return HexFormat.of().formatHex(sha256.digest(String.join(",", addresses).getBytes(StandardCharsets.UTF_8)));
        } catch (SocketException | NoSuchAlgorithmException e) {
            throw new IllegalStateException("Cannot read the hardware id", e);
        }
    }
}
