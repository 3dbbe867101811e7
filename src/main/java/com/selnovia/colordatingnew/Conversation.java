/*
 * A Realm-stored summary of one conversation: the partner's name, id and small photo, the last
 * message, and whether it was replied to and opened. loadConversation copies these from a server
 * JSON object, and findItemById reads a stored one from the default Realm by primary key. The
 * realmGet$ and realmSet$ methods read and write the fields directly for
 * ConversationRealmProxyInterface.
 */
package com.selnovia.colordatingnew;

import io.realm.ConversationRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

public class Conversation extends RealmObject implements ConversationRealmProxyInterface {
    public  String firstName;
    public String userId;
    public String photo;
    public String lastMessage;
    private boolean isImage;
    public boolean isReply;
    public boolean isOpened;
    private boolean isMine;
    /**
     * As primary key, id is unique across stored conversations.
     */
    @PrimaryKey
    public long id;

    /**
     * Requires a "user" object holding a "photo" object; if either is absent, optJSONObject
     * returns null and the next call throws NullPointerException. id, isImage and isMine are left
     * unchanged, so the id must be set elsewhere before storing.
     */
    public void  loadConversation(JSONObject jsonObject){
        lastMessage = jsonObject.optString("body");
        firstName = jsonObject.optJSONObject("user").optString("first_name");
        // The numeric id is kept as text, e.g. 42 becomes "42"; a missing id gives "0".
        userId = String.valueOf(jsonObject.optJSONObject("user").optInt("id"));
        photo = jsonObject.optJSONObject("user").optJSONObject("photo").optString("small");
        isReply = jsonObject.optBoolean("replied");
        isOpened = jsonObject.optBoolean("opened");


    }

    //Get conversation by ID
    public static Conversation findItemById(int id ){
        // Returns null when no stored conversation has this id; the int argument is matched
        // against the long primary key.
        Realm realm =  Realm.getDefaultInstance();
        RealmQuery<Conversation> query = realm.where(Conversation.class).equalTo("id",id );
        Conversation target = query.findFirst();
        return target;
    }

    /**
     * Field accessors required by ConversationRealmProxyInterface.
     */
    @Override
    public String realmGet$userId() {
        return userId;
    }

    @Override
    public String realmGet$firstName() {
        return firstName;
    }

    @Override
    public String realmGet$photo() {
        return photo;
    }

    @Override
    public String realmGet$lastMessage() {
        return lastMessage;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public boolean realmGet$isImage() {
        return isImage;
    }

    @Override
    public boolean realmGet$isMine() {
        return isMine;
    }

    @Override
    public boolean realmGet$isReply() {
        return isReply;
    }

    @Override
    public boolean realmGet$isOpened() {
        return isOpened;
    }

    @Override
    public void realmSet$userId(String userId) {
        this.userId = userId;
    }

    @Override
    public void realmSet$firstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public void realmSet$photo(String photo) {
        this.photo = photo;
    }

    @Override
    public void realmSet$lastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$isImage(boolean isImage) {
        this.isImage = isImage;
    }

    @Override
    public void realmSet$isMine(boolean isMine) {
        this.isMine = isMine;
    }

    @Override
    public void realmSet$isReply(boolean isReply) {
        this.isReply = isReply;
    }

    @Override
    public void realmSet$isOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }
}
