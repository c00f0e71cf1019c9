/*
 * Gson adapter that converts between a JSON array and a RealmList of RealmString. Each element
 * goes through the Gson context, so whatever mapping Gson has for RealmString applies to every
 * item. An empty array yields an empty list, and element order is kept in both directions.
 */
package com.selnoto.android.component.realm;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.selnoto.android.model.invitation.RealmString;

import io.realm.RealmList;

import java.lang.reflect.Type;

/**
 * The deserializer side is raw, so deserialize returns Object and hands the work to the typed
 * deserializeList.
 */
public class RealmStringListAdapter implements JsonDeserializer, JsonSerializer<RealmList<RealmString>> {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        return deserializeList(json, typeOfT, context);
    }

    public RealmList<RealmString> deserializeList(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        RealmList<RealmString> result = new RealmList<RealmString>();
        // getAsJsonArray throws IllegalStateException when the element isn't an array, for example
        // a JSON object or a single string.
        for (JsonElement str : json.getAsJsonArray()) {
            result.add((RealmString) context.deserialize(str, RealmString.class));
        }
        return result;
    }

    @Override
    public JsonElement serialize( RealmList<RealmString> src, Type typeOfSrc, JsonSerializationContext context) {
        JsonArray result = new JsonArray();
        // Iterates the RealmList in order, so serializing and then deserializing keeps element
        // positions.
        for (RealmString rs : src) {
            result.add(context.serialize(rs));
        }
        return result;
    }
}
