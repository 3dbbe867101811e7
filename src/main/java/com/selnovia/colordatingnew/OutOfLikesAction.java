/*
 * Fixed set of labels: each constant stores a readable display name that getName returns, e.g.
 * ReviewPopUp gives "Review Pop Up".
 */
package com.selnovia.colordatingnew;

enum OutOfLikesAction {
	Cancel("Cancel"),
	Premium("Premium"),
	ReviewPopUp("Review Pop Up"),
	PostPopUp("Post Pop Up"),
	TweetPopUp("Tweet Pop Up"),
	GeneralPopUp("General Pop Up"),
	InvitePopUp("Invite Pop Up"),
	Review("Review"),
	ReviewCancel("Review Cancel"),
	Post("Post"),
	PostCancel("Post Cancel"),
	Tweet("Tweet"),
	TweetCancel("Tweet Cancel"),
	General("General"),
	GeneralCancel("General Cancel"),
	Invite("Invite"),
	InviteCancel("Invite Cancel");


	/**
	 * Separate from Enum.name(), which still returns the constant identifier.
	 */
	private String name;

	OutOfLikesAction(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
