/*
 * Shows a playlist of audio tracks with play, pause, skip, shuffle and repeat controls, and drives
 * playback through a bound AudioService while a bound AudioCacheService handles downloads. The
 * playlist is loaded, expanded from bundled resource arrays or saved by starting the playlist
 * manager service, which hands the Playlist back through a static getter and reports by broadcast
 * to PlaylistManagerReceiver. Services are bound and receivers registered in onStart and released
 * in onStop, so service-dependent paths check audioService for null. Shuffle and repeat modes live
 * in a shared preferences file, scroll position in the activity's own preferences, and dialog and
 * title state in the instance bundle.
 */
package com.IxtaZa.apps;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Implements View.OnClickListener itself, so one onClick serves the transport buttons and both
 * mode indicators registered in onCreate.
 */
public class Audio43928 extends SherlockListActivity implements View.OnClickListener {
    
    private static boolean debugEnabled = true;
    
    /**
     * Shared across instances; resolves the action bar style name passed to UiUtils in onCreate.
     */
    private static Themer themer = new Themer();
    
    /**
     * -1 means the theme is not resolved yet; onCreate fills it from UiUtils once, and it also
     * feeds the app title used in share text.
     */
    int themeId = -1;
    
    /**
     * Dialog ids for showDialog; onCreateDialog uses 0 for the EULA dialog, so these must stay
     * distinct from it.
     */
    static final int TRACK_INFO_DIALOG = 2;
            
    /**
     * Shown while track metadata is fetched; onPrepareDialog starts the fetch each time this
     * dialog appears.
     */
    static final int TRACK_INFO_PROGRESS_DIALOG = 3;
    
    /**
     * Inflated in onCreateDialog and read by onPrepareDialog and onSaveInstanceState; null until
     * the info dialog is first created.
     */
    private View trackInfoView;
    
    /**
     * Saved and restored across recreation; onPrepareDialog fills the info view only while it is
     * set.
     */
    boolean trackInfoShowing;
    
    /**
     * Track whose info is being fetched; saved as a parcelable so a recreated activity knows a
     * fetch was under way, and cleared when the asset cannot be opened or the activity is
     * destroyed.
     */
    AudioItem trackInfoItem;
    
    /**
     * The running info task, kept so the progress dialog's cancel listener and onDestroy can
     * cancel it.
     */
    CancellableTask currentTask;
    
    /**
     * Registered in onStart only while null and cleared in onStop, so a start never registers a
     * second receiver of this type.
     */
    private AudioServiceReceiver audioServiceReceiver;
      
    /**
     * The refresh action item; null when the menu dropped it or before onCreateOptionsMenu runs,
     * in which case showProgressIndicator defers through progressPending.
     */
    private MenuItem refreshItem;
    
    private SetRingtoneReceiver ringtoneReceiver;
    
    private PlaylistManagerReceiver playlistManagerReceiver;
    
    private PodcastMode streamType = PodcastMode.STREAM;
    
    /** The 0-based index of the first item in Playlist included in the list view. This is always 0 for a playlist. */
    private int offset;
    
    /**
     * Reused by showToast so a new message replaces the text of the toast on screen instead of
     * queuing another one.
     */
    private Toast toast = null;
    
    /**
     * At most one cache check runs: startCacheCheck cancels the previous task and onStop cancels
     * and drops the current one.
     */
    private CacheCheckTask cacheTask;
    
    /** Set while the cache service switches to this activity's cache file. */
    boolean pendingRestore;
    
    LoadTask loadTask;
    
    /**
     * Checked in onStop before unbinding both services; playTrack uses it to choose between
     * binding and a seek bar refresh.
     */
    boolean serviceBound = false;
    
    /**
     * Stops onStart from binding again while a bind request is outstanding; onStop clears it
     * together with serviceBound.
     */
    private boolean serviceStartRequested = false;
    
    /**
     * These flags decide which context menu entries onCreateContextMenu adds and whether
     * onContextItemSelected acts on them.
     */
    private boolean ringtoneEnabled = true;
    
    private boolean notificationEnabled = true;
    
    private boolean alarmEnabled = true;
    
    private boolean shareEnabled = true;
    
    /**
     * Chooses between wiring the share action provider and removing the share menu item.
     */
    private boolean shareActionEnabled = true;
    
    /**
     * Whether the playlist is built from resource arrays by the playlist manager; onRestart and
     * onStop consult it to reload or save, and it survives recreation in the instance state.
     */
    private boolean playlistExpandable;
    
    /**
     * When set, refreshList starts track 0 once a playlist and the service are both present, then
     * clears it.
     */
    boolean pendingListUpdate;
    
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
     * and dropped.
     */
    private Parcelable listState;
    
    /**
     * Keeps the refresh menu item; when false onCreateOptionsMenu removes it.
     */
    private boolean refreshPending;
    
    /**
     * Remembers a spinner request made before the refresh item exists, so onCreateOptionsMenu can
     * show it later.
     */
    private boolean progressPending;
    
    /**
     * Set when the activity is retained for a configuration change and cleared in onPause.
     */
    private boolean configChanging;
    
    boolean currentTimeHidden = false;
    
    /**
     * The activity's own playlist; the service may hold a different Playlist object, which is
     * compared by track list through hasSameTracks.
     */
    Playlist playlist;
    
    boolean pendingDownload;
    
    /**
     * Bound cache service; null until the connection delivers it, so cache actions fall back to
     * starting the service with an intent.
     */
    AudioCacheService audioCacheService;
    
    /**
     * Posts work to the main thread so it runs after the current callback returns, as used from
     * onPrepareDialog.
     */
    private final Handler uiHandler = new Handler();
    
