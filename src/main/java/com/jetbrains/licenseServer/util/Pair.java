package com.jetbrains.licenseServer.util;

public class Pair<A, B> {
  public final A fst;
  public final B snd;

  public Pair(A fst, B snd) {
    this.fst = fst;
    this.snd = snd;
  }

  public static <A, B> Pair<A, B> create(A fst, B snd) {
    return new Pair<A, B>(fst, snd);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Pair)) {
      return false;
    }
    Pair<?, ?> other = (Pair<?, ?>) o;
    return equalsOrBothNull(fst, other.fst) && equalsOrBothNull(snd, other.snd);
  }

  @Override
  public int hashCode() {
    return 31 * (fst == null ? 0 : fst.hashCode()) + (snd == null ? 0 : snd.hashCode());
  }

  private static boolean equalsOrBothNull(Object o1, Object o2) {
    return o1 == null ? o2 == null : o1.equals(o2);
  }
}
