/*
 * On cancel, clears trackInfoShowing, the flag set just before the track info dialog is shown.
 */
package com.IxtaZa.apps;

import android.content.DialogInterface;

final class DialogCancelListener
  implements DialogInterface.OnCancelListener
{
  final Audio43928 audio;

  DialogCancelListener(Audio43928 paramAudio43928)
  {
    this.audio = paramAudio43928;
  }

  public final void onCancel(DialogInterface paramDialogInterface)
  {
    this.audio.trackInfoShowing = false;
  }
}
