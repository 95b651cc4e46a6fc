package com.lantano.chat.ui.widget.emoji.view;

/**
 * Receives selections from EmojiLinearLayout. Both callbacks are skipped while no listener is set.
 */
public interface EventListener {
	
	/**
	 * 选中表情的回调
	 * @param emojiName
	 */
	void onEmojiSelected(String emojiName);

	/**
	 * 删除表情的回调
	 */
	void onBackspace();
}
