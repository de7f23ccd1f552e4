// Stand-in for the feature-toggle service's client (com.ixtavan.rock), not in the sources: one toggle.
package com.ixtavan.rock.http.pojo;

/**
 * One feature toggle: its name and whether it is on.
 */
public class Toggle {
    private final String name;
    private final boolean allow;

    public Toggle(String name, boolean allow) {
        this.name = name;
        this.allow = allow;
    }

    public String getName() {
        return name;
    }

    public boolean isAllow() {
        return allow;
    }
}
