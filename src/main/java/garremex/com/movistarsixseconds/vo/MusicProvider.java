/*
 * Maps a media id to its MediaMetadataCompat in a ConcurrentHashMap, so reads and writes from
 * different threads need no locking.
 */
package garremex.com.movistarsixseconds.vo;

import android.support.v4.media.MediaMetadataCompat;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Metadata of the played media by media id. Stations come from the app, not from a catalogue to
 * load, so it is ready from the start.
 */
public class MusicProvider {

	private final ConcurrentHashMap<String, MediaMetadataCompat> music = new ConcurrentHashMap<>();

	public boolean isInitialized() {
		return true;
	}

	public MediaMetadataCompat getMusic(String mediaId) {
		return music.get(mediaId);
	}

	/**
	 * Replaces any entry under the same id. A null id or null metadata throws
	 * NullPointerException.
	 */
	public void updateMusic(String mediaId, MediaMetadataCompat metadata) {
		music.put(mediaId, metadata);
	}
}
