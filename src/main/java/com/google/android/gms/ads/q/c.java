/*
 * Declares an interface of six parameterless void methods and two overloads of a, one taking an
 * int code and one a b_2 item.
 */
package com.google.android.gms.ads.q;

public interface c {

  public abstract void B();
  
  public abstract void C();
  
  public abstract void G();

  public abstract void I();
  
  public abstract void O();
  
  public abstract void a(int code);

  public abstract void a(b_2 item);
  
  public abstract void z();
  
}
