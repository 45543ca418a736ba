/* Stand-in of the PBX host (stubs/): a failed directory sign-in. */
package de.starface.core.component.activedirectory.exception;

public class ADNoMatchingLocalUserException extends Exception {

    public ADNoMatchingLocalUserException(String message, Throwable cause) {
        super(message, cause);
    }
}
