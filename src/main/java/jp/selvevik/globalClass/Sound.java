/*
 * Plays game sounds that are registered under integer numbers. Short effects go through one shared
 * SoundPool, and each music track gets a pair of MediaPlayers. Each loaded number gets a SoundData
 * in a shared map, and play and stop route on whether that entry has a player array. loadBGM only
 * registers the file and leaves the player to be created on first play. Each call to loop() counts
 * as one frame: it advances the counter that throttles repeats, fires delayed plays and, for
 * looping music, restarts the track on the other player once its duration has passed. init must
 * run before any other call, since it sets up global and the SoundPool.
 */
package jp.selvevik.globalClass;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Sound {

	public Sound () {
	}

	public void init(Global global) {
		this.global = global;
        // Up to five effect streams play at once on the music stream. The listener below finishes
        // any request made before SoundPool's asynchronous load completed.
        sePlayer = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        sePlayer.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// A nonzero status means the sample failed to load, so it stays not loaded and any
				// pending request is never played.
				if (status != 0) {
					return;
				}
				
				// Every entry is scanned, because the map is keyed by sound number, not by sample
				// id.
				for (int No : soundMap.keySet()) {
					if (soundMap.get(No).sePlayerNo == sampleId) {
						soundMap.get(No).isLoadOK = true;
						if (soundMap.get(No).isPlayOnLoading) {
							// The request already passed the repeat throttle, so it is not counted again.
							soundMap.get(No).prevFrame = mainTimer - soundMap.get(No).limitFrame - 1;
							play(No, 0);
						}
					}
				}
			}
		});
        
        isOnStop = false;
        // Restores both master volumes from stored preferences without writing them back; index 0
        // is music and index 1 is effects.
        setMasterVol(getMasterVol(true, true), true, false);
        setMasterVol(getMasterVol(false, true), false, false);
	}

	private Global global;

	/**
	 * Appends a comma after each argument, so log("a", 1) prints "a,1,". Nothing is built when
	 * debug tracing is off.
	 */
	public static void log(Object...o) {
		if (!Global.isDebugTrace) return;

		String log = "";
		for (int i = 0; i < o.length; i++) {
			log += o[i] + ",";
		}

		Log.d("Sound", log);
	}

	private boolean isOnStop = false;
	private boolean isNoPlay = false;
	private SoundPool sePlayer;

	/**
	 * Master volumes run from 0 to 100, with index 0 for music and index 1 for effects. A sound's
	 * effective level is its own volume times its master, both divided by 100.
	 */
	private int[] masterVol = {100, 100};
	/**
	 * Frame counter advanced by loop(); play() compares it with prevFrame to throttle repeats.
	 */
	private int mainTimer = 0;

	/**
	 * Per-number state shared by music and effects. A non-null player array marks a music entry,
	 * whose two players let a loop hand over from one to the other. An effect entry uses
	 * sePlayerNo and seStreamNo instead.
	 */
	class SoundData {
		MediaPlayer player[] = null;
		/**
		 * True once the track relies on MediaPlayer's own looping, which takes it out of the
		 * manual hand-over in loop().
		 */
		boolean isLoopFail = false;
		long playStartTime;
		/**
		 * Track length in milliseconds, read lazily from player 0; -1 means it has not been read
		 * yet.
		 */
		long duration = -1;
		int No;
		String fileName = "";
		int sePriority = 0;
		int sePlayerNo = -1;
		int seStreamNo = -1;
		float volume0to100 = 100;
		boolean isLoop = false;
		/**
		 * Minimum number of frames between plays: a play is dropped while mainTimer minus
		 * prevFrame is at most limitFrame.
		 */
		int limitFrame = 0;
		int prevFrame = -1;

		boolean isLoadOK = false;
		/**
		 * Set when a play is requested before loading has finished, so that the load callback
		 * starts it.
		 */
		boolean isPlayOnLoading = false;
	};

	private ConcurrentHashMap<Integer, SoundData> soundMap = new ConcurrentHashMap<Integer, SoundData>();
	/**
	 * Music players that are sounding, or paused by onStop. Membership here, not isPlaying,
	 * decides whether a track counts as playing.
	 */
	private CopyOnWriteArrayList<MediaPlayer> bgmPlayingList = new CopyOnWriteArrayList<MediaPlayer>();

	/**
	 * A play request that loop() counts down in frames.
	 */
	private class WaitPlayData {
		public WaitPlayData(int No, int waitTime) {
			this.No = No;
			this.waitTime = waitTime;
		}

		public int No = 0;
		public int waitTime = 0;
	};
	private CopyOnWriteArrayList<WaitPlayData> waitPlay = new CopyOnWriteArrayList<WaitPlayData>();

	private boolean isBGMLoadException = false;
	/**
	 * Set after any music load fails. Every later music load then uses MediaPlayer's own looping
	 * instead of the two-player hand-over.
	 */
	private boolean useNormalLoop = false;
	/**
	 * Callers pass a base name; the .ogg extension is appended here and in every load.
	 */
	private boolean isCanOpenFile(String fileName){
		return Native.isExistsResource(fileName + ".ogg");
	}

	//	音楽のファイルの更新用関数。
	public void loadBGM(String filePath, int No) {
		loadBGM(filePath, No, true);
	}		
	/**
	 * Only registers the file. Any previous players for this number are stopped and released, and
	 * a fresh entry replaces the old one, so volume, priority and repeat limit go back to their
	 * defaults. The MediaPlayer itself is created later, by playBGM or loop(), through _loadBGM.
	 */
	public void loadBGM(String filePath, int No, boolean isLoop) {
		SoundData sd = soundMap.get(No);
		if (sd != null && sd.player != null) {
			stopBGM(No);
			if (sd.player[0]!=null) sd.player[0].release();
			if (sd.player[1]!=null) sd.player[1].release();
		}
		SoundData soundData = new SoundData();
		soundMap.put(No, soundData);
		soundData.isLoop = isLoop;
		soundData.fileName = filePath;
		soundData.player = new MediaPlayer[2];
		soundData.No = No;
	}
	/**
	 * Creates the player for one slot, at most once per slot. It loads from the download folder
	 * when the file is not in the app's assets, and otherwise from an asset file descriptor
	 * prepared synchronously.
	 */
	private void _loadBGM(final String filePath, final SoundData data, final boolean isLoop, final int playerNo) {
		if (data.player[playerNo] != null || !isCanOpenFile(filePath)) {
			return;
		}
		
		try {
			if (!global.mNative.isExistsFile("assets", Native.getSoundResourceName(filePath + ".ogg"))) {
				data.player[playerNo] = MediaPlayer.create(global.activity, Uri.parse(global.mNative.getDownloadTopPath() + Native.getSoundResourceName(filePath + ".ogg")));
				data.isLoadOK = true;
			}
			else {
				data.player[playerNo] = new MediaPlayer();
				AssetFileDescriptor fd;
				fd = global.activity.getAssets().openFd(Native.getSoundResourceName(filePath + ".ogg"));
				data.player[playerNo].setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
				data.player[playerNo].prepare();
				data.isLoadOK = true;
			}
			// After an earlier failure the track loops natively, and isLoopFail keeps loop() from
			// swapping players.
			if (useNormalLoop) {
				data.isLoopFail = true;
				data.player[playerNo].setLooping(isLoop);
			}
			
			data.player[playerNo].setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					log("onError", filePath, " [" + playerNo + "] ", what, extra);
					return false;
				}
			});
			data.player[playerNo].setOnInfoListener(new MediaPlayer.OnInfoListener() {
				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					log("onInfo", filePath, " [" + playerNo + "] ", what, extra);
					return false;
				}
			});
			// シーク完了時に止まっていたら再生し直す
			data.player[playerNo].setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				public void onSeekComplete(MediaPlayer mp) {
					log("onSeekComplete", filePath, "  [" + playerNo + "]");
					if (data.player[0] != null && data.player[1]!=null) {
						log("        [0]再生中:" + data.player[0].isPlaying(), " pos:" + data.player[0].getCurrentPosition(),
								"  [1]再生中:" + data.player[1].isPlaying(), " pos:" + data.player[1].getCurrentPosition());
					}
					if (!data.player[playerNo].isPlaying()) {
						log("止まった player[" + playerNo + "]:");
						data.player[playerNo].start();
						log("もう一度再生", data.player[playerNo].isPlaying());
					}
				}
			});
			// When loading finishes after a play request, only slot 0 replays the request; slot 1
			// is started by the hand-over in loop().
			data.player[playerNo].setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					data.isLoadOK = true;
					if (data.isPlayOnLoading && playerNo == 0) {
						play(data.No, 0);
					}
				}
			});
			
		} catch(Exception e){
			// On any failure, the error is reported to the tracker only the first time. Native
			// looping is switched on for all later loads, and the slot is released and left null,
			// so callers see that the load failed.
			e.printStackTrace();
			System.out.println("Sound loadBGM Exception " + filePath + "  " + e.toString());
			String strs[] = {};
			if (!isBGMLoadException) {
				global.mNative.setTracker("global_loadBGM_Exception", strs, strs);
			}
			useNormalLoop = true;
			isBGMLoadException = true;
			data.isLoopFail = true;
			if (data.player[playerNo] != null) {
				data.player[playerNo].release();
			}
			data.player[playerNo] = null;
		}
		
		log("loadBGM  ", filePath, "  [" + playerNo + "]", data.player[playerNo] != null ? "ok" : "fail");
	}
	
	/**
	 * Registers an effect only when the file exists and SoundPool accepts it. Failures are dropped
	 * silently and leave no entry, so later calls for this number do nothing. Loading finishes
	 * asynchronously, so isLoadOK stays false until the listener in init matches the sample id.
	 */
	public void loadSE(String filePath, int No) {
		if (!isCanOpenFile(filePath)) {
			return;
		}
		
		try {
			SoundData soundData = new SoundData();
			if (!global.mNative.isExistsFile("assets", Native.getSoundResourceName(filePath + ".ogg"))) {
				soundData.sePlayerNo = sePlayer.load(global.mNative.getDownloadTopPath() + Native.getSoundResourceName(filePath + ".ogg"), 1);
			}
			else {
				AssetFileDescriptor afd = global.activity.getAssets().openFd(Native.getSoundResourceName(filePath + ".ogg"));
				soundData.sePlayerNo = sePlayer.load(afd, 1);
				afd.close();
			}
			soundMap.put(No, soundData);
		} catch (Exception e) {
		} 
	}
	
	public void setPriority(int No, int priority) {
		if (soundMap.get(No) != null) {
			soundMap.get(No).sePriority = priority;
		}
	}
	
	/**
	 * Music entries change MediaPlayer looping only in native-loop mode, because otherwise loop()
	 * performs the repeat. A sounding effect stream is switched to -1 (forever) or 0 (once).
	 */
	public void setLoop(int No, boolean isLoop) {
		SoundData soundData = soundMap.get(No);
		if (soundData == null) return;
		
		soundData.isLoop = isLoop;
		if (soundData.player != null && soundData.isLoopFail) {
			if (soundData.player[0] != null) soundData.player[0].setLooping(isLoop);
			if (soundData.player[1] != null) soundData.player[1].setLooping(isLoop);
		}
		if (soundData.seStreamNo >= 0) {
			sePlayer.setLoop(soundData.seStreamNo, isLoop ? -1 : 0);
		}
	}
	
	public void play(int No, int delay) {
		if (isNoPlay || isOnStop) return;
		SoundData soundData = soundMap.get(No);
		if (soundData == null) return;
		// With the defaults limitFrame 0 and prevFrame -1, a first call at frame 0 plays (0 - -1 =
		// 1 > 0) and a second call in the same frame is dropped. With limitFrame 3 and a play at
		// frame 10, the next play is accepted from frame 14.
		if (mainTimer - soundData.prevFrame <= soundData.limitFrame) return;
		soundData.prevFrame = mainTimer;
		
		// The delay counts calls to loop(), not milliseconds, and the request passes the throttle
		// again when it fires.
		if (delay > 0) {
			waitPlay.add(new WaitPlayData(No, delay));
			return;
		}
			
		if (soundData.player != null) {
			playBGM(No);
		} else {
			playSE(No, soundData.volume0to100);
		}
	}
	private void playBGM(int No) {
		SoundData sd = soundMap.get(No);
		if (sd==null || sd.player==null) return;

//		いったんどちらかが鳴っていたら再生しない
		// A track that does not loop leaves the list once it has played to its end.
		if (!sd.isLoop && sd.player[0] != null && !sd.player[0].isPlaying()) bgmPlayingList.remove(sd.player[0]);
		// While either player is listed, the track counts as already playing and the call does
		// nothing; it does not restart from the top.
		if (bgmPlayingList.contains(sd.player[0]) || bgmPlayingList.contains(sd.player[1])) {
			return;
		}
		
		// Creates player 0 on the first play, or after stopBGM released it; the call returns at
		// once if the slot is already filled.
		_loadBGM(sd.fileName, sd, sd.isLoop,  0);
		if (sd.player[0] == null) {
			return;
		}
		// If loading has not finished, the request is remembered for the load callback.
		if (!sd.isLoadOK) {
			sd.isPlayOnLoading = true;
			return;
		}
		setVolume(No, sd.volume0to100);
		sd.player[0].start();
		bgmPlayingList.add(sd.player[0]);
		// Rewinds after starting, so a reused player begins from the top. playStartTime is the
		// reference for the hand-over in loop() and for getSoundPosition.
		sd.player[0].seekTo(0);
		sd.playStartTime = System.currentTimeMillis();
	}
	private void playSE(int No, float volume0to100) {

		SoundData soundData = soundMap.get(No);
		if (soundData == null || soundData.sePlayerNo == -1) return;

		if (!soundData.isLoadOK) {
			soundData.isPlayOnLoading = true;
			return;
		}
		
		// For example, volume 80 with an effect master of 50 gives 0.8 times 0.5 = 0.4 on both
		// channels.
		volume0to100 = volume0to100 * 0.01f * masterVol[1] * 0.01f;
		// The stream id is kept so stop, setLoop and setVolume can reach this stream; a later play
		// overwrites it.
		soundData.seStreamNo = sePlayer.play(soundData.sePlayerNo, volume0to100, volume0to100, soundData.sePriority, soundData.isLoop ? -1 : 0, 1.0f);
	}

	public void stop(int No) {
		SoundData sd = soundMap.get(No);
		if (sd == null) return;
		
		if (sd.player != null) {
			stopBGM(No);
		} else {
			stopSE(No);
		}			
	}
	/**
	 * Clears any pending play, pauses listed players, unlists both and releases them, so the next
	 * play reloads slot 0 from the file.
	 */
	private void stopBGM(int No) {

		log("stopBGM", No);
		SoundData sd = soundMap.get(No);
		if (sd==null || sd.player==null) return;

		sd.isPlayOnLoading = false;
		for (int i = 0; i < 2; i++) {
			if (bgmPlayingList.contains(sd.player[i])) {
				sd.player[i].pause();
			}
			bgmPlayingList.remove(sd.player[i]);
			
			if (sd.player[i] != null) {
				sd.player[i].release();
				sd.player[i] = null;
			}
		}
	}
	private void stopSE(int No) {

		SoundData sd = soundMap.get(No);
		if (sd != null && sd.seStreamNo != -1) {
			sePlayer.stop(sd.seStreamNo);
			sd.seStreamNo = -1;
		}
	}
	public void stopAll() {
		stopALLWithoutNum(-1);
	}
	
	public void stopALLWithoutNum(int noSoundNo) {
		stopALLWithoutNum(new int[]{noSoundNo}, 1);
	}
	/**
	 * Stops every entry whose number is not among the first noSoundNoNum values of the array.
	 * stopAll passes -1, so it stops every entry except one registered under -1.
	 */
	public void stopALLWithoutNum(int[] noSoundNo, int noSoundNoNum) {
        for (int No : soundMap.keySet()) {
        	boolean isSTOP = true;
        	for (int j = 0; j < noSoundNoNum; j++) {
        		if (noSoundNo[j] == No) {
        			isSTOP = false;
        		}
        	}
        	if (isSTOP) {
        		stop(No);
        	}
        }
	}
	public void setNoPlay(boolean isNoPlay) {
		this.isNoPlay = isNoPlay;
	}
	
	public float getVolume(int No) {
		SoundData sd = soundMap.get(No);
		if (sd == null) return 0; 
		return sd.volume0to100;
	}
	/**
	 * Stores the volume even when no player or stream exists, so playBGM and the next effect play
	 * pick it up. A sounding effect stream is updated directly.
	 */
	public void setVolume(int No, float volume0to100) {
		SoundData soundData = soundMap.get(No);
		if (soundData == null) return;
		soundData.volume0to100 = volume0to100;

		if (soundData.player != null) {
			log("setVolume ", No, "   ", volume0to100,
					soundData.player[0] != null ? "[0]=ok" : "[0]=null", "   ",
					soundData.player[1]!=null ? "[1]=ok" : "[1]=null");

			if (soundData.player[0] != null) {
				soundData.player[0].setVolume(
						volume0to100 * 0.01f * masterVol[0] * 0.01f,
						volume0to100 * 0.01f * masterVol[0] * 0.01f);
			}
			if (soundData.player[1] != null) {
				soundData.player[1].setVolume(
						volume0to100 * 0.01f * masterVol[0] * 0.01f,
						volume0to100 * 0.01f * masterVol[0] * 0.01f);
			}
		}
		if (soundData.seStreamNo >= 0) {
			sePlayer.setVolume(soundData.seStreamNo, volume0to100 * 0.01f * masterVol[1] * 0.01f,
							volume0to100 * 0.01f * masterVol[1] * 0.01f);
		}
	}
	/**
	 * With isGetDevChange set, the stored preference volume0 or volume1 is read, defaulting to
	 * 100; otherwise the in-memory value is returned.
	 */
	public int getMasterVol(boolean isBGM, boolean isGetDevChange) {

		if (isGetDevChange)
			return global.util.getPreferencesInt(
					"sound",
					"volume" + (isBGM ? 0 : 1), 100);
		else
			return masterVol[isBGM ? 0 : 1];
	}
	public void setMasterVol(int volume0to100, boolean isBGM,
			boolean isUseDevPref) {

		// Clamps to 0..100, so 150 becomes 100 and -5 becomes 0.
		if (volume0to100 > 100)
			volume0to100 = 100;
		if (volume0to100 < 0)
			volume0to100 = 0;

		if (isUseDevPref) {
			global.util.setPreferencesInt(
					"sound",
					"volume" + (isBGM ? 0 : 1),
					volume0to100);
		}

		masterVol[isBGM ? 0 : 1] = volume0to100;

		// Reapplies every sound's own volume so that the new master reaches sounding players and
		// streams at once.
		for (int No : soundMap.keySet()) {
			setVolume(No, soundMap.get(No).volume0to100);
		}
	}
	public void setPlayCycleLimit(int No, int frame) {
		SoundData soundData = soundMap.get(No);
		if (soundData != null) {
			soundData.limitFrame = frame;
		}
	}
	/**
	 * Returns elapsed time over duration as a fraction, not a percentage: 30 s into a 60 s track
	 * gives 0.5. It is 0 when the track is not listed or its duration is 0. A non-looping track
	 * stays listed after it ends, so the value can pass 1.
	 */
	public float getSoundPosition(int No) {
		float percent = 0;
		SoundData soundData = soundMap.get(No);
		if (soundData !=null && soundData.player != null) {
//			時刻から算出してみる
			if (bgmPlayingList.contains(soundData.player[0]) || bgmPlayingList.contains(soundData.player[1])) {
				if (soundData.duration < 0 && soundData.player[0] != null) {
					soundData.duration = soundData.player[0].getDuration();
				}
				if (soundData.duration == 0) {
					return 0;
				}
				percent = ((System.currentTimeMillis() - soundData.playStartTime) * 1.0f / soundData.duration );
			} else {
				percent = 0;
			}
		}
		return percent;
	}

	int stoppedFrames = 0;
	public void loop() {
		// Advances the clock used by the repeat throttle in play().
		mainTimer++;

		// A request fires exactly when its count reaches 0; counts below 0 keep falling without
		// firing again.
		for (WaitPlayData data : waitPlay) {
			data.waitTime--;
			if (data.waitTime == 0) {
				play(data.No, 0);
			}
		}
		// Removes at most one expired request per frame. Other expired requests wait for later
		// frames, and the == 0 test above keeps them from firing again.
		for (WaitPlayData data : waitPlay) {
			if (data.waitTime <= 0) {
				waitPlay.remove(data);
				break;
			}
		}
		
		// While stopped, delayed requests still count down, but play() ignores them, so any that
		// expire during the stop are lost. The manual looping below is also skipped.
		if (isOnStop) {
			if (stoppedFrames % 1000 == 0) {
				log("isOnStop", stoppedFrames + 1);
			}
			stoppedFrames++;
			return;
		}
		stoppedFrames = 0;

		// Manual looping covers tracks that loop, are listed as playing and have not fallen back
		// to native looping.
		for (SoundData soundData : soundMap.values()) {
			if (soundData.player == null || !soundData.isLoop || soundData.isLoopFail || soundData.player[0] == null) {
				continue;
			}
			if (!bgmPlayingList.contains(soundData.player[0]) && !bgmPlayingList.contains(soundData.player[1])) {
				continue;
			}
			if (soundData.duration < 0) {
				soundData.duration = soundData.player[0].getDuration();
			}
			// 長さが取れないままなら通常のループ再生に切り替える
			if (soundData.duration <= 0) {
				// Gives the player 2000 ms from the start of play to report a length before
				// falling back.
				if (System.currentTimeMillis() - soundData.playStartTime > 2000) {
					log("duration fail", soundData.duration, soundData.player[0].getDuration());
					soundData.isLoopFail = true;
					soundData.player[0].setLooping(true);
				}
			}
			// A zero length would divide by zero below.
			if (soundData.duration == 0) {
				continue;
			}
			float percent = (System.currentTimeMillis() - soundData.playStartTime) * 1.0f / soundData.duration;

			// During the first tenth of the track, the listed player is started again if it is not
			// running.
			if (percent < 0.1) {
				// Uses slot 1 when player 0 is not listed, and slot 0 otherwise.
				int playerNo = !bgmPlayingList.contains(soundData.player[0]) ? 1 : 0;
				if (soundData.player[playerNo] != null && !soundData.player[playerNo].isPlaying())
					soundData.player[playerNo].start();
			}
			if (percent < 1.0) {
				continue;
			}
//			ループ：もう一方のプレイヤーに切り替えて頭から再生
			for (int i = 0; i < 2; i++) {
				// Finds the listed player whose partner is not listed, pauses it and starts the
				// partner from 0. The paused player is kept, so on the next hand-over _loadBGM
				// returns at once and reuses it. For a 60000 ms track this happens about every 60
				// s, and playStartTime is reset each time.
				if (bgmPlayingList.contains(soundData.player[i])
						&& !bgmPlayingList.contains(soundData.player[(i+1)%2])) {
					
					soundData.player[i].pause();
					bgmPlayingList.remove(soundData.player[i]);

					_loadBGM(soundData.fileName, soundData, soundData.isLoop, (i+1)%2);
					if (soundData.player[(i+1)%2] != null) {
						setVolume(soundData.No, soundData.volume0to100);
						soundData.player[(i+1)%2].start();
						bgmPlayingList.add(soundData.player[(i+1)%2]);
						soundData.player[(i+1)%2].seekTo(0);
						soundData.playStartTime = System.currentTimeMillis();
						if (!soundData.player[(i+1)%2].isPlaying()) {
//							再生されていない場合は再生
							soundData.player[(i+1)%2].start();
						}
						break;
					}
				}
			}

		}
	}

