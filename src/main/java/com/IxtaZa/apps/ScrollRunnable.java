/*
 * Scrolls the given ScrollView to x 0 and audio.scrollY, reading scrollY when run executes rather
 * than when the task is built.
 */
package com.IxtaZa.apps;

import android.widget.ScrollView;

final class ScrollRunnable
  implements Runnable
{
  final Audio43928 audio;
  final ScrollView scrollView;

  ScrollRunnable(Audio43928 paramAudio43928, ScrollView paramScrollView)
  {
    this.audio = paramAudio43928;
    this.scrollView = paramScrollView;
  }

  public final void run()
  {
    this.scrollView.scrollTo(0, this.audio.scrollY);
  }
}
