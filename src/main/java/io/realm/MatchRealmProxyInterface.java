/*
 * Declares realmGet$/realmSet$ accessor pairs for a stored match record. userId, firstName, photo,
 * about, quote, age and matchDate are all Strings, so age and date are kept as text, and there is
 * a long id.
 */
package io.realm;

public interface MatchRealmProxyInterface {
    public String realmGet$userId();
    public void realmSet$userId(String value);
    public String realmGet$firstName();
    public void realmSet$firstName(String value);
    public String realmGet$photo();
    public void realmSet$photo(String value);
    public String realmGet$about();
    public void realmSet$about(String value);
    public String realmGet$quote();
    public void realmSet$quote(String value);
    public String realmGet$age();
    public void realmSet$age(String value);
    public String realmGet$matchDate();
    public void realmSet$matchDate(String value);
    public long realmGet$id();
    public void realmSet$id(long value);
}
