// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database).
package com.google.firebase.database;

public class DatabaseError {

    public static final int MAX_RETRIES = -8;
    public static final int USER_CODE_EXCEPTION = -11;

    private final int code;
    private final String message;

    private DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static DatabaseError fromCode(int code) {
        switch (code) {
            case MAX_RETRIES:
                return new DatabaseError(code, "The transaction had too many retries");
            case USER_CODE_EXCEPTION:
                return new DatabaseError(code, "User code called from the Firebase Database runloop threw an exception");
            // Unknown codes get a generic message here; the real DatabaseError.fromCode throws
            // IllegalArgumentException for them.
            default:
                return new DatabaseError(code, "Error code " + code);
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
