/*
 * Plays one audio clip at a time for the whole app through a single static MediaPlayer. All state
 * is static and guarded by one lock. playClip releases any previous player, then prepares,
 * requests transient focus and starts the new clip. Every release notifies and then drops each
 * registered listener. Audio focus is kept when switching from one clip to the next and abandoned
 * only on a full stop.
 */
package co.fendavio.services;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.widget.Toast;

import co.fendavio.R;
import co.fendavio.interfaces.AudioStoppedListener;

import java.util.ArrayList;

import unnamed.SoundCompletionListener;
import unnamed.NoOpAudioFocusListener;

public class AudioService {
    /**
     * Single monitor for every static field. Java monitors are reentrant, so playClip and stop can
     * call releasePlayer while already holding it.
     */
    private static final Object lock = new Object();
    private static MediaPlayer mediaPlayer = null;
    private static AudioManager audioManager;
    private static AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private static Uri currentUri = null;
    /**
     * Each listener is called once, at the next release, and then removed. Null entries are
     * allowed and are skipped.
     */
    private static ArrayList<AudioStoppedListener> listeners = new ArrayList<>();

    /**
     * True keeps audio focus held, for a caller that is about to play something else.
     */
    public static void stopPlayback(boolean keepFocus) {
        releasePlayer(keepFocus);
    }

    /**
     * A null string is treated as not playing rather than parsed.
     */
    public static boolean isUriPlaying(String uri) {
        synchronized (lock) {
            return uri == null ? false : isUriPlaying(Uri.parse(uri));
        }
    }

    public static boolean isUriPlaying(Uri uri) {
        synchronized (lock) {
            return uri != null
                    && AudioService.currentUri != null
                    && uri.getPath().equals(AudioService.currentUri.getPath());
        }
    }

    public static void playClip(Context context, Uri uri,
                                @Nullable AudioStoppedListener listener) {
        synchronized (lock) {
            // Passing true stops the old clip and fires its listeners without giving up focus,
            // because focus is requested again just below.
            releasePlayer(true);
            AudioService.listeners.add(listener);
            AudioService.mediaPlayer = new MediaPlayer();
            AudioService.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                AudioService.mediaPlayer.setDataSource(context, uri);
                // prepare runs synchronously. Any failure from the data source, prepare or the
                // focus request lands in the catch and shows the cant_play_audio toast.
                AudioService.mediaPlayer.prepare();
                AudioService.mediaPlayer.setOnCompletionListener(new SoundCompletionListener());

                if (AudioService.audioManager == null) {
                    AudioService.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                }
                if (AudioService.audioFocusListener == null) {
                    AudioService.audioFocusListener = getAudioFocusListener();
                }
                // Transient focus on the music stream. If focus is refused, the player stays
                // prepared but never starts, and currentUri stays null from the release, so
                // isUriPlaying reports false.
                int result = AudioService.audioManager.requestAudioFocus(audioFocusListener,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    AudioService.mediaPlayer.start();
                    AudioService.currentUri = uri;
                } else {
                    Toast.makeText(context, context.getString(R.string.cant_play_audio),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(context, context.getString(R.string.cant_play_audio),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the cached focus listener when there is one, so focus is abandoned with the same
     * object it was requested with.
     */
    private static AudioManager.OnAudioFocusChangeListener getAudioFocusListener() {
        synchronized (lock) {
            return AudioService.audioFocusListener != null ? AudioService.audioFocusListener
                    : new NoOpAudioFocusListener();
        }
    }

    public static void stop() {
        synchronized (lock) {
            releasePlayer(false);
        }
    }

    private static void releasePlayer(boolean isSwitchingAudio) {
        synchronized (lock) {
            if (AudioService.mediaPlayer != null) {
                if (AudioService.mediaPlayer.isPlaying()) {
                    AudioService.mediaPlayer.stop();
                }
                AudioService.mediaPlayer.release();
                AudioService.mediaPlayer = null;
            }
            for (int i = 0; i < AudioService.listeners.size(); i++) {
                if (AudioService.listeners.get(i) != null) {
                    AudioService.listeners.get(i).stopped();
                }
            }
            AudioService.listeners.clear();
            // Focus is abandoned only on a full stop. When one clip replaces another, it stays
            // held.
            if (AudioService.audioManager != null && !isSwitchingAudio) {
                AudioService.audioManager.abandonAudioFocus(getAudioFocusListener());
            }
            AudioService.currentUri = null;
        }
    }

    /**
     * Changes which URI isUriPlaying reports without touching playback.
     */
    public static void updateUri(Uri uri) {
        synchronized (lock) {
            AudioService.currentUri = uri;
        }
    }

    /**
     * The callback fires at the next release, together with any listener passed to playClip.
     */
    public static void addCallback(AudioStoppedListener callback) {
        synchronized (lock) {
            AudioService.listeners.add(callback);
        }
    }
}
