/*
 * Copies the service's playback position onto the seek bar and time label. It then reposts
 * audio.seekBarUpdater after 1000 ms while playing, which keeps the display updating until
 * playback stops.
 */
package com.IxtaZa.apps;

final class ProgressUpdater
  implements Runnable
{
  final Audio43928 audio;

  ProgressUpdater(Audio43928 paramAudio43928)
  {
    this.audio = paramAudio43928;
  }

  public final void run()
  {
    if (this.audio.audioService != null)
    {
      if (this.audio.seekBar == null)
      {
        return;
      }
      int position = this.audio.audioService.getPosition();
      // A position of -1 shows "0:00", and the seek bar still gets -1.
      if (position != -1)
      {
        this.audio.seekBar.setProgress(position);
        this.audio.setCurrentTime(TimeFormatter.format(position));
      }
      else
      {
        this.audio.seekBar.setProgress(position);
        this.audio.setCurrentTime("0:00");
      }
      if (this.audio.audioService.isPlaying())
        this.audio.seekBar.postDelayed(this.audio.seekBarUpdater, 1000L);
    }
  }
}
