/* Stand-in for RxPermissions 0.9.x (com.tbruyelle.rxpermissions2.Permission), not served by Maven Central: only the members this app calls. */
package com.tbruyelle.rxpermissions2;

/** One permission's outcome, as emitted by {@link RxPermissions#requestEach}. */
public class Permission {

    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }

    @Override
    public String toString() {
        return "Permission{name='" + name + "', granted=" + granted + '}';
    }
}
