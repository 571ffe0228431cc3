package com.IxtaZa.apps;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

/**
 * Plays the tracks of a playlist with MediaPlayer. Clients bind it through ServiceBinder, hand it
 * their playlist and start it with the play, pause, stop, next and previous actions. Every change
 * is broadcast (category DEFAULT): STATE_CHANGED, NOW_PLAYING_TEXT_CHANGED, POSITION_CHANGED,
 * TRACK_CHANGED and ERROR.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    
    static final String ACTION_START = "com.IxtaZa.apps.audio.action.START";
    static final String ACTION_PLAY = "com.IxtaZa.apps.audio.action.PLAY";
    static final String ACTION_PAUSE = "com.IxtaZa.apps.audio.action.PAUSE";
    static final String ACTION_STOP = "com.IxtaZa.apps.audio.action.STOP";
    static final String ACTION_NEXT = "com.IxtaZa.apps.audio.action.NEXT";
    static final String ACTION_PREVIOUS = "com.IxtaZa.apps.audio.action.PREVIOUS";
    
    static final String EXTRA_TRACK_INDEX = "com.IxtaZa.apps.extra.TRACK_INDEX";
    
    static final String BROADCAST_STATE_CHANGED = "com.IxtaZa.apps.broadcast.STATE_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.IxtaZa.apps.broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = "com.IxtaZa.apps.broadcast.POSITION_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = "com.IxtaZa.apps.broadcast.TRACK_CHANGED";
    static final String BROADCAST_ERROR = "com.IxtaZa.apps.broadcast.ERROR";
    
    private MediaPlayer player;
    
    /** True once the player has prepared the loaded track, so position and duration are known. */
    private boolean prepared;
    
    private PlayerState state = PlayerState.Stopped;
    
    private Playlist playlist;
    
    /** The track last given to the player. It is kept after a stop. */
    private AudioItem currentItem;
    
    /** Used when no playlist holds the repeat mode. */
    private RepeatMode repeatMode = RepeatMode.OFF;
    
    /** Names the client that handed over the playlist. */
    private String clientTag = "AudioService";
    
    private boolean autoResume;
    
    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            play(intent.getIntExtra(EXTRA_TRACK_INDEX, 0));
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_NEXT.equals(action)) {
            if (playlist != null && playlist.moveToNext(AdvanceMode.MANUAL)) {
                skip();
            }
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null && playlist.moveToPrevious()) {
                skip();
            }
        }
        // ACTION_START only brings the service up; there is nothing to play yet.
        return START_NOT_STICKY;
    }
    
    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        state = PlayerState.Stopped;
        super.onDestroy();
    }
    
    String getPlayAction() {
        return ACTION_PLAY;
    }
    
    String getPauseAction() {
        return ACTION_PAUSE;
    }
    
    String getStopAction() {
        return ACTION_STOP;
    }
    
    String getNextAction() {
        return ACTION_NEXT;
    }
    
    String getPreviousAction() {
        return ACTION_PREVIOUS;
    }
    
    Playlist getPlaylist() {
        return playlist;
    }
    
    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }
    
    /** Gives the playlist the player's state, so its rows show what plays. */
    void updateState() {
        if (playlist != null) {
            playlist.setPlayerState(state);
        }
    }
    
    /** After the playlist was swapped: its current index points at the loaded track again. */
    void onPlaylistChanged() {
        if (playlist != null && hasTrack()) {
            int index = playlist.indexOf(currentItem);
            if (index == -1) {
                index = playlist.indexOfUri(currentItem.getUri());
            }
            if (playlist.isValidIndex(index)) {
                playlist.setCurrentIndex(index);
            }
        }
        updateState();
        broadcast(new Intent(BROADCAST_TRACK_CHANGED));
    }
    
    void setClientTag(String tag) {
        clientTag = tag;
    }
    
    void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }
    
    /** Whether a resume was asked for and has not been called off by an explicit request. */
    boolean shouldStartPlaying() {
        return autoResume;
    }
    
    PlayerState getState() {
        return state;
    }
    
    /** Nothing is loaded: the player is stopped. */
    boolean isIdle() {
        return state == PlayerState.Stopped;
    }
    
    boolean isPlaying() {
        return state == PlayerState.Playing;
    }
    
    boolean isPaused() {
        return state == PlayerState.Paused;
    }
    
    boolean isStreaming() {
        return currentItem != null && currentItem.getType().isLiveStream();
    }
    
    /** A track is loaded: preparing, playing or paused. */
    boolean hasTrack() {
        return state != PlayerState.Stopped && currentItem != null;
    }
    
    AudioItem getCurrentItem() {
        return currentItem;
    }
    
    String getNowPlayingText() {
        if (!hasTrack()) {
            return getString(R.string.no_track);
        }
        String title = currentItem.getTitle();
        return title != null && title.length() > 0 ? title : getString(R.string.track_has_no_title);
    }
    
    /** The position in milliseconds, or -1 when no prepared track is loaded. */
    int getPosition() {
        return prepared && hasTrack() ? player.getCurrentPosition() : -1;
    }
    
    /** The duration in milliseconds, or -1 when it is not known. */
    int getDuration() {
        return prepared && hasTrack() ? player.getDuration() : -1;
    }
    
    void seekTo(int millis) {
        if (prepared && hasTrack()) {
            player.seekTo(millis);
            Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
            intent.putExtra("com.IxtaZa.apps.extra.SEEK_POSITION", millis);
            broadcast(intent);
        }
    }
    
    RepeatMode getRepeatMode() {
        return playlist != null ? playlist.getRepeatMode() : repeatMode;
    }
    
    void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }
    
    ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
    }
    
    /**
     * Plays a playlist index (a negative one means the first track). The loaded track, paused,
     * resumes where it was; one that is preparing or playing goes on.
     */
    private void play(int index) {
        if (playlist == null || playlist.size() == 0) {
            return;
        }
        if (index < 0) {
            index = 0;
        }
        if (!playlist.isValidIndex(index)) {
            return;
        }
        playlist.setCurrentIndex(index);
        if (hasTrack() && AudioItem.isSameItem(playlist.getItem(index), currentItem)) {
            if (state == PlayerState.Paused) {
                if (prepared) {
                    player.start();
                    setState(PlayerState.Playing);
                } else {
                    setState(PlayerState.Preparing);
                }
            } else {
                setState(state);
            }
        } else {
            startTrack();
        }
    }
    
    /** Loads the playlist's current item from its start and prepares it; onPrepared starts it. */
    private void startTrack() {
        AudioItem item = playlist.getCurrentItem();
        if (item == null) {
            stop();
            return;
        }
        currentItem = item;
        prepared = false;
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
        } else {
            player.reset();
        }
        broadcast(new Intent(BROADCAST_TRACK_CHANGED));
        try {
            if (item.isAsset()) {
                String folder = playlist.getFolder();
                String path = folder != null && folder.length() > 0 ? folder + '/' + item.getUri() : item.getUri();
                AssetFileDescriptor afd = getAssets().openFd(path);
                try {
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    afd.close();
                }
            } else {
                player.setDataSource(item.getUri());
            }
            player.prepareAsync();
        } catch (IOException e) {
            fail(e);
            return;
        } catch (IllegalArgumentException e) {
            fail(e);
            return;
        } catch (IllegalStateException e) {
            fail(e);
            return;
        }
        setState(PlayerState.Preparing);
        broadcastNowPlayingText();
    }
    
    /** Plays the playlist's new current item when a track is loaded; while stopped only the row moves. */
    private void skip() {
        if (hasTrack()) {
            startTrack();
        } else {
            setState(state);
        }
    }
    
    private void pause() {
        if (state == PlayerState.Playing) {
            player.pause();
            setState(PlayerState.Paused);
        } else if (state == PlayerState.Preparing) {
            // onPrepared leaves a paused track paused.
            setState(PlayerState.Paused);
        }
    }
    
    private void stop() {
        if (player != null) {
            player.reset();
        }
        prepared = false;
        setState(PlayerState.Stopped);
        broadcastNowPlayingText();
    }
    
    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (state == PlayerState.Preparing) {
            mp.start();
            setState(PlayerState.Playing);
        }
    }
    
    /** The playlist's repeat mode decides what follows a finished track. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playlist != null && playlist.moveToNext(AdvanceMode.AUTOMATIC)) {
            startTrack();
        } else {
            stop();
        }
    }
    
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail(new IOException("MediaPlayer error " + what + ", " + extra));
        return true;
    }
    
    /** Stops, then broadcasts the error, so the screen keeps the message after its stop handling. */
    private void fail(Exception e) {
        Log.w(clientTag, "Unable to play " + (currentItem != null ? currentItem.getUri() : null), e);
        String title = currentItem != null ? currentItem.getTitle() : null;
        stop();
        Intent intent = new Intent(BROADCAST_ERROR);
        intent.putExtra("com.IxtaZa.apps.extra.ERROR_MESSAGE", getString(R.string.unable_to_play, title != null ? title : ""));
        broadcast(intent);
    }
    
    private void setState(PlayerState newState) {
        state = newState;
        updateState();
        Intent intent = new Intent(BROADCAST_STATE_CHANGED);
        intent.putExtra("com.IxtaZa.apps.extra.STATE", newState.name());
        broadcast(intent);
    }
    
    private void broadcastNowPlayingText() {
        Intent intent = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        intent.putExtra("com.IxtaZa.apps.extra.NOW_PLAYING_TEXT", getNowPlayingText());
        broadcast(intent);
    }
    
    private void broadcast(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }
}
