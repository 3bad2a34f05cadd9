/*
 * Holds a recipient and a nested notification of sound, text and title, created with the outer
 * object.
 */
package com.lannefen.a1.matchings.models;

public class NotificationModel {
    public String to;
    public Notification notification = new Notification();
    public static class Notification{
        public String sound;
        public String text;
        public String title;


    }
}
