/*
 * Closes the progress dialog, clears the pending task and item, and shows the track info dialog
 * with only the item's title and description. Every other field is blank and the scroll is reset
 * to the top.
 */
package com.IxtaZa.apps;

final class TrackInfoRunnable
  implements Runnable
{
  final Audio43928 audio;
  final AudioItem item;

  TrackInfoRunnable(Audio43928 paramAudio43928, AudioItem paramAudioItem)
  {
    this.audio = paramAudio43928;
    this.item = paramAudioItem;
  }

  public final void run()
  {
    this.audio.removeDialog(Audio43928.TRACK_INFO_PROGRESS_DIALOG);
    this.audio.currentTask = null;
    this.audio.trackInfoItem = null;
    this.audio.trackTitle = this.item.getTitle();
    this.audio.trackArtist = "";
    this.audio.trackAlbum = "";
    this.audio.trackYear = "";
    this.audio.trackShoutcast = "";
    this.audio.trackDescription = this.item.getDescription();
    this.audio.scrollY = 0;
    this.audio.trackInfoShowing = true;
    this.audio.showDialog(Audio43928.TRACK_INFO_DIALOG);
  }
}
