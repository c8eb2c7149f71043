/*
 * Holds int identifiers for the standalone badge XML resources, numbered consecutively from
 * 2132082700 to 2132082704 in declaration order.
 */
package com.google.android.material;

public final class R$xml {
  public static final int standalone_badge = 2132082700;
  
  public static final int standalone_badge_gravity_bottom_end = 2132082701;
  
  public static final int standalone_badge_gravity_bottom_start = 2132082702;
  
  public static final int standalone_badge_gravity_top_start = 2132082703;
  
  public static final int standalone_badge_offset = 2132082704;
}
