package com.IxtaZa.apps;

import android.content.DialogInterface;

final class CancelTaskListener
  implements DialogInterface.OnCancelListener
{
  final Audio43928 audio;

  CancelTaskListener(Audio43928 paramAudio43928)
  {
    this.audio = paramAudio43928;
  }

  public final void onCancel(DialogInterface paramDialogInterface)
  {
    // With no pending task, cancelling does nothing, including leaving the progress dialog in
    // place.
    if (this.audio.currentTask != null)
    {
      this.audio.currentTask.cancel(true);
      this.audio.trackInfoItem = null;
      this.audio.currentTask = null;
      this.audio.removeDialog(Audio43928.TRACK_INFO_PROGRESS_DIALOG);
    }
  }
}
