package co.fendavio.keyboard.Sticker;

public interface StickerClickedListener { // Called when the user clicks on a sticker that he'd like to send
	/**
	 * Registered through StickerLayout.setOnStickerClickedListener and kept in its clickListener
	 * field.
	 */
	void stickerClicked(String largePicName);
}
