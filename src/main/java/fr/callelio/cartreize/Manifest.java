package fr.callelio.cartreize;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    /**
     * Permission name string, built from the app package name as its prefix.
     */
    public static final String MAPS_RECEIVE="fr.callelio.cartreize.permission.MAPS_RECEIVE";
  }
}
