/*
 * An AdNetwork that provides nothing. createView returns null; isReady, initialize, show and
 * attach all report false; both ids are 0. Callers see a network that never becomes ready or shows
 * anything.
 */
package com.IxtaZa.apps;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class NoAdNetwork extends AdNetwork
{
  @Override
  public final View createView(LayoutInflater paramLayoutInflater)
  {
    return null;
  }

  @Override
  protected final boolean isReady()
  {
    return false;
  }

  @Override
  public final boolean initialize(Activity paramActivity)
  {
    return false;
  }

  @Override
  public final boolean show(Activity paramActivity, ViewGroup paramViewGroup, AdOptions paramAdOptions)
  {
    return false;
  }

  @Override
  protected final boolean attach(View paramView)
  {
    return false;
  }

  @Override
  protected final int getContainerId()
  {
    return 0;
  }

  @Override
  protected final int getNetworkId()
  {
    return 0;
  }
}
