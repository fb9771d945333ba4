/*
 * Keeps one shared MediaPlayer for audio playback. play(path) resets the player, sets the source
 * and prepares it asynchronously. The prepared callback starts playback and notifies the
 * StatusListener, which is also told when setup fails. release frees the player and clears the
 * singleton, so the next getInstance builds a new player.
 */
package com.valvavan.app.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class MediaPlayerUtil {
	private MediaPlayer mPlayer;
	private static MediaPlayerUtil mInstance;
	
	private StatusListener mStatusListener;
	public static MediaPlayerUtil getInstance(Context ctx){
		if(mInstance == null){
			mInstance = new MediaPlayerUtil(ctx);
		}
		return mInstance;
	}
	private MediaPlayerUtil(Context ctx){
		if(mPlayer == null){
			mPlayer = new MediaPlayer(); 
		}	
	}
	
	/**
	 * Listeners are attached to the current player only. A player built after release starts
	 * without them.
	 */
	public void setMediaListener(Context context,MediaPlayer.OnErrorListener oel,MediaPlayer.OnCompletionListener ocl){
		if(mPlayer != null){
			mPlayer.setOnCompletionListener(ocl);
			mPlayer.setOnErrorListener(oel);
		}
	}
	
	public boolean isPlaying(){
		return mPlayer.isPlaying();
	}
	
	/**
	 * Returns true only if this call started playback. A player that is already playing is left
	 * alone.
	 */
	public boolean play(){
		boolean isDone = false;
		if(!mPlayer.isPlaying()){
			mPlayer.start();
			isDone = true;
		}
		return isDone;
	}
	
	public boolean pause(){
		boolean isDone = false;
		if(mPlayer.isPlaying()){
			mPlayer.pause();
			isDone = true;
		}
		return isDone;
	}
	
	public void setStatusListener(StatusListener listener){
		mStatusListener = listener;
	}
	
	/**
	 * reset returns the player to Idle, the only state in which setDataSource is accepted.
	 * A failure is logged and the status listener is told, as the player is not playing.
	 */
	public void play(String path){
		if(mPlayer.isPlaying()){
			mPlayer.stop();
		}
		try {
			mPlayer.reset();
			Log.i("haoyishen", "play url: "+path);
			mPlayer.setDataSource(path);  //设置数据源  
			mPlayer.setOnPreparedListener(onPreparedListener);
	        mPlayer.prepareAsync(); //准备播放  
		} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
			e.printStackTrace();
			if(mStatusListener != null){
				mStatusListener.onStateUpdate();
			}
		} 
	}
	
	public void stop(){		
		if(mPlayer != null){
			mPlayer.stop();	
		}	
	}
	
	/**
	 * Clearing mInstance here ties the singleton's lifetime to the player.
	 */
	public void release(){
		if(mPlayer!=null){
			mPlayer.release();
			mPlayer=null;
			mInstance=null;
		}
	}
	
	private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {		
		@Override
		public void onPrepared(MediaPlayer mp) {
			// Playback begins as soon as preparation ends, so play(path) needs no follow-up start
			// call.
			mp.start();
			if(mStatusListener != null){
				mStatusListener.onStateUpdate();
			}
		}
	};
	
	/**
	 * 音频的状态监听接口
	 *
	 */
	public interface StatusListener{
		public void onStateUpdate();
	}
}
