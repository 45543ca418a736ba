/* Stand-in of the PBX host (stubs/): the person behind user accounts. */
package de.vertico.starface.persistence.databean.core;

public class Person {

    private final int id;

    public Person(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
