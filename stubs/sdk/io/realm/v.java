// Stand-in for the Realm database: the generated accessor interface of a model (InvitationPageTemplate).
package io.realm;

public interface v {
}
