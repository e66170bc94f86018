/*
 * Sends tag changes for the app's SDK key to PAServerManager and reads tags back through a
 * PATagsListener. Each public call first looks up the key with PAGeneralUtils.getSdkKey; when the
 * key is null or empty it logs an error and returns without sending a request. getTags parses the
 * server's JSON inside the response callback and hands the listener a list in every branch, which
 * is empty when the reply is missing, null or malformed.
 */
package mobi.zallefen.tags;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.zallefen.utils.PAGeneralUtils;
import mobi.zallefen.utils.PALogger;
import mobi.zallefen.webservice.PASenderListener;
import mobi.zallefen.webservice.PAServerManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PATagManager {

    public static void addTags(Context context, List<PATag> tags){
        String sdkKey= PAGeneralUtils.getSdkKey(context);
        if(sdkKey==null||sdkKey.length()==0){
            PALogger.logError("Can't find SDK key. Are you sure it's in your app manifest?");
            return;
        }

        // A single name with whitespace aborts the whole batch, so no tag is sent: with names "a"
        // and "my tag", the loop stops at the second and the request never runs.
        for (int i = 0; i < tags.size(); i++) {
            String name = tags.get(i).getName();
            // \s matches one whitespace character, and find() succeeds if one occurs anywhere in
            // the name.
            Pattern pattern = Pattern.compile("\\s");
            Matcher matcher = pattern.matcher(name);
            if (matcher.find()) {
                PALogger.logError(String.format("Tag name ('%s') cannot contain whitespaces. Aborting...", name));
                return;
            }
        }

        // Passing no listener means the caller learns nothing about the outcome of the add.
        PAServerManager.addTags(context, sdkKey, tags, null);
    }

    public static void removeTags(Context context, String[] tags){
        String sdkKey= PAGeneralUtils.getSdkKey(context);
        if(sdkKey==null||sdkKey.length()==0){
            PALogger.logError("Can't find SDK key. Are you sure it's in your app manifest?");
            return;
        }

        PAServerManager.removeTags(context, sdkKey, tags, null);
    }

    public static void getTags(Context context, final PATagsListener listener){
        String sdkKey= PAGeneralUtils.getSdkKey(context);
        if(sdkKey==null||sdkKey.length()==0){
            PALogger.logError("Can't find SDK key. Are you sure it's in your app manifest?");
            return;
        }

        // This check runs after the key lookup, so a missing key is reported first; without it the
        // response callback would throw a NullPointerException.
        if(listener == null) {
            PALogger.logError("getTags callback is null. Aborting...");
            return;
        }

        PAServerManager.getTags(context, sdkKey, new PASenderListener() {
            @Override
            public void response(int statusCode, String errorMessage, JSONObject jsonObj) {
                ArrayList<PATag> empty = new ArrayList<PATag>();

                // has() is false only for an absent key; a key that is present but holds JSON null
                // is handled by isNull below.
                if(jsonObj == null || !jsonObj.has("tags")) {
                    listener.onTagsReceived(empty);
                    return;
                }

                try {
                    if(jsonObj.isNull("tags")) {
                        listener.onTagsReceived(empty);
                    } else {
                        JSONArray tagsArr = jsonObj.getJSONArray("tags");
                        ArrayList<PATag> tags = new ArrayList<PATag>();

                        for(int i = 0; i < tagsArr.length(); i++) {
                            JSONObject tagObject = tagsArr.getJSONObject(i);
                            String name = tagObject.getString("name");
                            String type = tagObject.getString("type");

                            // Entries of any other type are skipped, so the list can be shorter
                            // than the array.
                            if(type.equals("bool")) {
                                tags.add(new PATag(name, tagObject.getBoolean("value")));
                            }
                        }
                        listener.onTagsReceived(tags);
                    }
                } catch (JSONException e) {
                    PALogger.logError("Something went wrong with the getTags request, you should see an empty array");
                    listener.onTagsReceived(empty);
                }
            }
        });
    }
}
