/* Stand-in of the PBX host (stubs/): a failed directory sign-in. */
package de.starface.core.component.activedirectory.exception;

public class ADConnectionFailedException extends Exception {

    public ADConnectionFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
