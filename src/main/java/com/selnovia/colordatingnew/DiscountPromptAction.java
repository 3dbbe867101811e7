package com.selnovia.colordatingnew;

/**
 * The answers to the out-of-likes discount prompt, with a readable label from getName().
 */
enum DiscountPromptAction {
	Sure("Sure"),
	NotNow("Not Now");

	private String name;

	DiscountPromptAction(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
