/*
 * Handles a finished metadata load for one item. It closes the progress dialog, clears
 * currentTask, and fills the track fields from the metadata, or blanks them when the metadata is
 * null. It then shows the track info dialog.
 */
package com.IxtaZa.apps;

final class MetadataCallback
  implements MetadataListener
{
  final Audio43928 audio;
  final AudioItem item;

  MetadataCallback(Audio43928 paramAudio43928, AudioItem paramAudioItem)
  {
    this.audio = paramAudio43928;
    this.item = paramAudioItem;
  }

  @Override
  public final void onMetadata(TrackMetadata paramMetadata)
  {
    this.audio.removeDialog(Audio43928.TRACK_INFO_PROGRESS_DIALOG);
    this.audio.currentTask = null;
    // The title always comes from the item, never from the loaded metadata.
    this.audio.trackTitle = this.item.getTitle();
    if (paramMetadata != null)
    {
      this.audio.trackArtist = paramMetadata.getArtist();
      this.audio.trackAlbum = paramMetadata.getAlbum();
      this.audio.trackYear = paramMetadata.getYear();
    }
    else
    {
      this.audio.trackArtist = "";
      this.audio.trackAlbum = "";
      this.audio.trackYear = "";
    }
    this.audio.trackShoutcast = "";
    this.audio.trackDescription = this.item.getDescription();
    // ScrollRunnable scrolls to scrollY, so 0 opens the dialog text at the top.
    this.audio.scrollY = 0;
    // Set before the dialog is shown. The dialog listeners clear it on close.
    this.audio.trackInfoShowing = true;
    this.audio.trackInfoItem = null;
    this.audio.showDialog(Audio43928.TRACK_INFO_DIALOG);
  }
}
