/*
 * Holds one user's profile as public fields that the database maps into; ListActivity reads only
 * userName, profileImageUrl and sex.
 */
package com.lannefen.a1.matchings.models;

import java.util.HashMap;
import java.util.Map;

public class UserModel {
    public String uid;
    public String userName;
    public int age;
    public String sex;
    public Location location;
    public String profileImageUrl;
    public String intro;
    public String area;
    public String job;
    public String pushToken;
    public int point;
    public Object timestamp;
    /**
     * Both maps start empty rather than null.
     */
    public Map<String, Boolean> followers = new HashMap<>();
    public Map<String, Object> hobbies= new HashMap<>();
    public static class Location {
        public double latitude;
        public double longitude;
    }
}
