// Stand-in for the Realm database: the generated accessor interface of a model (InvitationSticker).
package io.realm;

public interface z {
    String realmGet$fileName();
    int realmGet$height();
    int realmGet$id();
    boolean realmGet$takenDown();
    String realmGet$type();
    int realmGet$width();
    void realmSet$fileName(String fileName);
    void realmSet$height(int height);
    void realmSet$id(int id);
    void realmSet$takenDown(boolean takenDown);
    void realmSet$type(String type);
    void realmSet$width(int width);
}
