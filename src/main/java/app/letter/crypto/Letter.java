package app.letter.crypto;

import app.endpoint.Logger;

import android.text.TextUtils;

import org.json.JSONObject;

public final class Letter {

    public final String envelope;
    public final String body;

    public Letter(String envelop, String body) {
        this.envelope = envelop;
        this.body = body;
    }

    public String getEnvelope() {
        return this.envelope;
    }

    public String getBody() {
        return this.body;
    }

    @Override
    public String toString() {
        return String.format("<Letter envelop=%s body=%s>", this.envelope, this.body);
    }

    /**
     * Returns null both for an empty body and for a body that is not valid JSON. The parse error
     * is logged, not thrown.
     */
    public JSONObject parseBodyJson() {
        if (TextUtils.isEmpty(this.body)) {
            return null;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(this.body);
        } catch (Exception e) {
            Logger.log(e);
        }
        return json;
    }

}
