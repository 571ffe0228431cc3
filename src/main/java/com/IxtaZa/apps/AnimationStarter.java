/*
 * A posted Runnable that starts a stored animation on a view held through a WeakReference, so the
 * pending task does not keep the view reachable.
 */
package com.IxtaZa.apps;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter
  implements Runnable
{
  private final Animation animation;
  private final WeakReference viewRef;

  public AnimationStarter(View paramView, Animation paramAnimation)
  {
    this.viewRef = new WeakReference(paramView);
    // The animation is held strongly. A null animation makes run do nothing.
    this.animation = paramAnimation;
  }

  public final void run()
  {
    View localView = (View)this.viewRef.get();
    // A view that is gone or already collected is skipped silently.
    if ((localView == null) || (this.animation == null) || (localView.getVisibility() == View.GONE))
      return;
    localView.startAnimation(this.animation);
  }
}
