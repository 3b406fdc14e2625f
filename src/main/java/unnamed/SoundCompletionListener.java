/*
 * Completion listener that ends playback through AudioService.stopPlayback(false) whenever a
 * MediaPlayer reaches the end of its media.
 */
package unnamed;

import android.media.MediaPlayer;

import co.fendavio.services.AudioService;

public final class SoundCompletionListener implements MediaPlayer.OnCompletionListener {

    @Override
    public void onCompletion(@SuppressWarnings("unused") MediaPlayer mediaPlayer) {
        AudioService.stopPlayback(false);
    }
}
