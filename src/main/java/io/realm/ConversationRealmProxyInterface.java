/*
 * Declares Realm-style realmGet$ and realmSet$ accessor pairs for a stored conversation entry. It
 * holds userId, firstName, photo and lastMessage as Strings, plus a long id. It also has the
 * boolean flags isImage, isMine, isReply and isOpened.
 */
package io.realm;

public interface ConversationRealmProxyInterface {
    public String realmGet$userId();
    public void realmSet$userId(String value);
    public String realmGet$firstName();
    public void realmSet$firstName(String value);
    public String realmGet$photo();
    public void realmSet$photo(String value);
    public String realmGet$lastMessage();
    public void realmSet$lastMessage(String value);
    public long realmGet$id();
    public void realmSet$id(long value);
    public boolean realmGet$isImage();
    public void realmSet$isImage(boolean value);
    public boolean realmGet$isMine();
    public void realmSet$isMine(boolean value);
    public boolean realmGet$isReply();
    public void realmSet$isReply(boolean value);
    public boolean realmGet$isOpened();
    public void realmSet$isOpened(boolean value);
}
