package com.jalbevo.uspdhub.models;

/**
 * A profile row in a checkable list: id (pid), business name, the "True"/"False" parent flag and
 * whether the row is checked.
 */
public class CommonModel {
    private String id;
    private String name;
    /**
     * Starts as "" for the same reason the setter maps null to "".
     */
    private String isParent = "";
    private boolean isChecked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIsParent() {
        return isParent;
    }

    /**
     * A null flag is kept as "", so getIsParent never returns null.
     */
    public void setIsParent(String isParent) {
        this.isParent = isParent == null ? "" : isParent;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
