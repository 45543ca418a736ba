/* Stand-in of the PBX host (stubs/): the types of a function's variables. */
package de.vertico.starface.module.core.model;

public enum VariableType {
    STRING, NUMBER, BOOLEAN, DATE_TIME, LIST, MAP, STARFACE_ACCOUNT, STARFACE_USER, STARFACE_GROUP
}
