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
    this.audio.removeDialog(Audio43928.TRACK_INFO_PROGRESS_DIALOG);
    // The progress dialog is removed first so the toast is not shown over it.
    Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