//	イベントが中断された時とそこからの復帰を意味しています。
	private long playPauseTime;
	/**
	 * Resumes every listed music player and shifts each playStartTime forward by the length of the
	 * pause. A track started at 1000, paused at 5000 and resumed at 9000 gets a start of 5000, so
	 * loop() still sees 4000 ms elapsed. Effect streams stopped in onStop are not restarted.
	 */
	public void onStart() {
		if (!isOnStop ) return;
		isOnStop = false;
		for (MediaPlayer player : bgmPlayingList) {
			player.start();
		}
		for (SoundData soundData : soundMap.values()) {
			soundData.playStartTime += System.currentTimeMillis() - playPauseTime;
		}
	}
	/**
	 * Stops every sounding effect stream and pauses listed music players, leaving them listed so
	 * onStart can resume them, then records the pause time. Both methods ignore repeated calls.
	 */
	public void onStop() {
		if (isOnStop) return;
		isOnStop = true;
		

		for (int No : soundMap.keySet()) {
			if (soundMap.get(No).seStreamNo >= 0) {
				stopSE(No);
			}				
		}
		for (MediaPlayer player : bgmPlayingList) {
			try {
				if (player.isPlaying())
					player.pause();
			} catch (IllegalStateException e) {
			}
		}
		playPauseTime = System.currentTimeMillis();
	}

	/**
	 * Releases every music player and the SoundPool.
	 */
	public void SoundEngine_Teardown() {
		for (SoundData sd : soundMap.values()) {
			if (sd.player != null) {
				if (sd.player[0]!=null) sd.player[0].release();
				if (sd.player[1]!=null) sd.player[1].release();
			}
		}
		sePlayer.release();
	}
}
