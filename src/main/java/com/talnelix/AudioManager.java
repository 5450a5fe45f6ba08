/*
 * Plays sound files through two back ends, chosen by the caller's incidental flag: short effects
 * go to a SoundPool, and each longer track gets its own MediaPlayer. A caller loads a path to get
 * an integer id, then passes that id with the same flag to play, restart, pause, set volume or
 * delete it. The two back ends number their ids separately, so the flag must match the one used at
 * load. Pause, resume and volume calls act only on MediaPlayer-backed sounds, and the pause and
 * resume hooks of both back ends do nothing.
 */
package com.talnelix;

import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AudioManager {
	private IncidentalAudioManager mIncidental = null;
	private OngoingAudioManager mOngoing = null;
	
	public AudioManager() {
		mIncidental = new IncidentalAudioManager();
		mOngoing = new OngoingAudioManager();
	}
	
	public int getAudioResource(String url, boolean incidental) {
		return incidental ? mIncidental.getAudioResource(url) : mOngoing.getAudioResource(url);
	}
	
	public void playAudioResource(int id, boolean incidental) {
		if(incidental)
			mIncidental.playAudioResource(id);
		else
			mOngoing.playAudioResource(id);
	}
	
	/**
	 * There is no incidental flag here, so the id is always looked up among the MediaPlayer-backed
	 * sounds.
	 */
	public void pauseAudioResource(int id) {
		mOngoing.pauseAudioResource(id);
	}
	
	public void restartAudioResource(int id, boolean incidental) {
		if(incidental)
			mIncidental.restartAudioResource(id);
		else
			mOngoing.restartAudioResource(id);
	}
	
	public void pauseResourceAudioResource(int id, boolean incidental) {
		if(!incidental)
			mOngoing.pauseResourceAudioResource(id);
	}
	
	public void resumeResourceAudioResource(int id, boolean incidental) {
		if(!incidental)
			mOngoing.resumeResourceAudioResource(id);
	}
	
	public void setVolume(int id, boolean incidental, float l, float r) {
		if(!incidental)
			mOngoing.setVolume(id, l, r);
	}
	
	public void deleteAudioResource(int id, boolean incidental) {
		if(incidental)
			mIncidental.deleteAudioResource(id);
		else
			mOngoing.deleteAudioResource(id);
	}
	
	public void onPause() {
		mIncidental.onPause();
		mOngoing.onPause();
	}
	
	public void onResume() {
		mIncidental.onResume();
		mOngoing.onResume();
	}

	class IncidentalAudioManager {
		private SoundPool mSoundPool = null;

		public IncidentalAudioManager() {
			// Up to five sounds can play at once on the music stream; the last argument is the
			// sample-rate quality.
			mSoundPool = new SoundPool(5, android.media.AudioManager.STREAM_MUSIC, 0);
		}
		
		public void onPause() { }
		public void onResume() { }
		
		public void deleteAudioResource(int id) {
			mSoundPool.unload(id);
		}
		
		public int getAudioResource(String url) {
			File f = new File(url);
			// Returns the SoundPool sample id, loaded with priority 1.
			return mSoundPool.load(f.getAbsolutePath(), 1);
		}
	
		public void playAudioResource(int id) {
			// Plays at full left and right volume, priority 1, no looping (0) and normal rate
			// (1.0).
			mSoundPool.play(id, 1.0f, 1.0f, 1, 0, 1.0f);
		}
		
		/**
		 * SoundPool has no seek, so a restart just starts another playback of the sample.
		 */
		public void restartAudioResource(int id) {
			playAudioResource(id);
		}
	}

	class OngoingAudioManager implements MediaPlayer.OnCompletionListener {
		/**
		 * Next id to hand out; ids count up from 0 and are not reused after a delete.
		 */
		private int mTopId = 0;
		private HashMap<Integer, MediaPlayer> mPlayersById = new HashMap<Integer, MediaPlayer>();
		/**
		 * Holds players paused through pauseResourceAudioResource, so resumeResourceAudioResource
		 * restarts only those, not players paused by pauseAudioResource or never started.
		 */
		private ArrayList<MediaPlayer> mPausedPlayers = new ArrayList<MediaPlayer>();
		
		public OngoingAudioManager() { }
		public void onPause() { }
		public void onResume() { }
		
		public void setVolume(int id, float l, float r) {
			if(mPlayersById.containsKey(id)) {
				MediaPlayer p = mPlayersById.get(id);
				p.setVolume(l, r);
			}
		}
		
		public void pauseResourceAudioResource(int id) {
			MediaPlayer p = mPlayersById.get(id);
			if(p.isPlaying()) {
				p.pause();
				mPausedPlayers.add(p);
			}
		}

		public void resumeResourceAudioResource(int id) {
			MediaPlayer p = mPlayersById.get(id);
			if(mPausedPlayers.contains(p)) {
				p.start();
				mPausedPlayers.remove(p);
			}
		}

		public void deleteAudioResource(int id) {
			if(mPlayersById.containsKey(id)) {
				mPlayersById.get(id).release();
				mPlayersById.remove(id);
			}
		}
		
		public int getAudioResource(String url) {
			File f = new File(url);
			
			int id = -1;
			MediaPlayer player = new MediaPlayer();
			player.setOnCompletionListener(this);
			// The player keeps its own copy of the descriptor, so the stream is closed here.
			try (FileInputStream in = new FileInputStream(f)) {
				player.setDataSource(in.getFD());
				player.prepare();
				// The id is taken only after prepare succeeds, so a failed load uses up no id and
				// returns -1.
				mPlayersById.put(mTopId, player);
				id = mTopId;
				mTopId++;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
			// A player that could not be prepared is released.
			if (id == -1)
				player.release();
			return id;
		}

		public void playAudioResource(int id) {
			mPlayersById.get(id).start();
		}
		
		public void pauseAudioResource(int id) {
			if(mPlayersById.get(id).isPlaying())
				mPlayersById.get(id).pause();
		}
		
		public void restartAudioResource(int id) {
			MediaPlayer p = mPlayersById.get(id);
			// Seeking to 0 first makes start play from the beginning, whether the player is
			// mid-track or finished.
			p.seekTo(0);
			p.start();
		}
		
		@Override
		public void onCompletion(MediaPlayer mp) {
		}
	}
}
