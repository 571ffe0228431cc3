package com.IxtaZa.apps;

import android.view.View;

/**
 * Each run flips the time label once, so repeated posts make it blink.
 */
final class BlinkRunnable
  implements Runnable
{
  final Audio43928 audio;

  BlinkRunnable(Audio43928 paramAudio43928)
  {
    this.audio = paramAudio43928;
  }

  public final void run()
  {
    if (this.audio.currentTimeView != null)
    {
      if (this.audio.currentTimeHidden)
        this.audio.currentTimeView.setVisibility(View.VISIBLE);
      else
        this.audio.currentTimeView.setVisibility(View.INVISIBLE);
      // currentTimeHidden is the blink phase: true means the next run shows the label.
      this.audio.currentTimeHidden = !this.audio.currentTimeHidden;
    }
  }
}
