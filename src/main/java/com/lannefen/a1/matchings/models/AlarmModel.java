/*
 * Holds one alarm entry as an integer kind and a time kept as a plain Object.
 */
package com.lannefen.a1.matchings.models;

public class AlarmModel {
    private int kind;
    private Object time;

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public Object getTime() {
        return time;
    }

    public void setTime(Object time) {
        this.time = time;
    }
}
