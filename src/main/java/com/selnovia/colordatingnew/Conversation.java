package com.selnovia.colordatingnew;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

/**
 * Realm-stored summary of one chat: partner, last message, and the replied and opened flags.
 */
public class Conversation extends RealmObject{
    public  String firstName;
    public String userId;
    public String photo;
    public String lastMessage;
    private boolean isImage;
    public boolean isReply;
    public boolean isOpened;
    private boolean isMine;
    @PrimaryKey
    public long id;

    /**
     * "user" and its "photo" object must be present, or this throws NullPointerException. id,
     * isImage and isMine are not set here.
     */
    public void  loadConversation(JSONObject jsonObject){
        lastMessage = jsonObject.optString("body");
        firstName = jsonObject.optJSONObject("user").optString("first_name");
        userId = String.valueOf(jsonObject.optJSONObject("user").optInt("id"));
        photo = jsonObject.optJSONObject("user").optJSONObject("photo").optString("small");
        isReply = jsonObject.optBoolean("replied");
        isOpened = jsonObject.optBoolean("opened");


    }

    //Get conversation by ID
    public static Conversation findItemById(int id ){
        // Returns null when no row has this id. The result belongs to the default Realm instance
        // opened here.
        Realm realm =  Realm.getDefaultInstance();
        RealmQuery<Conversation> query = realm.where(Conversation.class).equalTo("id",id );
        Conversation target = query.findFirst();
        return target;
    }
}
