package com.IxtaZa.apps;

import android.widget.Toast;

final class ToastOnFailure
  implements Runnable
{
  final Audio43928 audio;

  ToastOnFailure(Audio43928 paramAudio43928)
  {
    this.audio = paramAudio43928;
  }

  public final void run()
  {
    this.audio.removeDialog(3);
    // Dialog 3 is removed first so the toast is not shown over it. Duration 1 is
    // Toast.LENGTH_LONG.
    Toast.makeText(this.audio, R.string.unable_to_get_track_info, 1).show();
  }
}
