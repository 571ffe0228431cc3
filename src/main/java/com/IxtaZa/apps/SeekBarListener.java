/*
 * Acts only on user drags: it seeks the service when a playlist is playing and always updates the
 * time label. Touch start and stop do nothing.
 */
package com.IxtaZa.apps;

import android.widget.SeekBar;

final class SeekBarListener
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio43928 audio;

  SeekBarListener(Audio43928 paramAudio43928)
  {
    this.audio = paramAudio43928;
  }

  public final void onProgressChanged(SeekBar paramSeekBar, int progress, boolean fromUser)
  {
    // setProgress calls from ProgressUpdater arrive with fromUser false, so they never trigger a
    // seek.
    if ((fromUser) && (this.audio.audioService != null))
    {
      if (this.audio.isPlayingPlaylist())
        this.audio.audioService.seekTo(progress);
      this.audio.setCurrentTime(TimeFormatter.format(progress));
    }
  }

  public final void onStartTrackingTouch(SeekBar paramSeekBar)
  {
  }

  public final void onStopTrackingTouch(SeekBar paramSeekBar)
  {
  }
}
