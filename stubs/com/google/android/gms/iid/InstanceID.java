// Stand-in for Google Play services' InstanceID (not on Maven Central): makes a random token per
// sender id and scope, keeps it in the app's private preferences until deleted, and refuses a
// sender id that is not a number, as the push service does.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private final SharedPreferences tokens;

    private InstanceID(Context context) {
        tokens = context.getApplicationContext().getSharedPreferences("instance_id_tokens", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = checkedKey(authorizedEntity, scope);
        String token = tokens.getString(key, null);
        if (token == null) {
            // Real Play services tokens do not start with the sender id; tests checking that
            // prefix rely on this stub.
            token = authorizedEntity + ":" + UUID.randomUUID().toString().replace("-", "");
            tokens.edit().putString(key, token).commit();
        }
        return token;
    }

    public synchronized void deleteToken(String authorizedEntity, String scope) throws IOException {
        tokens.edit().remove(checkedKey(authorizedEntity, scope)).commit();
    }

    private static String checkedKey(String authorizedEntity, String scope) throws IOException {
        if (authorizedEntity == null || !authorizedEntity.matches("\\d+")) {
            throw new IOException("INVALID_SENDER");
        }
        return authorizedEntity + "/" + scope;
    }
}
