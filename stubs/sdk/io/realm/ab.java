// Stand-in for the Realm database: the generated accessor interface of a model (InvitationTheme).
package io.realm;

public interface ab {
    RealmList realmGet$blessingPageTemplates();
    RealmList realmGet$coverPageTemplates();
    String realmGet$defaultCoverImgUrl();
    boolean realmGet$deleted();
    String realmGet$exampleImgUrl4CoverPage();
    RealmList realmGet$exampleImgUrls();
    String realmGet$exampleInvitation();
    RealmList realmGet$infoPageTemplates();
    boolean realmGet$isHot();
    boolean realmGet$isNew();
    RealmList realmGet$jigsawPageTemplates();
    String realmGet$nameCn();
    RealmList realmGet$specialFonts();
    String realmGet$theme();
    int realmGet$updateVersion();
    int realmGet$usageCount();
    void realmSet$blessingPageTemplates(RealmList blessingPageTemplates);
    void realmSet$coverPageTemplates(RealmList coverPageTemplates);
    void realmSet$defaultCoverImgUrl(String defaultCoverImgUrl);
    void realmSet$deleted(boolean deleted);
    void realmSet$exampleImgUrl4CoverPage(String exampleImgUrl4CoverPage);
    void realmSet$exampleImgUrls(RealmList exampleImgUrls);
    void realmSet$exampleInvitation(String exampleInvitation);
    void realmSet$infoPageTemplates(RealmList infoPageTemplates);
    void realmSet$isHot(boolean isHot);
    void realmSet$isNew(boolean isNew);
    void realmSet$jigsawPageTemplates(RealmList jigsawPageTemplates);
    void realmSet$nameCn(String nameCn);
    void realmSet$specialFonts(RealmList specialFonts);
    void realmSet$theme(String theme);
    void realmSet$updateVersion(int updateVersion);
    void realmSet$usageCount(int usageCount);
}
