package com.IxtaZa.apps;

/**
 * Shows the info dialog with just the item's title and image. Every other field is blanked.
 */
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
    this.audio.removeDialog(3);
    Audio43928.access$4400(this.audio);
    Audio43928.access$5100(this.audio);
    this.audio.trackTitle = this.item.getTitle();
    this.audio.trackArtist = "";
    this.audio.trackAlbum = "";
    this.audio.trackYear = "";
    this.audio.trackShoutcast = "";
    this.audio.trackImage = this.item.getImage();
    Audio43928.access$4800(this.audio);
    this.audio.trackInfoShowing = true;
    this.audio.showDialog(2);
  }
}
