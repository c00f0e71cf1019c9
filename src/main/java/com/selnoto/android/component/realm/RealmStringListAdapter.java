package com.selnoto.android.component.realm;

import com.b.a.i;
import com.b.a.j;
import com.b.a.k;
import com.b.a.l;
import com.b.a.p;
import com.b.a.s;
import com.b.a.t;
import com.selnoto.android.model.invitation.RealmString;

import io.realm.ao;

import java.lang.reflect.Type;

/**
 * Converts a realm list of RealmString to and from a JSON array, one element per entry, delegating
 * each element to the context.
 */
public class RealmStringListAdapter implements k, t<ao<RealmString>> {
    @Override
    public Object a(l json, Type typeOfT, j context) throws p {

        return deserializeList(json, typeOfT, context);
    }

    public ao<RealmString> deserializeList(l json, Type typeOfT, j context) throws p {
        ao<RealmString> result = new ao<RealmString>();
        // Each array element is handed to the context as a RealmString, so element order is kept
        // and an empty array yields an empty list.
        for (l str : json.u()) {
            result.c((RealmString) context.a(str, RealmString.class));
        }
        return result;
    }

    @Override
    public l a( ao<RealmString> src, Type typeOfSrc, s context) {
        i result = new i();
        for (RealmString rs : src) {
            result.a(context.a(rs));
        }
        return result;
    }
}
