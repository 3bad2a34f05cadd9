// Stand-in for Firebase Realtime Database: the error type of ValueEventListener.onCancelled. The
// in-memory tree has no rules or network, so no listener is ever cancelled and none is made.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
