// Stand-in for the Realm database: the generated accessor interface of a model (InvitationTheme).
package io.realm;

public interface ab {
    ao realmGet$blessingPageTemplates();
    ao realmGet$coverPageTemplates();
    String realmGet$defaultCoverImgUrl();
    boolean realmGet$deleted();
    String realmGet$exampleImgUrl4CoverPage();
    ao realmGet$exampleImgUrls();
    String realmGet$exampleInvitation();
    ao realmGet$infoPageTemplates();
    boolean realmGet$isHot();
    boolean realmGet$isNew();
    ao realmGet$jigsawPageTemplates();
    String realmGet$nameCn();
    ao realmGet$specialFonts();
    String realmGet$theme();
    int realmGet$updateVersion();
    int realmGet$usageCount();
    void realmSet$blessingPageTemplates(ao blessingPageTemplates);
    void realmSet$coverPageTemplates(ao coverPageTemplates);
    void realmSet$defaultCoverImgUrl(String defaultCoverImgUrl);
    void realmSet$deleted(boolean deleted);
    void realmSet$exampleImgUrl4CoverPage(String exampleImgUrl4CoverPage);
    void realmSet$exampleImgUrls(ao exampleImgUrls);
    void realmSet$exampleInvitation(String exampleInvitation);
    void realmSet$infoPageTemplates(ao infoPageTemplates);
    void realmSet$isHot(boolean isHot);
    void realmSet$isNew(boolean isNew);
    void realmSet$jigsawPageTemplates(ao jigsawPageTemplates);
    void realmSet$nameCn(String nameCn);
    void realmSet$specialFonts(ao specialFonts);
    void realmSet$theme(String theme);
    void realmSet$updateVersion(int updateVersion);
    void realmSet$usageCount(int usageCount);
}
