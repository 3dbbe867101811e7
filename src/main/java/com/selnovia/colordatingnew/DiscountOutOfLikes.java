package com.selnovia.colordatingnew;

import org.json.JSONObject;

/**
 * The server's out-of-likes discount offer, read from a /configurations discount object and
 * stored by Configuration as Gson JSON.
 */
public class DiscountOutOfLikes {
    // How many times the user must run out of likes before the discount prompt may show.
    public int meaningfulActions;
    // How long the discount stays active once it is offered, in seconds.
    public long activeSeconds;

    public DiscountOutOfLikes(JSONObject jsonObject) {
        meaningfulActions = jsonObject.optInt("meaningful_actions");
        activeSeconds = jsonObject.optLong("active_seconds");
    }
}
