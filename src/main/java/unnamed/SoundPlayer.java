/*
 * Queues and plays sounds through one Nokia Sound player. update, called repeatedly, acts on the
 * request that play records. state is 0 after release, 1 when running, 3 when paused, and 2 or 4
 * to request a pause or resume on the next update. load must run after init, with no more ids than
 * init's item count, and switching to a new sound id takes several update calls.
 */
package unnamed;

import com.nokia.mid.sound.Sound;

public final class SoundPlayer {
	private Sound player = new Sound(0,1);
	private DataFile[] sounds;
	private int[] flags;
	private int state;
	private int volume;
	private int count;
	private int currentId; //Sound id loaded into the player
	private int pendingId; //Sound id requested to play
	
	public static boolean isEnabled(){
		return false;
	}
	public final void init(int itemCount){
		this.flags = new int[itemCount];
		this.sounds = new DataFile[itemCount];
	}
	/**
	 * Loading over an existing set releases it first. The return value is always 0.
	 */
	public final int load(Resources loader, long[] resourceIds, int[] soundFlags){
		if(this.count != 0){
			release();
		}
		this.count = resourceIds.length;
		for(int i = 0;i < this.count;i++){
			this.flags[i] = soundFlags[i];
			this.sounds[i] = loader.loadData(resourceIds[i]);
		}
		this.currentId = -1;
		this.pendingId = -1;
		this.state = 1;
		return 0;
	}
	/**
	 * This only records the request; update starts the sound. A level of -1 is stored as volume
	 * 0.
	 */
	public final void play(int soundIdx, int level ){
		if(level == -1){
			level = 0;
		}
		this.volume = level;
		this.pendingId = soundIdx;
	}
	public final boolean isPlaying(int sndIdx){
		if(this.currentId == sndIdx && this.player.getState() == Sound.SOUND_PLAYING){
			return true;
		}
		return false;
	}
	public final void wake(){
		if(this.state == 3){
			this.state = 4;
		}
	}
	public final void stop(int id){
		if(id == this.currentId){
			stopPlayer();
			this.volume = 0;
		}
		if(this.pendingId == id){
			this.pendingId = -1;
		}
	}
	public final void stop(){
		stop(this.currentId);
	}
	public final int release(){
		releasePlayer();
		for(int i = 0;i < this.count;i++){
			this.flags[i] = -1;
			this.sounds[i] = null;
		}
		this.count = 0;
		this.state = 0;
		return 0;
	}
	/**
	 * Switching sounds from an initialized player takes three calls. The first releases it, the
	 * second initializes the pending sound through startSound, and the third plays it and clears
	 * pendingId. Nothing changes while the current sound is still playing.
	 */
	public final int update(){
		switch(this.state){
		case 1://Normal
			if(this.pendingId != -1 && !isPlaying(this.currentId)){
				if(this.pendingId != this.currentId){
					if(isInitialized()){
						releasePlayer();
						//Free the previous sound before loading the requested one
					}else{
						startSound(this.pendingId);
					}
					break;
				}//Play current if not
				if(playCurrent()==0){
					this.pendingId = -1;//Clear room for next
				}
			}
			break;
		case 2://Request to pause
			pauseSound();
			this.state = 3;
			break;
		case 4://Request to resume
			resumeSound();
			this.state = 1;
			break;
		case 3://Paused
		default:
			break;
		}
		return 0;
	}
	/**
	 * Sound.init uses format 5 (WAV) for flag 3 and format 1 (tone) otherwise. On failure both ids
	 * are reset to -1, so update stops retrying the request.
	 */
	private int startSound(int id){
		try {
			this.player.init(this.sounds[id].data, this.flags[id]==3?5:1);
			this.currentId = this.pendingId;
		} catch (Exception e) {
			this.pendingId = -1;
			this.currentId = -1;
			return -1;
		}
		return 0;
	}
	private void pauseSound() {
		stopPlayer();
	}
	/**
	 * Resuming only re-queues the current sound when volume is 0 and nothing else is pending.
	 * Otherwise the stopped sound stays stopped.
	 */
	private void resumeSound(){
		if(this.volume == 0){
			if(this.pendingId == -1){
				this.pendingId = this.currentId;
			}
		}
	}
	/**
	 * Exceptions from the device player are swallowed and reported as -1.
	 */
	private int stopPlayer(){
		try {
			this.player.stop();
		} catch (Exception e) {
			return -1;
		}
		return 0;
	}
	private int releasePlayer(){
		if(this.player != null){
			try {
				this.player.stop();
				this.player.release();
				this.currentId = -1;
			} catch (Exception e) {
				return -1;
			}
		}
		return 0;
	}
	private boolean isInitialized(){
		// Sound.SOUND_UNINITIALIZED is the state after release.
		if(this.player.getState() != Sound.SOUND_UNINITIALIZED){
			return true;
		}
		return false;
	}
	private int playCurrent(){
		if(isPlaying(this.currentId)){
			return -1;
		}
		try {
			this.player.play(this.volume);
		} catch (Exception e) {
			return -1;
		}
		return 0;
	}
}
