/*
 * Lets fastjson read and write android.net.Uri values as plain JSON strings, going through the
 * Uri's string form in both directions.
 */
package com.selnoto.android.component;

import android.net.Uri;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;

import java.io.IOException;
import java.lang.reflect.Type;

public class UriJsonCodec implements ObjectDeserializer, ObjectSerializer {

    @Override
    public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
        // The parsed value must be a string or null; any other JSON type makes this cast throw
        // ClassCastException.
        String uri = (String) parser.parse();
        if (uri == null) return null;
        return (T) Uri.parse(uri);
    }

    @Override
    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType, int features) throws IOException {
        if (object == null) {
            // A null Uri is written as JSON null, which deserialze turns back into null.
            serializer.writeNull();
        } else {
            serializer.write(((Uri) object).toString());
        }
    }

    @Override
    public int getFastMatchToken() {
        return 0;
    }
}
