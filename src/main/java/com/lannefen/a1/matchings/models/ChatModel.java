package com.lannefen.a1.matchings.models;

import java.util.HashMap;
import java.util.Map;

public class ChatModel {
    /**
     * The uids of the room's members, each mapped to true, so rooms can be queried by member.
     */
    public Map<String, Boolean> users = new HashMap<>();
    public Map<String, Boolean> chatroomKey = new HashMap<>();
    /**
     * Messages under their push keys, which sort in the order they were sent.
     */
    public Map<String, Comment> comments = new HashMap<>();

    public static class Comment {
        public String uid;
        public String message;
        /**
         * Object so Firebase can map it; written as ServerValue.TIMESTAMP, read back as a Long.
         */
        public Object timestamp;
    }
}
