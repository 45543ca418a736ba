/* Stand-in of the PBX host (stubs/): a failed directory sign-in. */
package de.starface.core.component.activedirectory.exception;

public class ADCannotFindRemoteUserException extends Exception {

    public ADCannotFindRemoteUserException(String message, Throwable cause) {
        super(message, cause);
    }
}
