/*
 * Callback that receives the URL of a chat photo to browse.
 */
package com.welvivel.piaoke.msg.listener;

public abstract interface BrowsePhotoListener {
	public void onBrowseChatPhoto(String photoUrl);
}
