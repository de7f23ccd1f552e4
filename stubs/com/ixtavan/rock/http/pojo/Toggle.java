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
