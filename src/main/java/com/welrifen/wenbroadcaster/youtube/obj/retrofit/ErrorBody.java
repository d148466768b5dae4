/*
 * Gson fills this tree from the JSON of an error reply. Callers reach the readable text through
 * getError().getMessage() and the short reason codes through getError().getErrors(). toString
 * gives a one-line log form holding only the code and the message.
 */
package com.welrifen.wenbroadcaster.youtube.obj.retrofit;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a Google API error body: {"error": {"code", "message", "errors": [{"reason",
 * ...}]}}.
 */
public class ErrorBody {
    private Error error;

    public Error getError() {
        return error;
    }

    @Override
    public String toString() {
        // The null checks let a body with no "error" object print code=null, message='null'
        // instead of throwing; with an error present the int code prints as its number.
        return "ErrorBody{" +
                "code=" + (error == null ? null : error.code) +
                ", message='" + (error == null ? null : error.message) + '\'' +
                '}';
    }

    public static class Error {
        private int code;
        private String message;
        private List<ErrorItem> errors;

        public String getMessage() {
            return message;
        }

        public List<ErrorItem> getErrors() {
            return errors;
        }
    }

    public static class ErrorItem {
        @SerializedName("reason")
        private String reason;

        public String getReason() {
            return reason;
        }
    }
}
