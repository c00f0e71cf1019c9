// Stand-in for the Realm database: the generated accessor interface of a model (InvitationPageTemplate).
package io.realm;

public interface v {
    String realmGet$signatureColor();
    void realmSet$signatureColor(String signatureColor);
    int realmGet$backgroundImgWidth();
    void realmSet$backgroundImgWidth(int backgroundImgWidth);
    int realmGet$backgroundImgHeight();
    void realmSet$backgroundImgHeight(int backgroundImgHeight);
    String realmGet$pageTemplate();
    void realmSet$pageTemplate(String pageTemplate);
    String realmGet$backgroundImgUrl();
    void realmSet$backgroundImgUrl(String backgroundImgUrl);
    boolean realmGet$signatureSupported();
    void realmSet$signatureSupported(boolean signatureSupported);
    RealmList realmGet$blocks();
    void realmSet$blocks(RealmList blocks);
    String realmGet$exampleImgUrl();
    void realmSet$exampleImgUrl(String exampleImgUrl);
    int realmGet$jigsawImageCount();
    void realmSet$jigsawImageCount(int jigsawImageCount);
}
