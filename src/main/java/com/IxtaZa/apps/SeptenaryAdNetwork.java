package com.IxtaZa.apps;

/**
 * Stand-in for an ad network SDK, which is not rebuilt. Like NoAdNetwork it never creates, shows
 * or attaches anything and reports 0 for both its ids.
 */
public class SeptenaryAdNetwork extends AdNetwork {
}
