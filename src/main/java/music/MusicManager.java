/*
 * Plays sound effects and one music track through static shared state. Each sound is loaded on its
 * first play and cached by file name until unload. Positional sounds are faded or dropped by their
 * distance from a box that update sets from the camera, so update must run before those sounds are
 * played. Music is tracked by file name, so asking for the same name resumes the loaded track,
 * while a new name replaces and disposes the old one.
 */
package music;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.HashMap;
import java.util.Map;

public class MusicManager {

	/**
	 * Resetting the stored file name makes a later playMusic call load the file again instead of
	 * taking the same-name branch.
	 */
	public static void unload() {
		if (currentMusic != null) {
			currentMusic.dispose();
		}
		currentMusic = null;
		currentMusicFilename = "";

		for (Sound s : sounds.values()) {
			s.dispose();
		}
		sounds.clear();
	}

	/**
	 * Muting stops and clears a playing track, so unmuting does not resume it. While muted,
	 * playMusic does nothing.
	 */
	public static void muteMusic(boolean mute) {
		if (mute) {
			stopMusic();
		}

		musicMute = mute;
	}

	public static void setLooping(String sound, long id, boolean loop) {
		Sound s = sounds.get(sound);
		if (s != null) {
			s.setLooping(id, loop);
		}
	}

	public static void muteSounds(boolean mute) {
		soundsMute = mute;
	}

	/**
	 * The box position is divided by 8 while the size is not, so bp is taken in pixels (8 per
	 * world unit) and bs in world units.
	 */
	private static boolean pointInAABB(float x, float y, float threshold, Vector3 bp, Vector2 bs) {
		// The threshold widens the box on every side. For example, a box centred at pixel 80 (unit
		// 10) with width 4 spans units 8 to 12, and a threshold of 1 accepts 7 to 13.
		if (x - threshold > bp.x / 8 + bs.x / 2) {
			return false;
		}
		if (x + threshold < bp.x / 8 - bs.x / 2) {
			return false;
		}
		if (y - threshold > bp.y / 8 + bs.y / 2) {
			return false;
		}
		if (y + threshold < bp.y / 8 - bs.y / 2) {
			return false;
		}
		return true;
	}

	public static long playSound(String filename, float volume, Vector2 pos) {
		return playSound(filename, volume, pos.x, pos.y);
	}

	public static long playSound(String filename, float volume, float x, float y) {
		// Volume halves for each world unit outside the camera box: full volume inside it, half
		// within 1 unit, a quarter within 2. Anything farther returns -1 and is not played.
		if (pointInAABB(x, y, 0, cp, cs)) {
			return playOmnipresentSound(filename, volume);
		} else if (pointInAABB(x, y, 1, cp, cs)) {
			return playOmnipresentSound(filename, volume / 2);
		} else if (pointInAABB(x, y, 2, cp, cs)) {
			return playOmnipresentSound(filename, volume / 4);
		} else {
			return -1;
		}
	}

	/**
	 * If loading from sounds/ throws, the method retries from assets/sounds/. It returns the id
	 * from Sound.play, or -1 when sounds are muted, in which case nothing is loaded.
	 */
	public static long playOmnipresentSound(String filename, float volume) {
		if (!soundsMute) {
			Sound s = sounds.get(filename);
			if (s == null) {
				FileHandle fh = null;
				try {
					fh = Gdx.files.internal("sounds/" + filename);
					s = Gdx.audio.newSound(fh);
				} catch (GdxRuntimeException e) {
					fh = Gdx.files.internal("assets/sounds/" + filename);
					s = Gdx.audio.newSound(fh);
				}
				sounds.put(filename, s);
			}
			return s.play(volume);
		}
		return -1;
	}

	public static void stopSound(String filename) {
		Sound s = sounds.get(filename);
		if (s != null) {
			s.stop();
		}
	}

	public static void stopSound(String filename, long id) {
		Sound s = sounds.get(filename);
		if (s != null) {
			s.stop(id);
		}
	}

	/**
	 * An empty name only stops music, and only when forced. A non-empty name always plays when
	 * forced; when not forced, it plays only if no track is playing.
	 */
	public static void takeMusicChoice(MusicChoice mc) {
		if (mc == null) {
			return;
		}

		if (mc.music.length() == 0) {
			if (mc.force) {
				stopMusic();
			}
		} else {
			if (mc.force) {
				playMusic(mc.music);
			} else {
				if (currentMusic == null || (currentMusic != null && currentMusic.isPlaying() == false)) {
					playMusic(mc.music);
				}
			}
		}
	}

	public static void stopMusic() {
		// A paused track counts as not playing, so it stays loaded and keeps its name.
		if (currentMusic != null && currentMusic.isPlaying() == true) {
			currentMusic.stop();
			currentMusic = null;
			currentMusicFilename = "";
		}
	}

	private static void playMusic(String filename) {
		if (!musicMute) {
			// A new name disposes the old track and loads the new one from music/, falling back to
			// assets/music/. The same name only restarts a loaded track that is not playing.
			if (!currentMusicFilename.equals(filename)) {
				if (currentMusic != null) {
					currentMusic.stop();
					currentMusic.dispose();
				}
				FileHandle fh = null;
				try {
					fh = Gdx.files.internal("music/" + filename);
					currentMusic = Gdx.audio.newMusic(fh);
				} catch (GdxRuntimeException ex) {
					fh = Gdx.files.internal("assets/music/" + filename);
					currentMusic = Gdx.audio.newMusic(fh);
				}
				currentMusic.play();
				currentMusicFilename = filename;
				currentMusic.setVolume(0.3f);
			} else {
				if (currentMusic != null && currentMusic.isPlaying() == false) {
					currentMusic.play();
					currentMusic.setVolume(0.3f);
				}
			}
		}
	}

	public static void pauseMusic() {
		if (currentMusic != null && currentMusic.isPlaying() == true) {
			currentMusic.pause();
		}
	}

	private static Music currentMusic = null;
	private static String currentMusicFilename = "";
	private static boolean musicMute = false;

	private static final Map<String, Sound> sounds = new HashMap<String, Sound>();
	private static boolean soundsMute = false;

	/**
	 * The position is in pixels and the size in world units, matching the scaling inside
	 * pointInAABB.
	 */
	public static void update(Vector3 pos, Vector2 size) {
		MusicManager.cs.set(size);
		MusicManager.cp.set(pos);
	}

	private static final Vector2 cs = new Vector2();
	private static final Vector3 cp = new Vector3();

	public static void preload() {
		preload("wav");
		preload("mp3");
		preload("ogg");
	}

	/**
	 * Each file is played at volume 0 just to put it in the cache. While sounds are muted,
	 * playOmnipresentSound returns early, so nothing is cached.
	 */
	private static void preload(String suffix) {
		FileHandle fh = Gdx.files.internal("sounds/");
		FileHandle[] files = fh.list(suffix);
		for (int i = 0, l = files.length; i < l; i++) {
			String s = files[i].name();
			playOmnipresentSound(s, 0);
		}
	}
}
