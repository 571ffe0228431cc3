/*
 * Reads tags from an asset file descriptor on a background thread and hands them to a listener on
 * the UI thread. doInBackground converts the arguments to an AssetFileDescriptor array, and
 * loadMetadata reads the first one with MediaMetadataRetriever. onPostExecute passes the result on
 * unless the task was cancelled.
 */
package com.IxtaZa.apps;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataLoader extends AsyncTask
  implements CancellableTask
{
  private MetadataListener callback;

  public MetadataLoader(MetadataListener paramListener)
  {
    this.callback = paramListener;
  }

  /**
   * Only element 0 is read, and the array needs at least one element. A null first element, or a
   * runtime exception during extraction, yields TrackMetadata.empty() rather than null.
   */
  private static TrackMetadata loadMetadata(AssetFileDescriptor[] paramArrayOfAssetFileDescriptor)
  {
    if (paramArrayOfAssetFileDescriptor[0] != null)
    {
      MediaMetadataRetriever localMediaMetadataRetriever = new MediaMetadataRetriever();
      try
      {
        AssetFileDescriptor localAssetFileDescriptor = paramArrayOfAssetFileDescriptor[0];
        // The offset and length limit reading to the asset's region inside the underlying file.
        localMediaMetadataRetriever.setDataSource(localAssetFileDescriptor.getFileDescriptor(), localAssetFileDescriptor.getStartOffset(), localAssetFileDescriptor.getLength());
        String title = localMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        // The artist comes from the artist key when that is non-null, otherwise from the album
        // artist key.
        String artist = localMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? localMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : localMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
        return new TrackMetadataBuilder().setTitle(title).setArtist(artist).setAlbum(localMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).setYear(localMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).setDuration(localMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).setGenre(localMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
      }
      catch (IllegalArgumentException localIllegalArgumentException)
      {
        localIllegalArgumentException.printStackTrace();
      }
      catch (RuntimeException localRuntimeException)
      {
        localRuntimeException.printStackTrace();
      }
      finally
      {
        try
        {
          // release runs in finally, so the retriever is freed after a successful return as well
          // as after a caught exception.
          localMediaMetadataRetriever.release();
        }
        catch (java.io.IOException localIOException)
        {
          localIOException.printStackTrace();
        }
      }
    }
    return TrackMetadata.empty();
  }

  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    // Arrays.copyOf with an array type throws ArrayStoreException if any argument is not an
    // AssetFileDescriptor.
    return loadMetadata(java.util.Arrays.copyOf(paramArrayOfObject, paramArrayOfObject.length, AssetFileDescriptor[].class));
  }

  protected final void onCancelled()
  {
    // Dropping the listener means a cancelled task no longer refers to it.
    this.callback = null;
  }

  protected final void onPostExecute(Object paramObject)
  {
    TrackMetadata localMetadata = (TrackMetadata)paramObject;
    if ((!isCancelled()) && (this.callback != null))
      this.callback.onMetadata(localMetadata);
  }
}
