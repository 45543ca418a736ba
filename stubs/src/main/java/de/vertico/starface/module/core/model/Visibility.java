/* Stand-in of the PBX host (stubs/): who may call a module function. */
package de.vertico.starface.module.core.model;

public enum Visibility {
    Public, Private
}
