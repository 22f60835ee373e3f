package hu.talsano.instafullsize;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
