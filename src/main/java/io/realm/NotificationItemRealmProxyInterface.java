/*
 * Declares realmGet$/realmSet$ accessor pairs for a stored notification. It has a long id and an
 * int notificationType. It holds userId, partnerId, text, photo, gender and createdAt as Strings,
 * an int age, and the isRead and unlocked flags. distance uses the boxed Double, so unlike the
 * primitive fields it can hold null.
 */
package io.realm;

public interface NotificationItemRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public int realmGet$notificationType();
    public void realmSet$notificationType(int value);
    public String realmGet$userId();
    public void realmSet$userId(String value);
    public String realmGet$partnerId();
    public void realmSet$partnerId(String value);
    public String realmGet$text();
    public void realmSet$text(String value);
    public String realmGet$photo();
    public void realmSet$photo(String value);
    public boolean realmGet$isRead();
    public void realmSet$isRead(boolean value);
    public Double realmGet$distance();
    public void realmSet$distance(Double value);
    public int realmGet$age();
    public void realmSet$age(int value);
    public String realmGet$gender();
    public void realmSet$gender(String value);
    public boolean realmGet$unlocked();
    public void realmSet$unlocked(boolean value);
    public String realmGet$createdAt();
    public void realmSet$createdAt(String value);
}
