/*
 * Handles a finished stream-info lookup for one item and clears currentTask. A null result and the
 * value from StreamInfo.empty() are treated alike: the title falls back to the item's title and
 * the stream text is blank. Artist, album and year are blanked on every path.
 */
package com.IxtaZa.apps;

/**
 * Fills the track-info fields from live stream data and shows the track info dialog in place of
 * the progress dialog.
 */
final class StreamInfoListener
  implements StreamInfoCallback
{
  final Audio43928 audio;
  final AudioItem item;

  StreamInfoListener(Audio43928 paramAudio43928, AudioItem paramAudioItem)
  {
    this.audio = paramAudio43928;
    this.item = paramAudioItem;
  }

  @Override
  public final void onStreamInfo(StreamInfo paramStreamInfo)
  {
    this.audio.removeDialog(Audio43928.TRACK_INFO_PROGRESS_DIALOG);
    this.audio.currentTask = null;
    // != compares references, so only the exact object returned by StreamInfo.empty() counts as
    // missing, not an equal-looking one.
    if ((paramStreamInfo != null) && (paramStreamInfo != StreamInfo.empty()))
    {
      String lineSeparator = System.getProperty("line.separator");
      // Example: item title "Station" and song title "Song" give "Station", a blank line, then
      // "Song".
      if (paramStreamInfo.getSongTitle().length() > 0)
        this.audio.trackTitle = this.item.getTitle() + lineSeparator + lineSeparator + paramStreamInfo.getSongTitle();
      else
        this.audio.trackTitle = this.item.getTitle();
      // Builds five lines: online or offline (any non-zero server status counts as online),
      // current and unique listeners, peak, max, then bitrate. There is no separator after the
      // last line.
      this.audio.trackShoutcast = new StringBuilder()
        .append(paramStreamInfo.getServerStatus() != 0 ? this.audio.getString(R.string.metadata_status_online) : this.audio.getString(R.string.metadata_status_offline)).append(lineSeparator)
        .append(this.audio.getString(R.string.metadata_current_listeners, paramStreamInfo.getCurrentListeners(), paramStreamInfo.getUniqueListeners())).append(lineSeparator)
        .append(this.audio.getString(R.string.metadata_peak_listeners, paramStreamInfo.getPeakListeners())).append(lineSeparator)
        .append(this.audio.getString(R.string.metadata_max_listeners, paramStreamInfo.getMaxListeners())).append(lineSeparator)
        .append(this.audio.getString(R.string.metadata_bitrate, paramStreamInfo.getBitrate())).toString();
    }
    else
    {
      this.audio.trackTitle = this.item.getTitle();
      this.audio.trackShoutcast = "";
    }
    this.audio.trackArtist = "";
    this.audio.trackAlbum = "";
    this.audio.trackYear = "";
    this.audio.trackDescription = this.item.getDescription();
    this.audio.scrollY = 0;
    // The flag is set before the dialog is shown. The cancel and click listeners clear it when the
    // dialog closes.
    this.audio.trackInfoShowing = true;
    this.audio.trackInfoItem = null;
    this.audio.showDialog(Audio43928.TRACK_INFO_DIALOG);
  }
}
