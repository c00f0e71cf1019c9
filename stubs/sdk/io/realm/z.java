// Stand-in for the Realm database: the generated accessor interface of a model (InvitationSticker).
package io.realm;

public interface z {
}
