/*
 * Keeps a single m0_2 reference in a final field, fixed at construction.
 */
package app.util;

import u3.m0_2;

public final class ProviderHolder {
  public final m0_2 delegate;

  public ProviderHolder(m0_2 delegate) {
    this.delegate = delegate;
  }
}
