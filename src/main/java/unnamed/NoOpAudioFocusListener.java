/*
 * Audio focus listener whose callback does nothing, so focus changes reported to it have no
 * effect.
 */
package unnamed;

import android.media.AudioManager;

public final class NoOpAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    @Override
    public void onAudioFocusChange(@SuppressWarnings("unused") int audioFocusChange) {
        // No operation
    }
}