    private ServiceConnection serviceConnection = new AudioServiceConnection(this);
    
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);
    
    AudioService audioService;
        
    /**
     * BlinkTimer exposes handler, task, interval and a running flag, which startBlinking and
     * stopBlinking read and change directly.
     */
    BlinkTimer blinkTimer = new BlinkTimer(new BlinkRunnable(this));
    
    /**
     * Posted on the seek bar one second ahead when updateSeekBar finds the service playing.
     */
    Runnable seekBarUpdater = new ProgressUpdater(this);
    
    /**
     * Scroll offset of the info dialog's content, saved while the dialog shows and restored from
     * the bundle with 0 as default.
     */
    int scrollY;
    
    /**
     * Cached and also used by AudioServiceReceiver; onStop sets it to null and updateSeekBar looks
     * it up again.
     */
    SeekBar seekBar;
    
    private ImageView backgroundImage;
    
    private ImageButton playButton;
    
    private ImageButton pauseButton;
        
    /**
     * Looked up lazily by setCurrentTime; stopBlinking does nothing while it is still null.
     */
    TextView currentTimeView;
    
    private TextView totalTimeView;
    
    /**
     * Found lazily; playTrack and onStop clear it, and updateSeekBar sets the now-playing title
     * only while it is null.
     */
    private TextView trackTitleView;
    
    /**
     * Last text shown as the title; saved in the bundle, and compared with the no_track string by
     * AudioServiceReceiver before clearing it.
     */
    String statusText;
            
    /**
     * Track info fields shown by onPrepareDialog and kept across recreation through the instance
     * state; a null or empty value hides that row.
     */
    String trackTitle;
    
    String trackAlbum;
    
    String trackArtist;
    
    String trackYear;
    
    String trackShoutcast;
    
    String trackDescription;
    
    /**
     * Fills the info dialog from the track fields or, for the progress dialog, starts the task
     * that fetches them.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        switch (id) {
        case TRACK_INFO_DIALOG:
            // The info view comes from onCreateDialog, and it is filled only while the info is
            // flagged as showing.
            if (trackInfoShowing && trackInfoView != null) {
                TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    if (trackTitle != null && trackTitle.length() > 0) {
                        titleTextView.setText(trackTitle);
                    } else {
                        titleTextView.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                
                // Each optional field has a heading, a divider and a text view; all three are
                // shown together only for a non-empty value and hidden otherwise, so no empty
                // heading remains.
                View artistLabelView = trackInfoView.findViewById(R.id.artist_heading);
                View artistDividerView = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackArtist != null && trackArtist.length() > 0) {
                    if (artistLabelView != null) {
                        artistLabelView.setVisibility(View.VISIBLE);
                    }
                    if (artistDividerView != null) {
                        artistDividerView.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistLabelView != null) {
                        artistLabelView.setVisibility(View.GONE);
                    }
                    if (artistDividerView != null) {
                        artistDividerView.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }
                
                View albumLabelView = trackInfoView.findViewById(R.id.album_heading);
                View albumDividerView = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackAlbum != null && trackAlbum.length() > 0) {
                    if (albumLabelView != null) {
                        albumLabelView.setVisibility(View.VISIBLE);
                    }
                    if (albumDividerView != null) {
                        albumDividerView.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumLabelView != null) {
                        albumLabelView.setVisibility(View.GONE);
                    }
                    if (albumDividerView != null) {
                        albumDividerView.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }
                
                View yearLabelView = trackInfoView.findViewById(R.id.year_heading);
                View yearDividerView = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackYear != null && trackYear.length() > 0) {
                    if (yearLabelView != null) {
                        yearLabelView.setVisibility(View.VISIBLE);
                    }
                    if (yearDividerView != null) {
                        yearDividerView.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearLabelView != null) {
                        yearLabelView.setVisibility(View.GONE);
                    }
                    if (yearDividerView != null) {
                        yearDividerView.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }
                
                View shoutcastLabelView = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastDividerView = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackShoutcast != null && trackShoutcast.length() > 0) {
                    if (shoutcastLabelView != null) {
                        shoutcastLabelView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastDividerView != null) {
                        shoutcastDividerView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastLabelView != null) {
                        shoutcastLabelView.setVisibility(View.GONE);
                    }
                    if (shoutcastDividerView != null) {
                        shoutcastDividerView.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }
                
                View descriptionLabelView = trackInfoView.findViewById(R.id.description_heading);
                View descriptionDividerView = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackDescription != null && trackDescription.length() > 0) {
                    if (descriptionLabelView != null) {
                        descriptionLabelView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionDividerView != null) {
                        descriptionDividerView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after this callback, once the
                        // description text is in the view.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionLabelView != null) {
                        descriptionLabelView.setVisibility(View.GONE);
                    }
                    if (descriptionDividerView != null) {
                        descriptionDividerView.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
            break;
        case TRACK_INFO_PROGRESS_DIALOG:
            // Copied to a local because the error path below clears the field while the item is
            // still needed.
            AudioItem item = trackInfoItem;
            if (item != null) {
                // Live streams get stream info from their URI; other items get file metadata from
                // a bundled asset or from their URI.
                if (item.getType().isLiveStream()) {
                    StreamInfoListener listener = new StreamInfoListener(this, item);
                    StreamInfoTask streamLoader = new StreamInfoTask(listener);
                    // Stored before execute so the dialog's cancel listener and onDestroy can stop
                    // it.
                    currentTask = streamLoader;
                    streamLoader.execute(item.getUri());
                } else {
                    MetadataCallback callback = new MetadataCallback(this, item);
                    if (item.isAsset()) {
                        MetadataLoader assetLoader = new MetadataLoader(callback);
                        currentTask = assetLoader;
                        try {
                            String assetUri = item.getUri();
                            // Until the playlist load arrives, as after a recreation, the
                            // bundled playlist's folder is used.
                            String assetFolder = playlist != null ? playlist.getFolder()
                                    : "Audio43928/playlist_369169_361802_43928";
                            // Example: asset URI t.mp3 with the bundled folder becomes
                            // Audio43928/playlist_369169_361802_43928/t.mp3; a null or empty
                            // folder leaves the URI unchanged.
                            if (assetFolder != null && (! "".equals(assetFolder))) {
                                assetUri = assetFolder + '/' + assetUri;
                            }
                            // openFd throws IOException when the path cannot be opened as a file
                            // descriptor, which leads to the title-only path below.
                            AssetFileDescriptor assetFd = getAssets().openFd(assetUri);
                            assetLoader.execute(assetFd);
                        } catch (IOException e) {
                            // On failure the task reference and the item are cleared, so nothing
                            // waits on a load that never started.
                            e.printStackTrace();
                            currentTask = null;
                            trackInfoItem = null;
                            if (uiHandler != null) {
                                // The title-only info is posted rather than shown directly, so
                                // it runs after this dialog callback returns.
                                uiHandler.post(new TrackInfoRunnable(this, item));
                            }
                        }
                    } else {
                        UriMetadataLoader uriLoader = new UriMetadataLoader(callback);
                        currentTask = uriLoader;
                        uriLoader.execute(item.getUri());
                    }
                }
            } else {
                // With no item to look up, a failure message is posted instead of starting a task.
                if (uiHandler != null) {
                    uiHandler.post(new ToastOnFailure(this));
                }
            }
            break;
        default:
            break;  
        }
    }
        
    /**
     * Builds the share text for one track. Example: title Song, artist A, no album, year 1999
     * gives Song (A, 1999); an untitled track uses its URI, and a null track an empty string, all
     * wrapped in the listening_to string.
     */
    private String getListeningText(AudioItem track) {
        String titleLine1;
        if (track != null) {
            titleLine1 = track.getTitle();
            if (titleLine1 != null && titleLine1.length() > 0) {
                String artistName = track.getArtist();
                String albumName = track.getAlbum();
                String trackYear = track.getYear();
                boolean haveArtistName = artistName != null && artistName.length() > 0;
                boolean haveAlbumName = albumName != null && albumName.length() > 0;
                boolean haveTrackYear = trackYear != null && trackYear.length() > 0;
                // Parentheses are added only when at least one detail exists; the first present
                // detail opens the list and later ones follow after commas.
                if (haveArtistName || haveAlbumName || haveTrackYear) {
                    titleLine1 += " (";
                    if (haveArtistName) {
                        titleLine1 += artistName;
                        if (haveAlbumName) {
                            titleLine1 += ", " + albumName;
                        }
                        if (haveTrackYear) {
                            titleLine1 += ", " + trackYear;
                        }
                    } else if (haveAlbumName) {
                        titleLine1 += albumName;
                        if (haveTrackYear) {
                            titleLine1 += ", " + trackYear;
                        }
                    } else if (haveTrackYear) {
                        titleLine1 += trackYear;
                    }
                    titleLine1 += ")";
                }
                // Tracks that allow it get their URI appended after a space.
                if (track.shouldShareUri()) {
                    if (titleLine1.length() > 0) {
                        titleLine1 += " ";
                    }
                    titleLine1 += track.getUri();
                }
            } else { 
                String uri = track.getUri();
                if (uri != null && uri.length() > 0) {
                    titleLine1 = track.getUri();
                } else {
                    titleLine1 = "";
                }
            }
        } else {
            titleLine1 = "";
        }
        return getString(R.string.listening_to, titleLine1);
    }
       
    /**
     * Asks SetRingtoneService to install the track at a playlist index as ringtone, notification
     * or alarm sound; each refusal shows a long toast, and the service reports back through
     * SetRingtoneReceiver broadcasts.
     */
    private void setAsSound(int position, int soundType) {
        String externalStorageState = Environment.getExternalStorageState();
        // External storage must be mounted before anything else is checked.
        if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    // Live streams are refused for every sound type.
                    if (item.getType().isLiveStream()) {
                        Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        TelephonyManager phoneManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                        // A device whose phone type is NONE cannot take a ringtone, though
                        // notification and alarm sounds are still allowed; a null TelephonyManager
                        // counts as a phone.
                        boolean noPhone = phoneManager != null && phoneManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
                        if (noPhone && soundType == RingtoneManager.TYPE_RINGTONE) {
                            Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                            toast.show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.IxtaZa.apps.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.IxtaZa.apps.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.IxtaZa.apps.SetRingtoneService.RINGTONE_TYPE", soundType);
                            startService(intent);
                        }
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG);
            toast.show();
        }
    }
    
    /**
     * Starts the playlist manager's load of the saved JSON file with the given age limit in
     * milliseconds; the result arrives later as a broadcast to PlaylistManagerReceiver, not as a
     * return value.
     */
    private void loadPlaylist(long ageLimit) {
        Intent loadIntent = new Intent("com.IxtaZa.apps.Audio43928.PlaylistManager.action.LOAD", null, this, Audio43928_PlaylistManager.class);
        loadIntent.putExtra("com.IxtaZa.apps.PlaylistManager.extra.FILENAME", "Audio43928_playlist.json");
        loadIntent.putExtra("com.IxtaZa.apps.PlaylistManager.extra.MAX_AGE_MILLISECS", ageLimit);
        startService(loadIntent);
    }
    
    /**
     * Binds the current playlist to the list: the first call creates the adapter and later calls
     * hand it the new playlist, so the ListView keeps a single adapter.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                BaseAdapter adapter = new PlaylistAdapter(this, playlist);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restores the row and pixel offset that savePlaybackPosition stored; both default to
            // 0, the top of the list.
            SharedPreferences state = getPreferences(Context.MODE_PRIVATE);
            if (state != null) {
                int index = state.getInt("listIndex", 0);
                int top = state.getInt("listTop", 0);
                ListView lv = getListView();
                lv.setSelectionFromTop(index, top);
            }
            // Runs once per request: starts the first track if the service asks to start, or if it
            // sits idle on a different track list.
            if (pendingListUpdate && playlist != null && audioService != null) {
                boolean isSamePlaylist = playlist.hasSameTracks(audioService.getPlaylist());
                if (audioService.shouldStartPlaying() || (audioService.isIdle() && !isSamePlaylist)) {
                    playTrack(0);
                }
                pendingListUpdate = false;
            }
        }
    }
    
    /** Brings the shared playlist of the audio service in line with the given playlist. */
    void updateSharedPlaylist(Playlist newPlaylist) {
        // A null service or playlist leaves everything unchanged.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.sync();
                // When the service holds another Playlist object, it is replaced only if its
                // tracks match; a different track list returns early so the service keeps what it
                // has.
                if (!servicePlaylist.isSame(playlist)) {
                    if (!servicePlaylist.hasSameTracks(newPlaylist)) {
                        return;
                    }
                    // The current position is carried over: the service playlist's index is kept
                    // when it points at the service's current item, otherwise that item is
                    // searched in the new list first by object and then by URI. Example: index 4
                    // no longer holding the current item, which now sits at 2, gives 2; not found
                    // gives -1, which isValidIndex rejects so the index is left alone.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's player state into the new playlist before the service
                // receives it.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.updateState();
        }
    }
    
    /**
     * Any mode other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIcon(ShuffleMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (mode) {
            case SEQUENTIAL:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }
    
    /**
     * Applies the mode to the activity's and the service's playlists, redraws the rows, updates
     * the icon and stores the mode name under PLAYLIST_MODE; a null or empty message skips the
     * toast.
     */
    private void setShuffleMode(ShuffleMode mode, String message) {
        boolean notifyUser = message != null && message.length() > 0;
        
        if (playlist != null) {
            playlist.setShuffleMode(mode);
            if (mode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        
        Playlist audioServicePlaylist = null;
        if (audioService != null) {
            audioServicePlaylist = audioService.getPlaylist();
        }
        if (audioServicePlaylist != null) {
            audioServicePlaylist.setShuffleMode(mode);
            if (mode == ShuffleMode.SHUFFLE) {
                // Shuffle the service's playlist unless it already has the list view's order.
                boolean shuffleNeeded = true;
                if (playlist != null && audioServicePlaylist.hasSameOrder(playlist)) {
                    shuffleNeeded = false;
                }
                if (shuffleNeeded) {
                    audioServicePlaylist.shuffle();
                }
            }
        }
        
        // The rows are redrawn in the playlist's new order.
        BaseAdapter adapter = (BaseAdapter) getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateShuffleIcon(mode);
        
        // The same preferences file and key are read by getShuffleMode; commit writes before
        // returning.
        SharedPreferences state = getSharedPreferences("com.IxtaZa.apps.AudioActivity", Context.MODE_PRIVATE); 
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        
        if (notifyUser) {
            showToast(message);
        }
    }

    private void updateRepeatIcon(RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
            case OFF:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }
    
    /**
     * Brings both indicator icons in line with the stored modes, as after a playlist load.
     */
    void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }
    
    /**
     * Sets the mode on the service and on the activity's playlist, then saves its name under
     * REPEAT_MODE where getRepeatMode reads it; a null or empty message skips the toast.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        boolean notifyUser = message != null && message.length() > 0;
        
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIcon(mode);
        SharedPreferences state = getSharedPreferences("com.IxtaZa.apps.AudioActivity", Context.MODE_PRIVATE); 
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        
        if (notifyUser) {
            showToast(message);
        }
    }
    
    /**
     * Ignores null or empty text; the single Toast is created lazily and reused.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }
    
    /**
     * Exactly one of play and pause is visible: pause only while the service is playing this
     * activity's track list, so playback of another list shows play.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean isPlayingList = isPlaying && isPlayingPlaylist();
        
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingList) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingList) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Starts playback of a playlist index through the service. The adapter set by refreshList must
     * exist, as the item is read from it; nothing is sent while the item or the service is
     * missing.
     */
    void playTrack(int trackIndex) {
        if (this.playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioItem selection = (AudioItem) getListAdapter().getItem(trackIndex);
        if (selection != null && audioService != null) {                
            // The service receives this playlist and its state before the play intent, so
            // TRACK_INDEX refers to this list.
            audioService.setPlaylist(playlist);
            audioService.updateState();
            audioService.setAutoResume(false);
            
            Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            startIntent.putExtra("com.IxtaZa.apps.extra.TRACK_INDEX", trackIndex);
            startService(startIntent);
            // Clearing the cached title view makes updateSeekBar look it up and set the
            // now-playing text again.
            trackTitleView = null;
            
            // If not yet bound, the same start intent is used to bind; otherwise the seek bar is
            // refreshed at once.
            if (! serviceBound) {
                serviceStartRequested = true;
                bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }
    
    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }
    
    /** Returns a localized String for {@code RingtoneManager.TYPE_RINGTONE}, TYPE_NOTIFICATION or TYPE_ALARM. */
    private String getSoundTypeName(int type) {
        String name = "";
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            name = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            name = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            name = getString(R.string.alarm_sound);
            break;
        default:
            // Any other value throws IllegalArgumentException.
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }
    
    void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }
    
    /**
     * Records the text in statusText even when the view is missing, so it is saved and restored
     * with the instance state.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }    
    }
    
    /**
     * Rebuilds the playlist from the bundled resource arrays: a default Playlist with the current
     * modes is handed to the playlist manager through its static setter before the EXPAND intent
     * is sent. The spinner stays until PlaylistManagerReceiver gets PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING status.
     */
    final void expandPlaylist() {
        Intent expandPlaylistIntent = new Intent("com.IxtaZa.apps.Audio43928.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio43928_PlaylistManager.class);
        Playlist defaultPlaylist = new PlaylistBuilder(this)
        .setPath("Audio43928/playlist_369169_361802_43928")
        .setUpdateMode(UpdateMode.AUTOMATIC)
        .setShuffleMode(getShuffleMode())
        .setRepeatMode(getRepeatMode())
        .setActivityClassName(this.getClass().getName())
        .build();
        
        if (defaultPlaylist != null) {
            Audio43928_PlaylistManager.setPlaylist(defaultPlaylist);
            expandPlaylistIntent.putExtra("com.IxtaZa.apps.PlaylistManager.extra.FILES_RES_ID", R.array.Audio43928_track_files);
            expandPlaylistIntent.putExtra("com.IxtaZa.apps.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio43928_track_titles);
            expandPlaylistIntent.putExtra("com.IxtaZa.apps.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio43928_track_descriptions);
            expandPlaylistIntent.putExtra("com.IxtaZa.apps.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio43928_track_types);
            expandPlaylistIntent.putExtra("com.IxtaZa.apps.PlaylistManager.extra.FILENAME", "Audio43928_playlist.json");
            expandPlaylistIntent.putExtra("com.IxtaZa.apps.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandPlaylistIntent);
            showProgressIndicator();
        } else {
            Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
            toast.show();
            refreshList(getListView());
        }
    }
    
    /**
     * The stored preference wins and defaults to OFF when never set; the playlist, then the
     * service, then OFF are consulted only if the preferences object is null. RepeatMode.valueOf
     * throws IllegalArgumentException when the stored string is not a constant name.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences state = getSharedPreferences("com.IxtaZa.apps.AudioActivity", Context.MODE_PRIVATE);
        if (state != null) {
            mode = RepeatMode.valueOf(state.getString("REPEAT_MODE", 
                    RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }
        
    /**
     * The stored preference wins and defaults to SEQUENTIAL; the playlist, the service and
     * SEQUENTIAL are consulted only if the preferences object is null, and ShuffleMode.valueOf
     * throws on an unknown stored name.
     */
    final ShuffleMode getShuffleMode() {
        ShuffleMode mode = null;
        SharedPreferences state = getSharedPreferences("com.IxtaZa.apps.AudioActivity", Context.MODE_PRIVATE);
        if (state != null) {
            mode = ShuffleMode.valueOf(state.getString("PLAYLIST_MODE", 
                    ShuffleMode.SEQUENTIAL.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getShuffleMode();
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }
    
    /**
     * Saves the first visible row and its pixel offset, plus the player state and current track,
     * in the activity's private preferences. Example: row 5 scrolled 20 pixels out of view stores
     * listIndex 5 and listTop -20, which refreshList passes to setSelectionFromTop.
     */
    private void savePlaybackPosition() {
        ListView lv = getListView();
        int index =  lv.getFirstVisiblePosition();
        View v = lv.getChildAt(0);
        // An empty list has no child, so the offset is 0.
        int top = v == null ? 0 : v.getTop();
        
        SharedPreferences state = getPreferences(Context.MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    /**
     * True only with both service and playlist present and the service's playlist holding the same
     * tracks; object identity is not required.
     */
    final boolean isPlayingPlaylist() {
        boolean isPlayingList = false;
        if (audioService != null && playlist != null) {
            isPlayingList = playlist.hasSameTracks(audioService.getPlaylist());
        }
        return isPlayingList;
    }
    
    /** Rechecks the playlist's cache records in the background and redraws the list on a change. */
    void startCacheCheck() {
        if (cacheTask != null) {
            cacheTask.cancel(true);
        }
        // The task reaches the activity through its audio field, set before execute.
        cacheTask = new CacheCheckTask();
        cacheTask.audio = this;
        cacheTask.execute();
    }
    
    /** Returns whether a cached file exists for the given URI. */
    boolean isCached(String uri) {
        // False while the cache service is unbound or the URI is null or empty; otherwise the file
        // at the service's path for that URI must exist.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }
    
    /**
     * Picks the share text in order: the service's now-playing text, unless it is the no_track
     * string, with the URI appended when the track allows it; else the playlist's current item
     * through getListeningText; else the app title.
     */
    private Intent createShareIntent() {
        String listeningText = "";
            if (audioService != null && audioService.hasTrack()) {
                String title = audioService.getNowPlayingText();
                if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                    listeningText = getString(R.string.listening_to, title);
                }
                AudioItem trackInfo = audioService.getCurrentItem();
                if (trackInfo != null && trackInfo.shouldShareUri()) {
                    if (listeningText.length() > 0) {
                        listeningText += " ";
                    }
                    listeningText += trackInfo.getUri();
                }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                listeningText = getListeningText(playlist.getCurrentItem());
            }
            // With no track text, the app title is shared instead.
            if (listeningText.length() == 0) {
                listeningText = getString(R.string.listening_to, UiUtils.getAppTitle(this, themeId));
            }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
        return sendIntent;
    }
    
    /** Stops the blinking of the current time and leaves it visible. */
    void stopBlinking() {
        // Clearing running lets a later startBlinking post the task again.
        if (blinkTimer != null && currentTimeView != null) {
            BlinkTimer timer = blinkTimer;
            timer.handler.removeCallbacks(timer.task);
            timer.running = false;
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }
    
    /** Starts the blinking of the current time unless it is already running. */
    void startBlinking() {
        if (blinkTimer != null) {
            BlinkTimer timer = blinkTimer;
            // The running flag keeps the task from being posted twice.
            if (!timer.running) {
                timer.handler.postDelayed(timer.task, timer.interval);
                timer.running = true;
            }
        }
    }
    
    /**
     * Puts the indeterminate spinner on the refresh item; before that item exists, progressPending
     * records the request for onCreateOptionsMenu.
     */
    private void showProgressIndicator() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }
    
    /**
     * Also clears a deferred request, so the spinner does not appear when the menu is built later.
     */
    final void hideProgressIndicator() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }
    
    /**
     * Puts the bar and the current time back to zero, as on a Stopped broadcast.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }
    
    final void updateSeekBar() {
        // Looked up on every call because onStop drops the cached bar.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The bar is enabled only while the service plays this activity's track list;
            // otherwise it is disabled and nothing else changes.
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                
                if (audioService.hasTrack()) {           
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    // A position or duration of -1 shows 0:00 instead of a formatted time.
                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormatter.format(seekPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    
                    // The updater is posted only while playing, so a paused track leaves the bar
                    // still.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekBarUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on each call.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }
    
    /**
     * Hands the activity's playlist to the manager through the static setter, then starts the SAVE
     * for the same JSON file loadPlaylist reads; completion comes back as PLAYLIST_SAVED.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.IxtaZa.apps.Audio43928.PlaylistManager.action.SAVE", null, this, Audio43928_PlaylistManager.class);
        saveIntent.putExtra("com.IxtaZa.apps.PlaylistManager.extra.FILENAME", "Audio43928_playlist.json");
        Audio43928_PlaylistManager.setPlaylist(playlist);
        startService(saveIntent);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        LifecycleTracker.backPressed(this);
        super.onBackPressed();
    }
    
    /** Invoked when the user clicks the play, pause, stop, previous or next button, or an indicator icon. */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Play resends this playlist to the service and starts at the playlist's current
                // index, or 0 when there is no playlist.
                if (audioService != null) {       
                    audioService.setPlaylist(playlist);
                    audioService.updateState();
                    Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    startIntent.putExtra("com.IxtaZa.apps.extra.TRACK_INDEX", 
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    startIntent.putExtra("com.IxtaZa.apps.extra.PLAYER_TYPE", 0);
                    startService(startIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }    
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service plays this list it moves the track, and isPlayingPlaylist being
                // true means audioService is set; otherwise only the activity's current index
                // moves and the rows are redrawn, without playback.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (id == R.id.indicator_shuffle_box) {                   
                // Toggles between the two shuffle modes, reading the current one from preferences.
                if (this.getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(ShuffleMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setShuffleMode(ShuffleMode.SEQUENTIAL, "Shuffle is off.");    
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = this.getRepeatMode();
                // Each tap cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
                switch (mode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
        } 
    }

    /**
     * Handles the track context menu: the item id holds the list row and the group id the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        
        int position = item.getItemId();
        if (position != -1) {
            // The row is turned into a playlist index. Example: row 3 with offset 0 is index 3.
            position += offset;
            int groupId = item.getGroupId();

            switch(groupId) {
                case 1: // Ringtone
                    // A disabled action still counts as handled.
                    if (ringtoneEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                case 2: // Notification sound
                    if (notificationEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                case 3: // Alarm sound
                    if (alarmEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                case 4: // Share
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String listeningText = getListeningText(audioItem);
                                if (listeningText.length() == 0) {
                                    listeningText = getString(R.string.listening_to, UiUtils.getAppTitle(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, listeningText);
                            } else {
                                Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } else {
                            Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                            toast.show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    handled = true;
                    break;
                case 6: // Track info
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            trackInfoItem = audioItem;
                            // showDialog leads to onPrepareDialog, which starts fetching info for
                            // trackInfoItem.
                            showDialog(TRACK_INFO_PROGRESS_DIALOG);
                        }
                    }
                    handled = true;
                    break;
                case 11: // Download and play
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        // Only downloadable items that are not live streams can be fetched.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
                            // With the cache service bound the download is requested directly, its
                            // third argument matching the AUTOPLAY extra of the intent path used
                            // otherwise.
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.IxtaZa.apps.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.IxtaZa.apps.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.IxtaZa.apps.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case 12: // Download only
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.IxtaZa.apps.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.IxtaZa.apps.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.IxtaZa.apps.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case 13: // Cancel download
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    handled = true;
                    break;
                case 14: // Play now
                    playTrack(position);
                    handled = true;
                    break;
                case 15: // Play
                    playTrack(position);
                    handled = true;
                    break;
                case 16: // Pause
                    // Pause and stop act only when the service plays this track list and the
                    // chosen row is its current track.
                    if (audioService != null && playlist != null) {
                        if (playlist.hasSameTracks(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(position)) {
                                audioService.updateState();
                                audioService.setAutoResume(false);
                                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                            }
                        }
                    }
                    handled = true;
                    break;
                case 17: // Stop
                    if (audioService != null && playlist != null) {
                        if (playlist.hasSameTracks(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(position)) {
                                audioService.updateState();
                                audioService.setAutoResume(false);
                                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                            }
                        }
                    }
                    handled = true;
                    break;
                case 18: // Start over
                    if (audioService != null && playlist != null) {
                        boolean needToRefresh = false;
                        // Start over seeks to 0 when the row is playing, and with a bound cache
                        // service resets the track's stored progress to 0, then redraws the rows.
                        if (playlist.hasSameTracks(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.updateState();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getTrackId(position), 0);
                            }
                            needToRefresh = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getTrackId(position), 0);
                            needToRefresh = true;
                        }
                        if (needToRefresh) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
                case 19: // Delete cached file
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Same choice as downloads: a direct call when bound, otherwise a
                            // DELETE intent to the service.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.IxtaZa.apps.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.IxtaZa.apps.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                // Unknown groups and an item id of -1 go to the superclass.
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }
    
    /** Called when the activity is created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        // The controls layout is inflated into the stub; if inflation yields no view the stub is
        // hidden.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // The inflated controls keep the id from their own layout.
            viewStub.setInflatedId(View.NO_ID);
            View musicControlsView = viewStub.inflate();
            if (musicControlsView == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                TextView mainTextView = (TextView) musicControlsView.findViewById(R.id.track_title);
                if (mainTextView != null) {
                    try {
                        // Short forms of four or five characters would be expanded by doubling
                        // each digit; this seven-character value is parsed as is. A string
                        // Color.parseColor rejects throws IllegalArgumentException, which leaves
                        // the default text color.
                        String textColorStr = "#bebebe";
                        if (textColorStr.charAt(0) == '#') {
                            // Expand short CSS color strings.
                            switch(textColorStr.length()) {
                            case 4:  // fall through
                            case 5:
                                String cs = "#";
                                for(int i = 1; i < "#bebebe".length(); ++i) {
                                    char c = "#bebebe".charAt(i);
                                    cs += c;  // Duplicate character.
                                    cs += c;
                                }
                                textColorStr = cs;
                            }
                        }
                        mainTextView.setTextColor(Color.parseColor(textColorStr));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        
        // Both transport buttons, prev, next and both indicator boxes send their clicks to
        // onClick.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        
        View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }
        
        View repeatIndicator = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }
        
        // The theme is resolved only once per instance.
        if (themeId == -1) {
            themeId = UiUtils.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiUtils.setupActionBar(actionBar, false, themer.resolve(this, "classic"));
            UiUtils.applyTheme(actionBar, themeId);
        }
        
        ListView lv = getListView();
        registerForContextMenu(lv);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageUtils.setImage(backgroundImage, getResources(), R.drawable.audio43928_background_image);
        }
        
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB color with alpha 0x7f of 0xff, so the dark gray frosting is about half
            // transparent over the background image.
            frosting.setBackgroundColor(0x7f333333);
        }
        
        boolean restoringTrackInfo;
        // Restores what onSaveInstanceState wrote under the same keys; restoringTrackInfo is true
        // when an info fetch was running or the info dialog was open.
        if (savedInstanceState != null) {
            trackInfoShowing = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            restoringTrackInfo = trackInfoItem != null || trackInfoShowing;
            
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The title view is set again only if text was saved.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshPending = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        
        pendingListUpdate = false;
        
        if (! Audio43928_PlaylistManager.hasSavedPlaylist(this)) {
            // Show the default tracks because there is no saved playlist.
            playlistExpandable = Playlist.isExpandable(this);
            if (playlistExpandable) {
                refreshPending = true;
                // An age limit of 0 instead of a day is passed while track info is being shown or
                // restored.
                loadPlaylist((trackInfoShowing || restoringTrackInfo) ? 0 : DateUtils.DAY_IN_MILLIS);
            } else {
                // A non-expandable playlist is built straight from the bundled asset folder and
                // shown at once, without the manager.
                playlist = new PlaylistBuilder(this)
                .setPath("Audio43928/playlist_369169_361802_43928")
                .setOwner(this)
                .setUpdateMode(UpdateMode.AUTOMATIC)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setActivityClassName(this.getClass().getName())
                .build();
                refreshList(lv);
            }
        } else {
            // Only a fresh start recomputes expandability; after recreation the restored flags are
            // kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this);
                refreshPending = playlistExpandable;
            }
            // The saved playlist is put on the screen; a file older than a day is expanded again.
            loadPlaylist(DateUtils.DAY_IN_MILLIS);
            // If the manager is still expanding, the spinner is shown, or deferred until the menu
            // exists.
            if (Audio43928_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }
        
        // Volume keys control the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LifecycleTracker.created(this);
        StartupTasks.run(this);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        
        int position = info.position + offset;
        // No entries are added without a playlist or for an index outside it.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // Track info is offered only when the row has an item.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            if (ringtoneEnabled) {
                menu.add(1, info.position, 0,
                         R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                         R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                         R.string.audio_context_menu_share);
            }
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        
        switch (id) {
        case 0:
            dialog = EulaDialog.create(this);
            break;
        case TRACK_INFO_DIALOG:
            LayoutInflater factory = LayoutInflater.from(this);
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
            .setOnCancelListener(new DialogCancelListener(this))
            .create();
            break;
        case TRACK_INFO_PROGRESS_DIALOG:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(this.getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelTaskListener(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    
    /** Inflates the list and default options menus. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        // The share provider gets its intent now, so the shared text is the one built when the
        // menu was created.
        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        
        // The refresh item is kept only when refreshPending is set, and a deferred spinner request
        // is applied once the item exists.
        if (refreshPending) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgressIndicator();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        LifecycleTracker.destroyed(this);
        super.onDestroy();
        // Cancels any running info task and drops the item, the service reference and the
        // background image drawables.
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Tapping a row plays it; the row is shifted by offset to a playlist index and negative
        // results are ignored.
        int itemIndex = position + offset;
        if (itemIndex >= 0) {
            playTrack(itemIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    /** Called when a menu item is selected. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.stop:
                if (audioService != null) {             
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The list position is saved first so refreshList can restore it when the expanded
                // playlist arrives.
                savePlaybackPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            // The shuffle items leave handled false, so the item also goes on to
            // UiUtils.handleOptionsItem and the superclass.
            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat changes need a playlist; without one the item is not marked handled.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                Toast toast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
                toast.show();
                handled = true;
                break;
        }
        // Items not handled here are offered to UiUtils and then to the superclass.
        if (handled || UiUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
            return true;
        }
        return false;
    }
    
    @Override
    protected void onPause() {
        LifecycleTracker.beforePause();
        LifecycleTracker.paused(this);
        super.onPause();
        // The list position is saved on every pause so a later refreshList can restore it.
        savePlaybackPosition();
        configChanging = false;
    }
    
    /** Called before the sherlock options menu is displayed. */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entries that match the stored shuffle and repeat modes each time the
        // menu is shown.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                ShuffleMode mode = getShuffleMode();
                int itemId = mode == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem checkedItem = subMenu.findItem(itemId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode mode = getRepeatMode();
                int itemId = R.id.repeat_mode_off;
                switch(mode) {
                case OFF:
                    itemId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    itemId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    itemId = R.id.repeat_mode_all;
                    break;
                }
                MenuItem checkedItem = subMenu.findItem(itemId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        
        return super.onPrepareOptionsMenu(menu);
    }
    
    /** Reloads or re-expands an expandable playlist depending on the playlist manager's status. */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed: EXPANDED re-expands, SAVED reloads, and other
        // statuses leave the list as it is.
        if (playlistExpandable) {
            LifecycleTracker.restarted();
            PlaylistStatus status = Audio43928_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        listState = state.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Applied here, after the list exists, then dropped so it is used once.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleTracker.resumed(this);
    }
    
    /** Called when this activity is about to be recreated by a configuration change. */
    @Override
    public Object onRetainNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    /** Saves the list position, the track info state and the playlist flags. */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        // Written only when non-null; onCreate treats its presence as an info fetch in progress.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", trackInfoShowing);
        // The scroll offset is read from the dialog only while it shows; otherwise the key is
        // omitted and onCreate falls back to 0.
        if (trackInfoShowing && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                scrollY = v.getScrollY(); 
                outState.putInt("TrackInfoScrollY", scrollY);
            }
        }        
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", refreshPending);
        
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        outState.putString("StatusText", statusText);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        LifecycleTracker.started(this);
        
        UiUtils.updateActionBar(getSupportActionBar(), themeId);
        
        streamType = PodcastPreferences.getMode(this);
        
        // Binds the audio service and the cache service once per start; onStop resets both flags.
        if (! serviceBound && ! serviceStartRequested) {
            serviceStartRequested = true;
            Intent startIntent = new Intent("com.IxtaZa.apps.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.IxtaZa.apps.extra.PLAYER_TYPE", 0);
            bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Each receiver is registered only if not already present, and onStop unregisters and
        // clears all three, keeping registrations balanced.
        if (audioServiceReceiver == null) {
            IntentFilter audioIntentFilter = new IntentFilter("com.IxtaZa.apps.broadcast.STATE_CHANGED");
            audioIntentFilter.addAction("com.IxtaZa.apps.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioIntentFilter.addAction("com.IxtaZa.apps.broadcast.POSITION_CHANGED");
            audioIntentFilter.addAction("com.IxtaZa.apps.broadcast.TRACK_CHANGED");
            audioIntentFilter.addAction("com.IxtaZa.apps.broadcast.ERROR");
            audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioIntentFilter);
            }
        }
        
        if (ringtoneReceiver == null) {
            IntentFilter audioIntentFilter = new IntentFilter("com.IxtaZa.apps.SetRingtoneService.RINGTONE_SET");
            audioIntentFilter.addAction("com.IxtaZa.apps.SetRingtoneService.ERROR");
            audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, audioIntentFilter);
            }
        }
        
        if (playlistManagerReceiver == null) {
            IntentFilter audioIntentFilter = new IntentFilter("com.IxtaZa.apps.Audio43928.PlaylistManager.broadcast.PLAYLIST_LOADED");
            audioIntentFilter.addAction("com.IxtaZa.apps.Audio43928.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            audioIntentFilter.addAction("com.IxtaZa.apps.Audio43928.PlaylistManager.broadcast.PLAYLIST_SAVED");
            audioIntentFilter.addAction("com.IxtaZa.apps.Audio43928.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            audioIntentFilter.addAction("com.IxtaZa.apps.Audio43928.PlaylistManager.broadcast.ERROR");
            
            audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, audioIntentFilter);
            }
        }
        
        // Shows whatever service state is already available.
        updateSeekBar();
    }
    
    /** Called when the activity is stopped. */
    @Override
    protected void onStop() {
        
        super.onStop();
        
        // An expandable playlist is saved unless the manager is already saving.
        if (playlistExpandable) {
            if (! Audio43928_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }
        
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        
        // Unbinds only when serviceBound is set; both flags reset so the next onStart binds again.
        if (serviceBound) {
            unbindService(serviceConnection);
            unbindService(cacheServiceConnection);
            serviceBound = false;
            serviceStartRequested = false;
        }
        
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Cached views are dropped so later calls look them up again.
        if (trackTitleView != null) {
            trackTitleView = null;
        }
        if (seekBar != null) {
            seekBar = null;
        }
        // Clears the spinner and any deferred request for it.
        hideProgressIndicator();
        LifecycleTracker.stopped();
    }
       
    @Override
    protected void onUserLeaveHint() {
    }
}
