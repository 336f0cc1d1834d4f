/*
 * Declares an interface whose implementers supply a String through n and an int through o.
 */
package com.google.android.gms.ads.q;

public interface b_2 {
  String n();

  int o();
}
