package music;

/**
 * What a screen wants played: a track under music/, or "" for silence. Only a forced choice
 * stops or replaces a track that is playing.
 */
public class MusicChoice {

	public final String music;
	public final boolean force;

	/**
	 * A choice of silence; forced, it stops the track that is playing.
	 */
	public MusicChoice(boolean force) {
		this("", force);
	}

	public MusicChoice(String music, boolean force) {
		this.music = music;
		this.force = force;
	}
}
