/*
 * Sources of a More Likes action, each with a readable label from getName; the analytics wrapper
 * sends name() instead.
 */
package com.selnovia.colordatingnew;

enum MoreLikesSource {
    General("General"),
    RateUs("Rate us"),
    TwitterFollow("Twitter follow"),
    Tweet("Tweet"),
    FacebookLike("Facebook like"),
    FacebookPost("Facebook post"),
    Premium("Premium");
    private String name;

    private MoreLikesSource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
