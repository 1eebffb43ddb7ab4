public final class MusicPlayer extends MediaPlayerBase
{
	/**
	 * Starts the given track unless it was the last one started or the previous
	 * start was too recent.
	 * 
	 * @param musicPath Path of the track
	 * @param volume Value stored as the play volume
	 * @return True if playback was started.
	 */
	public final boolean play(String musicPath, int volume)
	{
		// Ensure we leave enough time between the calls
		long elapsedSinceStart = Math.abs(System.currentTimeMillis() - lastStartTime);
		// Starts within 500 ms are refused, and within 1500 ms when state() returns 4.
		if (elapsedSinceStart < 500 || (elapsedSinceStart < 1500 && state() == 4))
		{
			return false;
		}
		if (musicPath.compareTo(lastName) == 0)
		{
			// Ignore a repeat of the last started track
			return false;
		}

		if (MusicPlayer.player != null)
		{
			// A player is still active; remember the request
			pendingName = musicPath;
			// The pending request is stored but the call still returns false.
			MusicPlayer.pendingVolume = volume;

			return false;
		}

		if ((MusicPlayer.player = createPlayer(musicPath)) == null)
		{
			return false;
		}
		try
		{
			MusicPlayer.player.realize();
			MusicPlayer.player.prefetch();
			MusicPlayer.player.setMediaTime(0);

			// The old playback is stopped only after the new player is prefetched, keeping the gap
			// between tracks short.
			stopPlaying();
			lastStartTime = System.currentTimeMillis();

			MusicPlayer.player.start();
			playVolume = volume;
			looping = false;
		}
		catch (Exception ex)
		{
			// A track that cannot start frees its player, so later tracks are not kept pending;
			// the name is still kept, so the failed track is then treated as a repeat and refused.
			MusicPlayer.player.close();
			MusicPlayer.player = null;
			lastName = musicPath;
			return false;
		}
		lastName = musicPath;
		return true;
	}
}
