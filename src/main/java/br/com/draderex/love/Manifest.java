package br.com.draderex.love;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "br.com.draderex.ufb2.permission.C2D_MESSAGE";
  }
}
