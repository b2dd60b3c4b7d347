package com.huawei.calendar.hiwearsync.bean;

/**
 * One attendee of an event as it is sent to the watch; a plain holder filled from the
 * Attendees table.
 */
public class Attendee {
    private String name;

    private String email;

    private int status;

    private int relationShip;

    private int type;

    private String identity;

    private String idNamespace;

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setRelationShip(int relationShip) {
        this.relationShip = relationShip;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setIdNamespace(String idNamespace) {
        this.idNamespace = idNamespace;
    }
}
