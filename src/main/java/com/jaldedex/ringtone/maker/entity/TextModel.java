/*
 * Turns JSON text into a nested model: a response holding a request id and an error with a code
 * and message. getGsonModel returns null for empty text or any parse failure, and Gson fills the
 * private fields directly.
 */
package com.jaldedex.ringtone.maker.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class TextModel {

    /**
     * Field names here and in the nested classes must match the JSON keys exactly, capitals
     * included, because Gson maps keys to field names as written.
     */
    private ResponseModel Response;

    public static TextModel getGsonModel(String json) {
        // json must be non-null; empty text returns null before parsing.
        if (json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json,
                    new TypeToken<TextModel>() {
                    }.getType()
            );
        } catch (Exception e) {
            // Malformed input is logged and turned into null, so callers must check the result.
            e.printStackTrace();
            return null;
        }
    }

    public ResponseModel getResponse() {
        return Response;
    }

    public void setResponse(ResponseModel Response) {
        this.Response = Response;
    }

    public static class ResponseModel {

        private ErrorModel Error;
        private String RequestId;

        public ErrorModel getError() {
            return Error;
        }

        public void setError(ErrorModel Error) {
            this.Error = Error;
        }

        public String getRequestId() {
            return RequestId;
        }

        public void setRequestId(String RequestId) {
            this.RequestId = RequestId;
        }

        public static class ErrorModel {

            private String Code;
            private String Message;

            public String getCode() {
                return Code;
            }

            public void setCode(String Code) {
                this.Code = Code;
            }

            public String getMessage() {
                return Message;
            }

            public void setMessage(String Message) {
                this.Message = Message;
            }

        }

    }

}
