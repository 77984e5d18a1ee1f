package com.brimevel.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;

// la classe est en singleton pour l'instant
public class MediaPlayerManager {

    private static MediaPlayerManager instance;
    private static final Object LOCK = new Object();
    private MediaPlayer mediaPlayer;

    /**
     * Creation runs under LOCK, so concurrent first calls share one instance.
     */
    public static MediaPlayerManager getInstance(){
        synchronized (LOCK){
            if (instance == null)
                createInstance();

            return instance;
        }
    }

    /**
     * Does nothing if an instance already exists.
     */
    public static void createInstance(){
        if (instance == null)
            instance = new MediaPlayerManager();
    }

    /**
     * @param context context
     * @param resourceId id ressource
     */
    public void initializeMediaPlayer(Context context, int resourceId){
        // The previous player is released before its reference is replaced.
        if (mediaPlayer != null) mediaPlayer.release();
        // create returns null if the resource can't be opened, and isAudioLoaded then reports
        // false.
        mediaPlayer = MediaPlayer.create(context, getMediaPath(context, resourceId));
    }

    /**
     * @param path full path to file
     */
    public void initializeMediaPlayer(String path){
        Log.e("mediaplayer","39");
        if (mediaPlayer != null) mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        try {
            Log.e("mediaplayer","42");
            // If prepare throws, the player is released and set to null, so isAudioLoaded
            // returns false.
            mediaPlayer.setDataSource("file://" + path);
            Log.e("mediaplayer","45");
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * start or resume current audio (playback) / all audio shoult be initialize
     */
    public void playCurrentAudio(){
        try {
            // Calling start while already playing is skipped; state errors are printed, not
            // rethrown.
            if(mediaPlayer != null && !mediaPlayer.isPlaying() ){
                Log.e("mediaplayer", "56 ");
                mediaPlayer.start();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * pause current audio (playback) / all audio shoult be initialize
     */
    public void pauseCurrentAudio(){
        try {
            if(mediaPlayer != null && mediaPlayer.isPlaying() ){
                mediaPlayer.pause();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * stop current audio (playback) / all audio shoult be initialize
     */
    public void stopCurrentAudio(){
        try {
            // A paused player is not stopped and stays paused.
            if(mediaPlayer != null && mediaPlayer.isPlaying() ){
                mediaPlayer.stop();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void releaseMediaPlayer(){
        try {
            // Released whether or not audio is playing: stop ends the playback first.
            if(mediaPlayer != null){
                Log.e("mediaplayer", "92 ");
                try {
                    mediaPlayer.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                Log.e("mediaplayer", "94 ");
                mediaPlayer.reset();
                Log.e("mediaplayer", "96 ");
                mediaPlayer.release();
                mediaPlayer = null;
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Return True if audio is loaded otherwise False
     */
    public boolean isAudioLoaded(){
        // True only means a player exists, not that it is prepared.
        return  mediaPlayer != null;
    }

    /**
     * @param leftVolume left audio chanal
     * @param rightVolume right audio chanal
     */
    public void setVolume(float leftVolume, float rightVolume){
        try {
            if(mediaPlayer != null){
                mediaPlayer.setVolume(leftVolume, rightVolume);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * @param listener instance of listener in class
     */
    public void onCompletedListener(MediaPlayer.OnCompletionListener listener){
        if(mediaPlayer != null) mediaPlayer.setOnCompletionListener(listener);
    }

    /**
     * @param context context
     * @param id ressource id 
     * @return uri of raw
     */
    private Uri getMediaPath(Context context, int id){
        // Builds a raw resource URI as package name followed by resource id.
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + id);
    }

    /**
     * @param path url adress of audioFile
     */
    private Uri getMediaPath(String path){
        return Uri.parse("file://" + path);
    }

    /**
     * @param context context
     * @param id ressource id 
     * @return return duration of audio
     */
    public int getDurationAudio(Context context, int id){
        int durationAudio = 0;
        // Uses a separate player, released right after, so the current one is untouched; a
        // resource that can't be opened makes create return null and the duration 0.
        MediaPlayer media =  MediaPlayer.create(context, getMediaPath(context, id));
        if (media == null) return durationAudio;
        durationAudio = media.getDuration();
        media.release();
        return durationAudio;
    }
    /**
     * @param context context
     * @param file fichier audio
     * @return return duration of audio
     */
    public int getDurationAudio(Context context, File file){
        int durationAudio = 0;
        MediaPlayer media =  MediaPlayer.create(context, Uri.fromFile(file));
        if (media == null) return durationAudio;
        durationAudio = media.getDuration();
        media.release();
        return durationAudio;
    }


    /**
     * Returns false when no player exists.
     */
    public Boolean isAudioPlaying(){
        if (mediaPlayer != null)
            return mediaPlayer.isPlaying();
        else
            return false;
    }

}
