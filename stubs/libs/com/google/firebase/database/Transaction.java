// Stand-in for com.google.firebase.database.Transaction (Firebase Realtime Database).
package com.google.firebase.database;

public class Transaction {

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        private final boolean success;
        private final Object node;

        private Result(boolean success, Object node) {
            this.success = success;
            this.node = node;
        }

        public boolean isSuccess() {
            return success;
        }

        Object getNode() {
            return node;
        }
    }

    public static Result success(MutableData resultData) {
        return new Result(true, resultData.getNode());
    }

    public static Result abort() {
        return new Result(false, null);
    }
}
