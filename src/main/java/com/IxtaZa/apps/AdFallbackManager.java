/*
 * Keeps static references to a fixed set of ad networks and forwards Activity start, resume and
 * pause to each non-null one, in the same order every time. It also picks a fallback network. Each
 * requestNextFallback call advances a static index and scans forward from it for a network to use.
 * A chosen network is wired back to this handler and attached to a container found inside the
 * given view. resetFallback puts the index back to 0. All state is static, so every instance
 * shares one index and one set of networks.
 */
package com.IxtaZa.apps;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager implements FallbackHandler
{
  /**
   * leadBoltEnabled and verbose are compile-time constants. With both false, the guarded logging
   * never runs and the LeadBolt branch of the scan is never taken.
   */
  private static final boolean leadBoltEnabled = false;
  private static final boolean verbose = false;
  /**
   * This is the upper bound of the fallback scan. Math.max(0 or 1, 7) is 7 either way, so the scan
   * stops once the index passes 7.
   */
  private static final int maxFallbackIndex = Math.max(leadBoltEnabled ? 1 : 0, 7);
  /**
   * Each network field stays null until it is assigned. The lifecycle dispatchers skip null
   * fields, and requestNextFallback creates leadBoltNetwork on first use.
   */
  private static PrimaryAdNetwork primaryNetwork;
  private static SecondaryAdNetwork secondaryNetwork;
  private static TertiaryAdNetwork tertiaryNetwork;
  private static QuaternaryAdNetwork quaternaryNetwork;
  private static QuinaryAdNetwork quinaryNetwork;
  private static LeadBoltAdNetwork leadBoltNetwork;
  private static SenaryAdNetwork senaryNetwork;
  private static SeptenaryAdNetwork septenaryNetwork;
  private static OctonaryAdNetwork octonaryNetwork;
  private static NoAdNetwork noAdNetwork;
  private static NonaryAdNetwork nonaryNetwork;
  private static DecenaryAdNetwork decenaryNetwork;
  private static UndecenaryAdNetwork undecenaryNetwork;
  /**
   * Holds the fallback position shared by all instances. requestNextFallback advances it and
   * resetFallback sets it to 0.
   */
  private static int currentFallbackIndex;
  private static int slotC;
  private static int slotD;
  private static int slotE;
  private static int slotF;
  private static int slotG;
  private static int slotH;
  private static int slotI;
  private static int slotJ;
  private static int slotK;
  private static int slotL;
  private static int slotM;
  private static int slotN;
  private static int slotO;
  private static int slotP;
  private static int slotQ;
  private static int slotR;
  private static int slotS;
  private static int slotT;
  private static int slotU;
  private static int slotV;
  private static int slotW;
  private static int slotX;
  private static int slotY;
  private static int slotZ;
  private static int slotUpperA;
  private static int slotUpperB;
  private static boolean slotFlag;

  /**
   * Every int slot starts at -1 except slotH, which starts at 0. slotFlag starts false.
   */
  static
  {
    slotC = -1;
    slotD = -1;
    slotE = -1;
    slotF = -1;
    slotG = -1;
    slotH = 0;
    slotI = -1;
    slotJ = -1;
    slotK = -1;
    slotL = -1;
    slotM = -1;
    slotN = -1;
    slotO = -1;
    slotP = -1;
    slotQ = -1;
    slotR = -1;
    slotS = -1;
    slotT = -1;
    slotU = -1;
    slotV = -1;
    slotW = -1;
    slotX = -1;
    slotY = -1;
    slotZ = -1;
    slotUpperA = -1;
    slotUpperB = -1;
    slotFlag = false;
  }

  /**
   * The null checks let lifecycle calls arrive before any network exists. Calls go out in field
   * order.
   */
  static void dispatchStart(Activity paramActivity)
  {
    if (primaryNetwork != null)
      primaryNetwork.onStart(paramActivity);
    if (secondaryNetwork != null)
      secondaryNetwork.onStart(paramActivity);
    if (tertiaryNetwork != null)
      tertiaryNetwork.onStart(paramActivity);
    if (quaternaryNetwork != null)
      quaternaryNetwork.onStart(paramActivity);
    if (quinaryNetwork != null)
      quinaryNetwork.onStart(paramActivity);
    if (leadBoltNetwork != null)
      leadBoltNetwork.onStart(paramActivity);
    if (senaryNetwork != null)
      senaryNetwork.onStart(paramActivity);
    if (septenaryNetwork != null)
      septenaryNetwork.onStart(paramActivity);
    if (octonaryNetwork != null)
      octonaryNetwork.onStart(paramActivity);
    if (noAdNetwork != null)
      noAdNetwork.onStart(paramActivity);
    if (nonaryNetwork != null)
      nonaryNetwork.onStart(paramActivity);
    if (decenaryNetwork != null)
      decenaryNetwork.onStart(paramActivity);
    if (undecenaryNetwork != null)
      undecenaryNetwork.onStart(paramActivity);
  }

  static void peekNetworks()
  {
  }

  static void dispatchResume(Activity paramActivity)
  {
    if (primaryNetwork != null)
      primaryNetwork.onResume(paramActivity);
    if (secondaryNetwork != null)
      secondaryNetwork.onResume(paramActivity);
    if (tertiaryNetwork != null)
      tertiaryNetwork.onResume(paramActivity);
    if (quaternaryNetwork != null)
      quaternaryNetwork.onResume(paramActivity);
    if (quinaryNetwork != null)
      quinaryNetwork.onResume(paramActivity);
    if (leadBoltNetwork != null)
      leadBoltNetwork.onResume(paramActivity);
    if (senaryNetwork != null)
      senaryNetwork.onResume(paramActivity);
    if (septenaryNetwork != null)
      septenaryNetwork.onResume(paramActivity);
    if (octonaryNetwork != null)
      octonaryNetwork.onResume(paramActivity);
    if (noAdNetwork != null)
      noAdNetwork.onResume(paramActivity);
    if (nonaryNetwork != null)
      nonaryNetwork.onResume(paramActivity);
    if (decenaryNetwork != null)
      decenaryNetwork.onResume(paramActivity);
    if (undecenaryNetwork != null)
      undecenaryNetwork.onResume(paramActivity);
  }

  static void reserved()
  {
  }

  static void dispatchPause(Activity paramActivity)
  {
    if (primaryNetwork != null)
      primaryNetwork.onPause(paramActivity);
    if (secondaryNetwork != null)
      secondaryNetwork.onPause(paramActivity);
    if (tertiaryNetwork != null)
      tertiaryNetwork.onPause(paramActivity);
    if (quaternaryNetwork != null)
      quaternaryNetwork.onPause(paramActivity);
    if (quinaryNetwork != null)
      quinaryNetwork.onPause(paramActivity);
    if (leadBoltNetwork != null)
      leadBoltNetwork.onPause(paramActivity);
    if (senaryNetwork != null)
      senaryNetwork.onPause(paramActivity);
    if (septenaryNetwork != null)
      septenaryNetwork.onPause(paramActivity);
    if (octonaryNetwork != null)
      octonaryNetwork.onPause(paramActivity);
    if (noAdNetwork != null)
      noAdNetwork.onPause(paramActivity);
    if (nonaryNetwork != null)
      nonaryNetwork.onPause(paramActivity);
    if (decenaryNetwork != null)
      decenaryNetwork.onPause(paramActivity);
    if (undecenaryNetwork != null)
      undecenaryNetwork.onPause(paramActivity);
  }

  @Override
  public final void resetFallback()
  {
    // This runs only when verbose is set. It builds the message text without passing it anywhere.
    if (verbose)
      new StringBuilder("resetting mCurrentFallbackIndex from ").append(currentFallbackIndex).append(" to 0").toString();
    currentFallbackIndex = 0;
  }

  @Override
  public final void requestNextFallback(View paramView)
  {
    // A null view returns before the index moves, so the call leaves all state unchanged.
    if (paramView == null)
      return;
    if (verbose)
      new StringBuilder("getNextFallbackNetwork starting from: ").append(1 + currentFallbackIndex).toString();
    // The index advances before the scan, so right after resetFallback the scan starts at 1.
    currentFallbackIndex = (1 + currentFallbackIndex);
    int k = currentFallbackIndex;
    AdNetwork localNetwork;
    // only LeadBolt can be picked, and only while it is enabled
    while (true)
    {
      // Trace with leadBoltEnabled false: k starts at the new index, and every pass takes the k++
      // branch. From 1, k climbs to 8, fails the bound of 7, and the loop ends with localNetwork
      // null, so nothing is attached.
      if (k > maxFallbackIndex)
      {
        localNetwork = null;
        break;
      }
      if ((!leadBoltEnabled) || (k != -1))
      {
        k++;
        continue;
      }
      if (leadBoltNetwork == null)
        leadBoltNetwork = new LeadBoltAdNetwork();
      localNetwork = leadBoltNetwork;
      if (verbose)
        new StringBuilder("chose LeadBolt, index: ").append(k).toString();
      break;
    }
    if (localNetwork != null)
    {
      // The listener and fallback flag are set before attach runs, and they stay set even when no
      // container is found below.
      localNetwork.listener = this;
      localNetwork.fallback = true;
    }
    if (localNetwork != null)
    {
      // The container is looked up by the network's own id inside the given view. If it is absent,
      // attach is skipped.
      View localView = paramView.findViewById(localNetwork.getContainerId());
      if (localView != null)
        localNetwork.attach(localView);
    }
  }
}
