/*
 * Any button click clears trackInfoShowing, the same flag the cancel listener clears. Which button
 * was pressed is ignored.
 */
package com.IxtaZa.apps;

import android.content.DialogInterface;

final class DialogClickListener
  implements DialogInterface.OnClickListener
{
  final Audio43928 audio;

  DialogClickListener(Audio43928 paramAudio43928)
  {
    this.audio = paramAudio43928;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.audio.trackInfoShowing = false;
  }
}
