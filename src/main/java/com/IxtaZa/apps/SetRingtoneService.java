package com.IxtaZa.apps;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Installs one track as the default ringtone, notification or alarm sound. Each start copies the
 * track to the matching public folder, enters the copy in MediaStore and makes it the default for
 * its RingtoneManager type, on a worker thread one request after another. The outcome is broadcast
 * as RINGTONE_SET or ERROR. The service stops itself after its last request.
 */
public class SetRingtoneService extends Service {
    
    static final String EXTRA_AUDIO_ITEM = "com.IxtaZa.apps.SetRingtoneService.AUDIO_ITEM";
    
    static final String EXTRA_AUDIO_FOLDER = "com.IxtaZa.apps.SetRingtoneService.AUDIO_FOLDER";
    
    static final String EXTRA_RINGTONE_TYPE = "com.IxtaZa.apps.SetRingtoneService.RINGTONE_TYPE";
    
    static final String ACTION_RINGTONE_SET = "com.IxtaZa.apps.SetRingtoneService.RINGTONE_SET";
    
    static final String ACTION_ERROR = "com.IxtaZa.apps.SetRingtoneService.ERROR";
    
    private ExecutorService worker;
    
    @Override
    public void onCreate() {
        super.onCreate();
        worker = Executors.newSingleThreadExecutor();
    }
    
    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        worker.execute(new Runnable() {
            public void run() {
                String action = ACTION_ERROR;
                try {
                    if (setSound(intent)) {
                        action = ACTION_RINGTONE_SET;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                Intent result = new Intent(action);
                result.addCategory(Intent.CATEGORY_DEFAULT);
                result.setPackage(getPackageName());
                sendBroadcast(result);
                // Stops only when no later request has arrived.
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }
    
    @Override
    public void onDestroy() {
        // Requests already queued still run to the end.
        worker.shutdown();
        super.onDestroy();
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    /**
     * Returns false when the request names no item or no known sound type, or when the folder or
     * the MediaStore entry cannot be made. A copy that fails midway is removed.
     */
    private boolean setSound(Intent intent) throws IOException {
        if (intent == null) {
            return false;
        }
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, -1);
        String directory = getDirectory(type);
        if (item == null || item.getUri() == null || directory == null) {
            return false;
        }
        String name = Uri.parse(item.getUri()).getLastPathSegment();
        if (name == null || name.length() == 0) {
            name = item.getTitle();
        }
        
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle() != null ? item.getTitle() : name);
        String mimeType = getMimeType(name);
        if (mimeType != null) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        }
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        
        ContentResolver resolver = getContentResolver();
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // With scoped storage MediaStore places the file in the public folder itself and the
            // copy is written through the new entry.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
            uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            try (InputStream in = openTrack(item, folder); OutputStream out = resolver.openOutputStream(uri)) {
                copy(in, out);
            } catch (IOException | RuntimeException e) {
                resolver.delete(uri, null, null);
                throw e;
            }
        } else {
            File dir = Environment.getExternalStoragePublicDirectory(directory);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
            File file = new File(dir, name);
            try (InputStream in = openTrack(item, folder); OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            } catch (IOException e) {
                file.delete();
                throw e;
            }
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
        }
        RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        return true;
    }
    
    private static String getDirectory(int type) {
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            return Environment.DIRECTORY_RINGTONES;
        case RingtoneManager.TYPE_NOTIFICATION:
            return Environment.DIRECTORY_NOTIFICATIONS;
        case RingtoneManager.TYPE_ALARM:
            return Environment.DIRECTORY_ALARMS;
        default:
            return null;
        }
    }
    
    /**
     * Asset tracks are opened under the playlist folder, as Audio43928 opens them. Other tracks
     * are a URI with a scheme or a plain file path.
     */
    private InputStream openTrack(AudioItem item, String folder) throws IOException {
        String uri = item.getUri();
        if (item.isAsset()) {
            return getAssets().open(folder + '/' + uri);
        }
        String scheme = Uri.parse(uri).getScheme();
        if (scheme == null) {
            return new FileInputStream(uri);
        } else if (scheme.equals("http") || scheme.equals("https")) {
            return new URL(uri).openStream();
        }
        InputStream in = getContentResolver().openInputStream(Uri.parse(uri));
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }
    
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
    
    /** Null when the name's extension is unknown. */
    private static String getMimeType(String name) {
        String type = null;
        int dot = name.lastIndexOf('.');
        if (dot != -1) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        }
        return type;
    }
}
