// Stand-in for the Realm database: the generated accessor interface of a model (InvitationTheme).
package io.realm;

public interface ab {
}
