/*
 * Declares realmGet$/realmSet$ accessor pairs for a stored like entry. It holds userId, partnerId,
 * text and photo, a createdAt time kept as a String, a long id, and an isRead flag.
 */
package io.realm;

public interface LikeItemRealmProxyInterface {
    public String realmGet$userId();
    public void realmSet$userId(String value);
    public String realmGet$partnerId();
    public void realmSet$partnerId(String value);
    public String realmGet$text();
    public void realmSet$text(String value);
    public long realmGet$id();
    public void realmSet$id(long value);
    public boolean realmGet$isRead();
    public void realmSet$isRead(boolean value);
    public String realmGet$createdAt();
    public void realmSet$createdAt(String value);
    public String realmGet$photo();
    public void realmSet$photo(String value);
}
